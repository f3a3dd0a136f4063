/*
 * Wraps Google Ad Manager native ads in a view that the shared R89Native logic can hand to the
 * host app. configureGam must run first: it resolves the layout template and media size, and
 * builds the AdLoader that gamLoadAd later fires with the shared request and its targeting. When a
 * native ad arrives, its holder and template are inflated into baseView and the ad's assets are
 * bound to whichever template views exist. SDK callbacks are forwarded to internalEventListener.
 * osInvalidate empties baseView, and osDestroy also releases the ad and drops the loader.
 */
package com.calletra.sharedcore.os_layer.formats_impl.cutom_native

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.gms.ads.nativead.NativeCustomFormatAd
import com.calletra.sharedcore.R
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.custom_native.NativeConfigData
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.custom_native.R89Native
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89LoadError
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.wrapper_features.IR89Wrapper
import com.calletra.sharedcore.os_layer.extensions.asString
import com.calletra.sharedcore.os_layer.extensions.dpToPx

class R89NativeAndroidImpl(
    private val context: Context,
    r89Wrapper: IR89Wrapper,
) : R89Native(r89Wrapper) {

    /**
     * Set only by configureGam; populateCustomNativeAdView reads these with !!, so an ad must not
     * arrive before configuration.
     */
    private var layoutFile: Int? = null
    private var mediaWidthPx: Int? = null
    private var mediaHeightPx: Int? = null

    /**
     * Single container returned by getView for the object's whole life; its generated id is what
     * getViewId reports, so it stays the same across loads.
     */
    private val baseView: LinearLayout = LinearLayout(context).apply {
        id = View.generateViewId()
    }
    /**
     * One request reused by every gamLoadAd call, so custom targeting from earlier calls stays on
     * it unless a later call puts the same key again.
     */
    private val gamRequest = AdManagerAdRequest.Builder().build()
    private var adLoader: AdLoader? = null
    private var nativeAdObject: NativeAd? = null

    /**
     * Must precede gamLoadAd, which dereferences adLoader with !!. Calling it again replaces the
     * loader and the layout and media settings.
     */
    override fun configureGam(configData: NativeConfigData) {
        layoutFile = getLayoutFile(configData.layoutName)
        mediaWidthPx = context.dpToPx(configData.mediaWidthDp)
        mediaHeightPx = context.dpToPx(configData.mediaHeightDp)

        val adLoaderBuilder = AdLoader.Builder(context, configData.gamUnitId)
            .forNativeAd(createUnifiedNativeWorkflow())

        // The custom-format handler is registered only when a format id is configured; otherwise
        // the loader asks only for unified native ads.
        configData.customFormatId?.let { customFormatId ->
            adLoaderBuilder.forCustomFormatAd(
                customFormatId,
                createCustomFormatWorkflow(),
                createCustomFormatOnClickListener()
            )
        }

        adLoader = adLoaderBuilder
            .withAdListener(createListener())
            .withNativeAdOptions(createNativeAdOptions())
            .build()
    }

    private fun createUnifiedNativeWorkflow() = NativeAd.OnNativeAdLoadedListener { nativeAd ->
        R89LogUtil.d(TAG, "Received Unified native ad content")
        // Kept so osDestroy can release the ad's resources; an ad it replaces is released here.
        nativeAdObject?.destroy()
        nativeAdObject = nativeAd
        populateCustomNativeAdView(nativeAd)
    }

    private fun populateCustomNativeAdView(ad: NativeAd) {
        // Each delivered ad appends a new holder to baseView; nothing here removes earlier ones,
        // that happens only in osInvalidate or osDestroy.
        val nativePublisherTemplateHolder = View.inflate(context, R.layout.native_custom_layout_holder, null)
        baseView.addView(nativePublisherTemplateHolder)
        val nativeAdView = nativePublisherTemplateHolder.findViewById<NativeAdView>(R.id.native_container)!!
        // layoutFile is never an unresolvable id here, because getLayoutFile falls back to the
        // default layout, but it is null before configureGam.
        val nativePublisherTemplateContent = View.inflate(context, layoutFile!!, null)
        nativeAdView.addView(nativePublisherTemplateContent)

        // Ad attribution is mandatory in the layout template
        val adAttributionTag = nativePublisherTemplateContent.findViewById<TextView?>(R.id.ad_attribution)
        // A missing mandatory view ends population before setNativeAd, so the ad is never bound to
        // this view and invalidate is called instead.
        if (adAttributionTag == null) {
            R89LogUtil.e(
                TAG,
                "Ad Attribution not found in the layout template, it's mandatory to include a TextView with " +
                    "the id: ad_attribution"
            )
            invalidate()
            return
        }

        // Media view is mandatory in the layout template
        val adMediaContainer = nativePublisherTemplateContent.findViewById<ViewGroup?>(R.id.ad_media_container)
        if (adMediaContainer != null) {
            // Sized from the dp values converted in configureGam, so the media area takes the
            // configured size rather than the container's.
            val adMediaViewLayoutParams = ViewGroup.LayoutParams(mediaWidthPx!!, mediaHeightPx!!)
            val adMediaView = MediaView(context)
            adMediaView.layoutParams = adMediaViewLayoutParams
            adMediaContainer.addView(adMediaView)
            // Registering the MediaView with the NativeAdView lets the SDK render video or the
            // main image into it; missing content is only logged.
            nativeAdView.mediaView = adMediaView
            ad.mediaContent?.let {
                adMediaView.setMediaContent(it)
            } ?: run {
                R89LogUtil.e(TAG, "Media content not found in the gam ad, it's suppose to be guaranteed by google's guidelines")
            }
        } else {
            R89LogUtil.e(
                TAG,
                "Media Container not found in the layout template, it's mandatory to include a ViewGroup with the " +
                    "id: ad_media_container"
            )
            invalidate()
            return
        }

        // Headline TextView is mandatory in the layout template
        val headlineView = nativePublisherTemplateContent.findViewById<TextView?>(R.id.ad_headline)
        if (headlineView == null) {
            R89LogUtil.e(
                TAG,
                "Headline View not found in the layout template, it's mandatory to include a TextView with the id: " +
                    "ad_headline"
            )
            invalidate()
            return
        } else {
            nativeAdView.headlineView = headlineView
            // Unlike the optional assets below, a missing headline is only logged and the view
            // stays visible.
            ad.headline?.let {
                headlineView.text = it
            } ?: run {
                R89LogUtil.e(TAG, "Headline text not found in the gam ad, it's suppose to be guaranteed by google's guidelines")
            }
        }

        // App Icon Image View is optional in the layout template
        val iconView = nativePublisherTemplateContent.findViewById<ImageView?>(R.id.ad_app_icon)
        // Optional views follow one pattern: register them with the NativeAdView, then fill them
        // or hide them with GONE when the ad lacks that asset.
        if (iconView != null) {
            nativeAdView.iconView = iconView
            ad.icon?.let {
                iconView.setImageDrawable(it.drawable)
            } ?: run {
                iconView.visibility = View.GONE
            }
        }

        // Advertiser View is optional in the layout template
        val adAdvertiser = nativePublisherTemplateContent.findViewById<TextView?>(R.id.ad_advertiser)
        if (adAdvertiser != null) {
            nativeAdView.advertiserView = adAdvertiser
            ad.advertiser?.let {
                adAdvertiser.text = it
            } ?: run {
                adAdvertiser.visibility = View.GONE
            }
        }

        // Rating Bar View is optional in the layout template
        val adRatingBar = nativePublisherTemplateContent.findViewById<RatingBar?>(R.id.ad_rating_bar)
        if (adRatingBar != null) {
            nativeAdView.starRatingView = adRatingBar
            ad.starRating?.let {
                // The SDK gives the rating as a Double; RatingBar takes a Float.
                adRatingBar.rating = it.toFloat()
            } ?: run {
                adRatingBar.visibility = View.GONE
            }
        }

        // Body View is optional in the layout template
        val bodyView = nativePublisherTemplateContent.findViewById<TextView?>(R.id.ad_body)
        if (bodyView != null) {
            nativeAdView.bodyView = bodyView
            ad.body?.let {
                bodyView.text = it
            } ?: run {
                bodyView.visibility = View.GONE
            }
        }

        // Price View is optional in the layout template
        val priceView = nativePublisherTemplateContent.findViewById<TextView?>(R.id.ad_price)
        if (priceView != null) {
            nativeAdView.priceView = priceView
            ad.price?.let {
                priceView.text = it
            } ?: run {
                priceView.visibility = View.GONE
            }
        }

        // Store View is optional in the layout template
        val storeView = nativePublisherTemplateContent.findViewById<TextView?>(R.id.ad_store)
        if (storeView != null) {
            nativeAdView.storeView = storeView
            ad.store?.let {
                storeView.text = it
            } ?: run {
                storeView.visibility = View.GONE
            }
        }

        // CTA button is optional in the layout template
        val callToActionView = nativePublisherTemplateContent.findViewById<Button?>(R.id.ad_call_to_action)
        if (callToActionView != null) {
            nativeAdView.callToActionView = callToActionView
            ad.callToAction?.let {
                callToActionView.text = it
            } ?: run {
                callToActionView.visibility = View.GONE
            }
        }

        // Must come after every asset view is assigned, so the SDK tracks clicks and impressions
        // on the registered views.
        nativeAdView.setNativeAd(ad)
    }

    private fun createCustomFormatWorkflow() = NativeCustomFormatAd.OnCustomFormatAdLoadedListener { nativeCustomFormatAd ->
        R89LogUtil.d(TAG, "Received custom format native ad content")
        populateCustomFormatAd(nativeCustomFormatAd)
    }

    private fun populateCustomFormatAd(nativeCustomFormatAd: NativeCustomFormatAd) {
    }

    private fun createCustomFormatOnClickListener(): NativeCustomFormatAd.OnCustomClickListener? = null

    /**
     * Maps SDK lifecycle callbacks one-to-one onto the inherited internalEventListener; load
     * failures carry the LoadAdError's text inside an R89LoadError.
     */
    private fun createListener(): AdListener {
        return object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                // onAdLoaded is forwarded as its own event here, separately from the
                // OnNativeAdLoadedListener that fills the view.
                internalEventListener.onLoaded()
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                val errorString = adError.toString()
                internalEventListener.onFailedToLoad(R89LoadError(errorString))
            }

            override fun onAdImpression() {
                super.onAdImpression()
                internalEventListener.onImpression()
            }

            override fun onAdClosed() {
                super.onAdClosed()
                internalEventListener.onClose()
            }

            override fun onAdClicked() {
                super.onAdClicked()
                internalEventListener.onClick()
            }

            override fun onAdOpened() {
                super.onAdOpened()
                internalEventListener.onOpen()
            }

            override fun onAdSwipeGestureClicked() {
                super.onAdSwipeGestureClicked()
            }
        }
    }

    /**
     * Builds options with every builder setting left at the SDK's defaults.
     */
    private fun createNativeAdOptions(): NativeAdOptions {
        return NativeAdOptions.Builder().let {
            it.build()
        }
    }

    /**
     * Resolves a layout resource by name inside the host app's package, so apps can supply their
     * own template without this module knowing its id.
     */
    private fun getLayoutFile(layoutName: String?): Int {
        if (layoutName.isNullOrEmpty()) {
            R89LogUtil.w(TAG, "layout name is null or empty falling back to R89 default native view")
            return R.layout.native_custom_layout_default
        }

        var tempLayoutFile: Int
        try {
            val packageName = context.packageName
            // getIdentifier returns 0 when no match exists; for example a name "my_native" with no
            // such layout in the package yields 0 and the default layout is used.
            tempLayoutFile = context.resources.getIdentifier(
                layoutName,
                "layout",
                packageName
            )
            if (tempLayoutFile != 0) {
                R89LogUtil.i(TAG, "layout named: $layoutName found")
            } else {
                R89LogUtil.e(TAG, "layout named: $layoutName not found in: $packageName falling back to R89 default native view")
                tempLayoutFile = R.layout.native_custom_layout_default
            }
        } catch (e: Exception) {
            R89LogUtil.e(TAG, "layoutName: $layoutName caused an exception falling back to R89 default native view, exception log: $e")
            tempLayoutFile = R.layout.native_custom_layout_default
        }

        return tempLayoutFile
    }

    override fun gamLoadAd(
        tag: String,
        keyValuesToAdd: Map<String, String>
    ) {
        // Each key is written into the request's targeting bundle; a key passed in again replaces
        // its earlier value.
        keyValuesToAdd.forEach { entry ->
            val key = entry.key
            val value = entry.value
            gamRequest.customTargeting.putString(key, value)
        }

        // Logs a readable dump of the request, including AdMob adapter extras, under the caller's
        // tag rather than TAG.
        R89LogUtil.d(tag, "GAM REQUEST ->\n${gamRequest.asString(context, listOf(AdMobAdapter::class.java))}")
        // Fails with a NullPointerException if configureGam has not run yet or if osDestroy has
        // cleared the loader.
        adLoader!!.loadAd(gamRequest)
    }

    override fun getView(): Any {
        return baseView
    }

    override fun getViewId(): String {
        return baseView.id.toString()
    }

    /**
     * Views are removed first, then the kept ad is destroyed and the loader dropped; a later
     * gamLoadAd needs configureGam again.
     */
    override fun osDestroy() {
        baseView.removeAllViews()
        nativeAdObject?.destroy()
        nativeAdObject = null
        adLoader = null
    }

    /**
     * Only clears the displayed views; the current ad object and the loader are kept, so gamLoadAd
     * can still run afterwards.
     */
    override fun osInvalidate() {
        baseView.removeAllViews()
    }

    companion object {
        private const val TAG = "R89Native"
    }
}
