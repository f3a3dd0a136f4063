package com.calletra.sharedcore.domain_layer.geolocation_provider

import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.models.geolocation_settings.GeolocationSettingsData

/**
 * An abstract class responsible for providing geolocation data.
 * Implementations of this class must provide a way to fetch and provide the geolocation data & settings.
 */
abstract class GeolocationProvider {

    /**
     * A set of callbacks to be invoked when the geolocation data is received.
     */
    private val pendingLocationCallbacks = mutableSetOf<(Result<GeolocationModel>) -> Unit>()

    companion object {
        /**
         * Tag used for logging purposes.
         */
        protected const val TAG = "GeolocationProvider"
    }

    /**
     * The geolocation settings data.
     * When this data is provided while location requests are pending, [onNotifyGeolocationSettingsDataReceived]
     * is called.
     */
    protected lateinit var geolocationSettingsData: GeolocationSettingsData

    /**
     * Returns true if [geolocationSettingsData] is initialized.
     */
    protected fun isGeolocationSettingsDataProvided(): Boolean = ::geolocationSettingsData.isInitialized

    /**
     * Provides the geolocation settings data.
     * If there are pending location callbacks, [onNotifyGeolocationSettingsDataReceived] is called.
     */
    fun provideGeolocationSettingsData(geolocationSettingsData: GeolocationSettingsData) {
        // Stored before notifying so the subclass hook can read the new settings; a later call
        // replaces them.
        this.geolocationSettingsData = geolocationSettingsData
        // With no pending request the settings are only kept for later requests and the hook is
        // not called.
        if (pendingLocationCallbacks.isNotEmpty()) {
            onNotifyGeolocationSettingsDataReceived()
        }
    }

    /**
     * Abstract function to be implemented by subclasses, which will be called when geolocation settings data is received.
     */
    protected abstract fun onNotifyGeolocationSettingsDataReceived()

    /**
     * Fetches the latest geolocation.
     * This method should be called by clients who require the latest geolocation data.
     * The [locationCallback] will be invoked when the geolocation data is fetched.
     * Override the [onGetLatestGeolocation] method to provide the implementation of fetching the latest geolocation.
     */
    fun getLatestGeolocation(locationCallback: (Result<GeolocationModel>) -> Unit) {
        // Registered before the hook runs, so a result set synchronously inside
        // onGetLatestGeolocation still reaches this callback. Being a set, the same lambda
        // instance added twice is invoked once.
        pendingLocationCallbacks.add(locationCallback)
        onGetLatestGeolocation()
    }

    /**
     * Abstract function to be implemented by subclasses, which will be called when the latest geolocation is requested.
     * This method should be implemented using either [setResult] or the combination of [setResult] and [createResultFrom].
     */
    protected abstract fun onGetLatestGeolocation()

    /**
     * Sets the result of the geolocation data fetch, invoking all [pendingLocationCallbacks] with the given [result].
     *
     * @param result The result of the geolocation fetch.
     * @param keepLocationCallbackReference Whether to keep the references to the callbacks.
     * If true, the callbacks will not be removed from the [pendingLocationCallbacks].
     * @see createResultFrom
     */
    protected fun setResult(result: Result<GeolocationModel>, keepLocationCallbackReference: Boolean = false) {
        // The finally block clears callbacks even when one throws; the exception still propagates
        // and later callbacks in that pass are skipped. When references are kept, every callback
        // also receives the next result.
        try {
            pendingLocationCallbacks.forEach { it.invoke(result) }
        } finally {
            if (!keepLocationCallbackReference) {
                pendingLocationCallbacks.clear()
            }
        }
    }

    /**
     * Creates a result object from the given [geolocationModel].
     *
     * @param geolocationModel The geolocation model. If provided, it will be wrapped in a [Result.success].
     * @param failureMessage The failure message. If the [geolocationModel] is `null`, this message will be wrapped in
     * a [Result.failure].
     */
    protected fun createResultFrom(
        geolocationModel: GeolocationModel? = null,
        failureMessage: String? = null
    ): Result<GeolocationModel> {

        // A null model always yields a failure, even with no message; the exception then has a
        // null message and the log uses fallback text.
        return if (geolocationModel != null) {
            R89LogUtil.d(
                TAG,
                "Longitude: ${geolocationModel.longitude}  Latitude: ${geolocationModel.latitude}"
            )
            Result.success(geolocationModel)
        } else {
            val exception = Exception(failureMessage)
            R89LogUtil.e(TAG, failureMessage ?: "GeolocationProvider failed for unknown reason")
            Result.failure<GeolocationModel>(exception)
        }
    }
}
