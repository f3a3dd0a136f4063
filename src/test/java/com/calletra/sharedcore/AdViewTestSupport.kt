/*
 * Test helpers for the view formats under Robolectric. They build a started Activity holding
 * wrapper views, record listener callbacks as strings so that tests can compare event order,
 * search view trees by type, and supply a native config unit. A test passes a wrapper from
 * wrappersInActivity to a create call, then inspects it with adLayout and find.
 */
package com.calletra.sharedcore

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner.BannerEventListener
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.custom_native.NativeEventListener
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89LoadError
import org.robolectric.Robolectric

/**
 * The publisher's side of the view formats: a started Activity holding ad wrappers, listeners that
 * record the events they hear, and the config units of the formats.
 */
object AdViewTestSupport {

    /**
     * A started Activity whose content is a vertical layout with [count] empty wrappers.
     */
    fun wrappersInActivity(count: Int): List<FrameLayout> {
        // setup drives the Activity through its start-up lifecycle, so the wrappers are attached
        // to a live window.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val wrappers = List(count) { FrameLayout(activity) }
        // Wrappers are added in list order, so each list index matches its position on screen.
        activity.setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            wrappers.forEach { addView(it) }
        })
        return wrappers
    }

    /**
     * Records "loaded", "impression", "layout WxH" and "failed <error>" into [events].
     */
    fun bannerListener(events: MutableList<String>) = object : BannerEventListener() {
        override fun onLoaded() { events += "loaded" }
        override fun onImpression() { events += "impression" }
        // For example, a 320x50 ad records "layout 320x50".
        override fun onLayoutChange(width: Int, height: Int) { events += "layout ${width}x$height" }
        override fun onFailedToLoad(error: R89LoadError) { events += "failed ${error.message}" }
    }

    /**
     * Records the same strings as bannerListener, so one expected list fits both formats.
     */
    fun nativeListener(events: MutableList<String>) = object : NativeEventListener() {
        override fun onLoaded() { events += "loaded" }
        override fun onImpression() { events += "impression" }
        override fun onLayoutChange(width: Int, height: Int) { events += "layout ${width}x$height" }
        override fun onFailedToLoad(error: R89LoadError) { events += "failed ${error.message}" }
    }

    /**
     * The first view of type [T] in this view's tree (itself included), depth first.
     */
    inline fun <reified T : View> View.find(): T? = find(T::class.java)

    /**
     * The non-reified form that the inline find calls, usable when the type is only known as a
     * Class.
     */
    fun <T : View> View.find(type: Class<T>): T? = when {
        type.isInstance(this) -> type.cast(this)
        // Children are searched in index order, and the first match in any subtree wins.
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(type) }
        else -> null
    }

    /**
     * The SDK's wrapper layout the ad sits in, inside the publisher's [this] wrapper; null once the
     * ad is destroyed.
     */
    val ViewGroup.adLayout: View? get() = getChildAt(0)

    /**
     * A native unit without layoutName: the default layout, media of 250x175 dp.
     */
    fun nativeUnit(configId: String) = """
        {"r89configId": "$configId", "unitId": "/1234/native", "configId": "pb-$configId",
         "formatTypeString": "NATIVE", "customData": {"mediaWidthDp": 250, "mediaHeightDp": 175}}
    """.trimIndent()
}
