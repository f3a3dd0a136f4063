package com.calletra.sharedcore.domain_layer.wrapper_features

/**
 * A wrapper is a layer that wraps around a Publisher's ad view to implement additional functionality to it.
 */
interface IR89Wrapper {
    /**
     * Adding Button
     */
    // Method to add the inside AdView button
    fun addAdCloseButton(
        adViewId: String,
        adLargestWidth: Int,
        imageUrl: String,
        onClick: () -> Unit)

    /**
     * Add Publisher ad view
     */
    // Method to add the Publisher's AdView
    fun addAdView(adView: Any)

    /**
     * Add Label
     */
    fun addLabel()

    /**
     * Reserve space
     */
    fun reserveSpace(largestWidthDp: Int, largestHeightDp: Int)

    /**
     * Wrap the content
     */
    fun wrapContent()

    /**
     * Inside ad button
     */
    fun showAdCloseButton()
    fun hideAdCloseButton()

    /**
     * Label
     */
    fun showLabel()
    fun hideLabel()


    /**
     * Takes any object or null; this interface does not fix the argument's type.
     */
    fun show(newPublisherWrapper: Any?)

    /**
     * Hide the wrapper
     */
    fun hide()

    fun destroy()

    fun isVisibleInViewport(): Boolean

    /**
     * The widest the ad may be, in pixels (the publisher's view width once laid out, else the
     * screen width); adaptive banners size themselves to it.
     */
    fun getMaxPotentialWidthInPx(): Int?
}
