/*
 * Builds the SDK's ad container inside a publisher ViewGroup and lets the ad code fill, size, show
 * and tear it down. The constructor attaches wrapperLayout, which holds adFrame, to the publisher
 * view at once. addAdView, addLabel and addAdCloseButton then add children, reserveSpace and
 * wrapContent set the frame's minimum size, and show can move the whole layout into another
 * parent. label and closeButton stay null until their add methods run, so their show and hide
 * calls do nothing before then. destroy detaches and empties everything.
 */
package com.calletra.sharedcore.os_layer.wrapper_features

import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.calletra.sharedcore.R
import com.calletra.sharedcore.domain_layer.internalToolBox.CoroutineManager
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.wrapper_features.IR89Wrapper
import com.calletra.sharedcore.os_layer.extensions.dpToPx
import com.calletra.sharedcore.os_layer.extensions.getParentAsViewGroup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.URL

/**
 * The Android wrapper: a vertical layout added to the publisher's ViewGroup right away, holding an
 * optional label above a frame with the ad view and an optional close button in its top-end
 * corner. Call it on the main thread.
 */
class R89WrapperAndroidImpl(publisherWrapper: ViewGroup) : IR89Wrapper {

    companion object {
        private const val TAG = "R89Wrapper"
        private const val LABEL_TEXT = "Advertisement"
        private const val CLOSE_BUTTON_SIZE_DP = 24
    }

