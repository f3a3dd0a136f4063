/*
 * Starts SdkTestSupport's server with one banner unit and SINGLE_TAG_DATA, initialises the SDK,
 * then launches PositionActivity, whose screen name the place list names. The test waits until
 * describe turns the root's children into the expected list, then asserts again so that a timeout
 * reports the difference.
 */
package com.calletra.sharedcore.os_layer.single_tag

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.calletra.sharedcore.AdViewTestSupport.find
import com.calletra.sharedcore.SdkTestSupport
import com.calletra.sharedcore.SdkTestSupport.bannerUnit
import com.calletra.sharedcore.SdkTestSupport.waitUntil
import com.google.android.gms.ads.admanager.AdManagerAdView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Where a single-tag banner goes: inside, before or after the view with its wrapper tag, and in
 * every view with the tag or only the first.
 */
@RunWith(RobolectricTestRunner::class)
class R89SingleTagPlacerAndroidImplTest {

    class PositionActivity : Activity() {
        lateinit var root: LinearLayout

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
            // Seven FrameLayouts in this order; the two "all" views and the two "first" views tell
            // getAllWithTag true from false.
            listOf("inside", "before", "after", "all", "all", "first", "first").forEach { tag ->
                root.addView(FrameLayout(this).apply { this.tag = tag })
            }
            setContentView(root)
        }
    }

    @Test
    fun placesTheAdInsideBeforeOrAfterEveryOrOnlyTheFirstTaggedView() {
        SdkTestSupport.startServer(SdkTestSupport.config(bannerUnit("banner"), SINGLE_TAG_DATA))
        SdkTestSupport.initialize(singleLine = true)

        val root = Robolectric.buildActivity(PositionActivity::class.java).setup().get().root
        // Nine entries for seven views: BEFORE and AFTER wrappers become siblings, INSIDE ones
        // show in brackets, and the second "first" view stays bare.
        val expected = listOf("inside[ad]", "ad", "before", "after", "ad", "all[ad]", "all[ad]", "first[ad]", "first")
        waitUntil { root.children().map(::describe) == expected }
        assertEquals(expected, root.children().map(::describe))
    }

    /**
     * A tagged view by its tag (and what it holds), the SDK's wrapper as "ad" once its banner is
     * in it.
     */
    private fun describe(view: View): String = when {
        // A tagged view prints its tag and, if it has children, their descriptions in brackets, so
        // "inside" holding the wrapper gives "inside[ad]". The view must be a ViewGroup, as every
        // tagged view here is.
        view.tag != null -> view.tag.toString() + ((view as ViewGroup).children().takeIf { it.isNotEmpty() }?.joinToString(",", "[", "]", transform = ::describe) ?: "")
        view.find<AdManagerAdView>() != null -> "ad"
        else -> "empty"
    }

    private fun ViewGroup.children() = (0 until childCount).map { getChildAt(it) }

    private companion object {
        fun place(tag: String, all: Boolean, position: String) = """
            {"r89configId": "banner", "adFormat": "BANNER", "wrapperData": {"wrapperTag": "$tag", "getAllWithTag": $all, "relativePos": "$position"}}
        """.trimIndent()

        /**
         * A JSON member with a trailing comma rather than a whole object, handed to
         * SdkTestSupport.config with the unit; screenName matches the activity's class name.
         */
        val SINGLE_TAG_DATA = """
            "singleTagAdScreenData": [{"isFragment": false, "screenName": "PositionActivity", "adPlaceList": [
              ${place("inside", false, "INSIDE")}, ${place("before", false, "BEFORE")}, ${place("after", false, "AFTER")},
              ${place("all", true, "INSIDE")}, ${place("first", false, "INSIDE")}
            ]}],
        """.trimIndent()
    }
}
