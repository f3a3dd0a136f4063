/*
 * Places the configured ads on each started Activity screen and destroys them with it, driven by
 * the screen lifecycle callbacks. screenStarted first shows the interstitials that the previous
 * screen queued for this screen's name. Then, once per screen id, it runs placeAd over every
 * non-fragment place configured for that name and stores the returned slots in slotsOfScreen,
 * which screenDestroyed hands to destroyAd. placeAd creates interstitials directly and queues
 * their transition and click triggers, while view formats are created inside publisher views found
 * by tag. Slot -1 marks a failed creation and is never stored.
 */
package com.calletra.sharedcore.os_layer.single_tag

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import com.calletra.sharedcore.R89AdFactoryAndroidInternal
import com.calletra.sharedcore.R89AdFactoryCommon
import com.calletra.sharedcore.data_layer.schemes_models.jsonObjectToMap
import com.calletra.sharedcore.domain_layer.adFormats.Formats
import com.calletra.sharedcore.domain_layer.app_lifecycle_events.AppLifecycleEventsCallBacks
import com.calletra.sharedcore.domain_layer.app_lifecycle_events.ScreenLifecycleEvent
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.models.single_tag.AdPlaceData
import com.calletra.sharedcore.domain_layer.models.single_tag.AdScreenData
import com.calletra.sharedcore.domain_layer.models.single_tag.WrapperData

/**
 * Single-tag mode: places the configured ads on each screen as it starts, without any create call
 * by the publisher, and destroys them with the screen. An interstitial place is created with its
 * screen and shown when one of its events happens: a move to the screen its event names, or a tap
 * on the view with its button tag.
 */
internal class R89SingleTagPlacerAndroidImpl(private val adScreens: List<AdScreenData>) : AppLifecycleEventsCallBacks() {

    /**
     * Slot numbers created for each screen id. An entry also marks a screen whose places already
     * ran, so starting the same screen again does not place its ads twice.
     */
    private val slotsOfScreen = mutableMapOf<Int, List<Int>>()

    /**
     * Interstitial slots of the last started screen, by the screen name a move to shows them on.
     */
    private var slotsByTransition = listOf<Pair<String, Int>>()

    override fun screenStarted(event: ScreenLifecycleEvent) {
        // Screen objects that are not an Activity return here before anything else, leaving the
        // pending transitions untouched.
        val activity = event.screenObject as? Activity ?: return
        // Transitions last for one screen start only: the matching ones are shown and the list is
        // cleared either way. For example, an interstitial queued for "Detail" is dropped if
        // "Settings" starts first.
        slotsByTransition.filter { (to, _) -> to == event.screenName }.forEach { (_, slot) -> R89AdFactoryCommon.show(slot) }
        slotsByTransition = listOf()
        // A screen id seen before keeps its ads, and the transition list stays empty until a new
        // screen places its ads.
        if (slotsOfScreen.containsKey(event.screenId)) return

        val transitions = mutableListOf<Pair<String, Int>>()
        // Places are matched by screen name, skipping fragment entries; each place may yield zero,
        // one or several slots.
        slotsOfScreen[event.screenId] = adScreens
            .filter { !it.isFragment && it.screenName == event.screenName }
            .flatMap { it.adPlaceList }
            .flatMap { adPlace -> placeAd(activity, adPlace, transitions) }
        // Holds only the triggers of interstitials placed in this call.
        slotsByTransition = transitions
    }

    override fun screenDestroyed(event: ScreenLifecycleEvent) {
        // remove returns null for an unknown id, so a second destroy, or a screen that never
        // placed ads, does nothing.
        slotsOfScreen.remove(event.screenId)?.forEach { R89AdFactoryCommon.destroyAd(it) }
    }