    /**
     * Captured once and used for every child view and every dp conversion.
     */
    private val context = publisherWrapper.context
    /**
     * Nullable so that destroy can drop it; getMaxPotentialWidthInPx reads its width.
     */
    private var publisherWrapper: ViewGroup? = publisherWrapper
    private val wrapperLayout = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
    }
    private val adFrame = FrameLayout(context)
    private var label: TextView? = null
    private var closeButton: ImageButton? = null

    init {
        wrapperLayout.addView(
            adFrame,
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT),
        )
        // Runs after wrapperLayout and adFrame are initialized, so the container is already in the
        // publisher's hierarchy before any ad view arrives.
        addWrapperTo(publisherWrapper)
    }

    private fun addWrapperTo(parent: ViewGroup) {
        // MATCH_PARENT width lets CENTER_HORIZONTAL center the frame across the publisher view;
        // the height follows the content.
        parent.addView(
            wrapperLayout,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT),
        )
    }

    /**
     * The button sits in the frame's top-end corner, which is the ad's corner once the frame wraps
     * the loaded ad. It starts hidden; [showAdCloseButton] shows it once the ad has loaded. A non-blank
     * [imageUrl] replaces the default icon when it can be downloaded.
     */
    override fun addAdCloseButton(adViewId: String, adLargestWidth: Int, imageUrl: String, onClick: () -> Unit) {
        // 24 dp converted to pixels for this device's density.
        val buttonSize = context.dpToPx(CLOSE_BUTTON_SIZE_DP)
        val button = ImageButton(context).apply {
            setImageResource(R.drawable.r89_ic_close)
            setBackgroundColor(Color.TRANSPARENT)
            scaleType = android.widget.ImageView.ScaleType.FIT_CENTER
            setPadding(0, 0, 0, 0)
            contentDescription = "Close ad"
            visibility = View.GONE
            setOnClickListener { onClick() }
        }
        // addAdView inserts the ad at index 0, so the ad always draws below the button whichever
        // is added first.
        adFrame.addView(button, FrameLayout.LayoutParams(buttonSize, buttonSize, Gravity.TOP or Gravity.END))
        closeButton = button
        R89LogUtil.v(TAG, "Close button added to ad view $adViewId (largest width ${adLargestWidth}dp)")

        if (imageUrl.isNotBlank()) {
            // The download runs on the IO dispatcher because a network stream must not be opened
            // on the main thread.
            CoroutineManager.r89Scope.launch(Dispatchers.IO) {
                val bitmap = try {
                    // use closes the stream. decodeStream returns null for data it cannot decode,
                    // which keeps the default icon just as an exception does.
                    URL(imageUrl).openStream().use { BitmapFactory.decodeStream(it) }
                } catch (e: Exception) {
                    R89LogUtil.w(TAG, "Close button image $imageUrl could not be loaded, keeping the default one: $e")
                    null
                }
                if (bitmap != null) {
                    // The button is a view, so it is changed on the main thread.
                    withContext(Dispatchers.Main) { button.setImageBitmap(bitmap) }
                }
            }
        }
    }

    override fun addAdView(adView: Any) {
        // The cast throws ClassCastException for anything that is not a View.
        adFrame.addView(
            adView as View,
            0,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER),
        )
    }

    /**
     * The label starts hidden; [showLabel] shows it once the ad has loaded.
     */
    override fun addLabel() {
        val labelView = TextView(context).apply {
            text = LABEL_TEXT
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
            setTextColor(Color.GRAY)
            gravity = Gravity.CENTER
            visibility = View.GONE
        }
        // Index 0 puts the label above adFrame in the vertical layout.
        wrapperLayout.addView(
            labelView,
            0,
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT),
        )
        label = labelView
    }

    override fun reserveSpace(largestWidthDp: Int, largestHeightDp: Int) {
        // For example, 320x50 dp becomes 960x150 px at density 3, and that space is held while the
        // ad loads.
        adFrame.minimumWidth = context.dpToPx(largestWidthDp)
        adFrame.minimumHeight = context.dpToPx(largestHeightDp)
        adFrame.requestLayout()
    }

    override fun wrapContent() {
        // Zero minimums let the frame shrink back to the ad's own size.
        adFrame.minimumWidth = 0
        adFrame.minimumHeight = 0
        adFrame.requestLayout()
    }

    override fun showAdCloseButton() {
        closeButton?.visibility = View.VISIBLE
    }

    override fun hideAdCloseButton() {
        closeButton?.visibility = View.GONE
    }

    override fun showLabel() {
        label?.visibility = View.VISIBLE
    }

    override fun hideLabel() {
        label?.visibility = View.GONE
    }

    /**
     * A ViewGroup other than the current one becomes the new publisher wrapper: the ad moves into
     * it. Anything else (e.g. null) shows the ad where it is.
     */
    override fun show(newPublisherWrapper: Any?) {
        val newWrapper = newPublisherWrapper as? ViewGroup
        // Identity check against the current parent: passing the same parent again only makes the
        // layout visible.
        if (newWrapper != null && newWrapper !== wrapperLayout.parent) {
            // A view that already has a parent cannot be added to another (addView throws
            // IllegalStateException), so it is detached first.
            wrapperLayout.getParentAsViewGroup()?.removeView(wrapperLayout)
            addWrapperTo(newWrapper)
            publisherWrapper = newWrapper
        }
        wrapperLayout.visibility = View.VISIBLE
    }

    override fun hide() {
        wrapperLayout.visibility = View.GONE
    }

    override fun destroy() {
        // Detaching comes first, so the publisher's view no longer holds the SDK's views.
        wrapperLayout.getParentAsViewGroup()?.removeView(wrapperLayout)
        // Removes the ad view and the close button, then the next line removes the label and the
        // frame.
        adFrame.removeAllViews()
        wrapperLayout.removeAllViews()
        label = null
        closeButton = null
        publisherWrapper = null
    }

    /**
     * Shown (attached, and it and its ancestors visible) with some part on the screen.
     */
    override fun isVisibleInViewport(): Boolean =
        wrapperLayout.isShown && wrapperLayout.getGlobalVisibleRect(Rect())

    /**
     * The publisher view's width in px once it is laid out; it is 0 before layout, and the
     * reference is null after destroy, so the screen width is used in both cases.
     */
    override fun getMaxPotentialWidthInPx(): Int? =
        publisherWrapper?.width?.takeIf { it > 0 } ?: context.resources.displayMetrics.widthPixels
}
