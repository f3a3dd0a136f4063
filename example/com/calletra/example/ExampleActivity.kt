/*
 * Builds a screen of one vertical LinearLayout that holds a tagged FrameLayout, then asks the
 * application to run showBanner once SDK start-up has finished, so the banner is created only
 * after the SDK's configuration exists. The banner's listener records every event in bannerEvents
 * and prints it. The Int returned by the create call is kept in bannerSlot. Both can be read from
 * outside, so the Robolectric run in ExampleRun can wait on them and report them.
 */
package com.calletra.example

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.calletra.sharedcore.R89AdFactory
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner.BannerEventListener
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89LoadError

/**
 * One screen whose layout holds one ad wrapper; once the SDK is started it shows a banner there.
 */
class ExampleActivity : AppCompatActivity() {

    lateinit var bannerWrapper: FrameLayout
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate, so the AppCompat base already has an AppCompat
        // theme when it starts.
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        super.onCreate(savedInstanceState)
        bannerWrapper = FrameLayout(this).apply { tag = BANNER_WRAPPER_TAG }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(bannerWrapper)
        })
        (application as ExampleApplication).whenInitialized { bannerSlot = showBanner() }
    }

    /**
     * Stays null until SDK start-up has finished and showBanner has run; after that it holds
     * whatever the create call returned.
     */
    var bannerSlot: Int? = null
        private set

    /**
     * The banner's events so far, as printed.
     */
    val bannerEvents = mutableListOf<String>()

    /**
     * Each callback of the anonymous listener goes through print, so bannerEvents keeps the events
     * in the order the SDK reported them, e.g. onLoaded then onImpression.
     */
    private fun showBanner(): Int = R89AdFactory.createBanner(BANNER_CONFIG_ID, bannerWrapper, object : BannerEventListener() {
        override fun onLoaded() = print("onLoaded")
        override fun onFailedToLoad(error: R89LoadError) = print("onFailedToLoad $error")
        override fun onImpression() = print("onImpression")
        override fun onLayoutChange(width: Int, height: Int) = print("onLayoutChange ${width}x$height")

        private fun print(event: String) {
            bannerEvents.add(event)
            println("banner: $event")
        }
    })

    companion object {
        const val BANNER_WRAPPER_TAG = "example_banner_wrapper"
        const val BANNER_CONFIG_ID = "example-banner"
    }
}
