/*
 * Exposes a single entry point for the host app: setup, debug, consent and logging calls are
 * handed straight to R89SDKCommon or R89SDKInternal. getSingleTagData reads the single-tag screens
 * from the global config and turns them into Flutter-side models. Each ad place goes through
 * convertAdPlace, which relies on convertWrapperData for the wrapper and convertEventsToTrack for
 * the tracked events.
 */
import android.app.Application

import com.calletra.sharedcore.R89SDKCommon
import com.calletra.sharedcore.R89SDKInternal
import com.calletra.sharedcore.data_layer.schemes_models.jsonObjectToMap
import com.calletra.sharedcore.domain_layer.initialization_state.InitializationEvents
import com.calletra.sharedcore.domain_layer.log_tool.IR89Logger
import com.calletra.sharedcore.domain_layer.log_tool.LogLevels
import com.calletra.sharedcore.domain_layer.models.single_tag.AdPlaceData
import com.calletra.sharedcore.domain_layer.models.single_tag.ScreenEventData
import com.calletra.sharedcore.domain_layer.models.single_tag.WrapperData
import com.calletra.sharedcore.flutter_single_tag.FlutterAdPlaceData
import com.calletra.sharedcore.flutter_single_tag.FlutterAdScreenData
import com.calletra.sharedcore.flutter_single_tag.FlutterScreenEventData
import com.calletra.sharedcore.flutter_single_tag.FlutterWrapperData

object R89SDK {

    /**
     * Returns R89SDKCommon's debug flag as it is, so whether fake local data is used follows the
     * debug setting.
     */
    fun useFakeLocalData(): Boolean {
        return R89SDKCommon.isDebug
    }

    /**
     * initializationEvents defaults to null, so callers may initialize without a listener; every
     * argument is handed unchanged to R89SDKInternal.
     */
    fun initialize(appContext: Application,
                   publisherId: String,
                   appId: String,
                   singleLine: Boolean,
                   initializationEvents: InitializationEvents? = null,
    ) {

        R89SDKInternal.initialize(appContext, publisherId, appId, singleLine, initializationEvents);
    }

    fun getInitializationStateName(): String {
        // Gives the name of the current initialization state as a plain string instead of the
        // state value itself.
        return R89SDKCommon.initializationState.name
    }

    fun setDebug() {
        R89SDKCommon.setDebug();
    }

    fun disableCMP() {
        R89SDKCommon.disableCMP();
    }

    fun setLogLevel(level: LogLevels) {
        R89SDKCommon.setLogLevel(level);
    }

    fun resetConsent(){
        R89SDKCommon.resetConsent();
    }
    fun reOpenConsent()
    {
        R89SDKCommon.reOpenConsent();
    }

    fun registerActivityLifecycleCallbacks(application: Application) {
        R89SDKInternal.registerActivityLifecycleCallbacks(application)
    }

    /**
     * Sets the logger to be used by R89 helper.
     * @param logger Logger to be used by R89 helper.
     * @param replaceOsLogger If true, the logger provided replaces the OS logger.
     */
    fun setR89HelperLogger(logger: IR89Logger, replaceOsLogger: Boolean = false) {
        R89SDKCommon.setR89HelperLogger(logger,replaceOsLogger);
    }

    fun getSingleTagData(): List<FlutterAdScreenData>? {
        // A config with no single-tag data yields null rather than an empty list, so callers must
        // tell the two apart.
        val singleTagData = R89SDKCommon.getGlobalConfig().getSingleTagData() ?: return null

        // Each screen keeps its fragment flag and name. Its ad places are converted one by one, in
        // order, into a mutable list.
        return singleTagData.map { adScreen ->
            FlutterAdScreenData(
                isFragment = adScreen.isFragment,
                screenName = adScreen.screenName,
                adPlaceList = adScreen.adPlaceList.map { adPlace -> convertAdPlace(adPlace) }.toMutableList(),
            )
        }
    }

    private fun convertWrapperData(wrapperData: WrapperData?): FlutterWrapperData? {
        wrapperData ?: return null
        val wrapperTag = wrapperData.wrapperTag
        val getAllWithTag = wrapperData.getAllWithTag
        // The when is used as a value, so it must cover every position, and each one maps to the
        // Flutter position of the same name. Adding a position to WrapperData means adding a
        // branch here.
        val relativePos = when (wrapperData.relativePos) {
            WrapperData.WrapperRelativePosition.BEFORE -> FlutterWrapperData.WrapperRelativePosition.BEFORE
            WrapperData.WrapperRelativePosition.AFTER -> FlutterWrapperData.WrapperRelativePosition.AFTER
            WrapperData.WrapperRelativePosition.INSIDE -> FlutterWrapperData.WrapperRelativePosition.INSIDE
        }
        return FlutterWrapperData(
            wrapperTag = wrapperTag,
            getAllWithTag = getAllWithTag,
            relativePos = relativePos
        )
    }

    // Only the first tracked event is passed on
    private fun convertEventsToTrack(events: List<ScreenEventData>?): FlutterScreenEventData? {
        // A null list gives null here. An empty list gives null on the next line, because
        // firstOrNull finds nothing.
        events ?: return null
        val firstEvent = events.firstOrNull() ?: return null
        return FlutterScreenEventData(
            to = firstEvent.to,
            buttonTag = firstEvent.buttonTag,
        )
    }

    private fun convertAdPlace(
        adPlace: AdPlaceData,
    ): FlutterAdPlaceData {
        // adFormat is passed as its name string. dataMap stays null when absent; otherwise
        // jsonObjectToMap turns the JSON object into a map.
        return FlutterAdPlaceData(
            r89configId = adPlace.r89configId,
            adFormat = adPlace.adFormat.name,
            wrapperData = convertWrapperData(adPlace.wrapperData),
            eventsToTrack = convertEventsToTrack(adPlace.eventsToTrack),
            dataMap = adPlace.dataMap?.jsonObjectToMap(),
        )
    }
}