    private fun placeAd(activity: Activity, adPlace: AdPlaceData, transitions: MutableList<Pair<String, Int>>): List<Int> {
        if (adPlace.adFormat == Formats.INTERSTITIAL) {
            val slot = R89AdFactoryAndroidInternal.createInterstitial(adPlace.r89configId, activity, {}, null)
            // -1 means the interstitial was not created, so no slot is stored and no trigger is
            // armed for it.
            if (slot == -1) return listOf()
            adPlace.eventsToTrack.orEmpty().forEach { screenEvent ->
                screenEvent.to?.let { transitions.add(it to slot) }
                // all=false: only the first view carrying the button tag gets the click hook.
                screenEvent.buttonTag?.let { tag -> findViewsWithTag(activity.window.decorView, tag, false).forEach { showOnClick(it, slot) } }
            }
            return listOf(slot)
        }
        // View formats need wrapper data naming the publisher's tag; without it the place yields
        // no slot.
        val wrapperData = adPlace.wrapperData ?: return listOf()
        val publisherViews = findViewsWithTag(activity.window.decorView, wrapperData.wrapperTag, wrapperData.getAllWithTag)
        if (publisherViews.isEmpty()) R89LogUtil.e(TAG, "No view has the tag ${wrapperData.wrapperTag} on ${activity.localClassName}")
        // Tagged views that are not ViewGroups are skipped silently. Each remaining view yields
        // one creation, and failed ones (-1) are dropped by the filter.
        return publisherViews.filterIsInstance<ViewGroup>().map { publisherView ->
            when (adPlace.adFormat) {
                Formats.INFINITE_SCROLL -> R89AdFactoryAndroidInternal.createInfiniteScroll(
                    adPlace.r89configId,
                    publisherView,
                    adPlace.dataMap?.jsonObjectToMap()?.get(INFINITE_SCROLL_ITEM_WRAPPER) as? String ?: "",
                    null
                )
                else -> createInWrapper(adPlace, publisherView, wrapperData)
            }
        }.filter { it != -1 }
    }

    private fun createInWrapper(adPlace: AdPlaceData, publisherView: ViewGroup, wrapperData: WrapperData): Int {
        // The banner receives the whole wrapper object, while video and native receive only its
        // view.
        val singleTagWrapper = R89SingleTagWrapperAndroidImpl(publisherView, wrapperData)
        return when (adPlace.adFormat) {
            Formats.BANNER -> R89AdFactoryAndroidInternal.createBanner(adPlace.r89configId, publisherView, singleTagWrapper, null)
            Formats.VIDEO_OUTSTREAM_BANNER -> R89AdFactoryAndroidInternal.createVideoOutstreamBanner(adPlace.r89configId, singleTagWrapper.view, null)
            Formats.NATIVE -> R89AdFactoryAndroidInternal.createNative(adPlace.r89configId, singleTagWrapper.view, null)
            else -> {
                // Unsupported formats return -1, which placeAd filters out.
                R89LogUtil.e(TAG, "A single-tag place can not hold a ${adPlace.adFormat.name} ad")
                -1
            }
        }
    }

    /**
     * A click sends TYPE_VIEW_CLICKED through the view's accessibility delegate, so the publisher's
     * own click listener stays in place.
     */
    private fun showOnClick(view: View, slot: Int) {
        // Replaces whatever accessibility delegate the view already had.
        view.accessibilityDelegate = object : View.AccessibilityDelegate() {
            override fun sendAccessibilityEvent(host: View, eventType: Int) {
                // Calling super first keeps the normal accessibility event flow before the ad is
                // shown.
                super.sendAccessibilityEvent(host, eventType)
                if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) R89AdFactoryCommon.show(slot)
            }
        }
    }

    /**
     * The views under [view] (itself included) whose tag is [tag], in layout order; only the first
     * unless [all].
     */
    private fun findViewsWithTag(view: View, tag: String, all: Boolean): List<View> {
        // A match stops the descent, so tagged views nested inside a tagged view are never
        // returned.
        if (view.tag == tag) return listOf(view)
        if (view !is ViewGroup) return listOf()
        val found = mutableListOf<View>()
        for (index in 0 until view.childCount) {
            found += findViewsWithTag(view.getChildAt(index), tag, all)
            // Without all, the search returns as soon as any child subtree yields a match, so
            // later siblings are never visited.
            if (found.isNotEmpty() && !all) return found.take(1)
        }
        return found
    }

    companion object {
        private const val TAG = "R89SingleTag"
        private const val INFINITE_SCROLL_ITEM_WRAPPER = "infiniteScrollItemWrapper"
    }
}
