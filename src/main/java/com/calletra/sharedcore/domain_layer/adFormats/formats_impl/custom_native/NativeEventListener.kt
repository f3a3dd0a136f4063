package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.custom_native

import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89LoadError

/**
 * Base class providing callbacks for various events on the [R89Native].
 *
 * Extend this class to receive notifications for different events related to an ad, such as loading, impressions, clicks, and layout changes.
 * Every callback does nothing by default; override only the ones needed.
 */
abstract class NativeEventListener : NativeEventListenerInternal {
    /**
     * Called when the ad view has changed layout
     *
     * @param width width of ad view
     * @param height height of ad view
     */
    override fun onLayoutChange(width: Int, height: Int) {}

    /**
     * Called when the ad view is loaded and ready to be displayed.
     * Note that ad is already [IR89Wrapper.wrapContent].
     */
    override fun onLoaded() {}

    /**
     * Called when the ad fails to load or invalid for later use.
     *
     * Once this is called, the ad is in an invalid state and should be discarded.
     * Design your app with this in mind.
     *
     * Note that ad is already [IR89Wrapper.wrapContent] and [R89Native.invalidate] has been called.
     *
     * @param error the error
     */
    override fun onFailedToLoad(error: R89LoadError) {}

    /**
     * Called when the ad impression is recorded
     */
    override fun onImpression() {}

    /**
     * Called when the ad is clicked
     */
    override fun onClick() {}

    /**
     * Called when the ad view is closed
     */
    override fun onClose() {}

    /**
     * Called when the ad view is opened
     */
    override fun onOpen() {}
}
