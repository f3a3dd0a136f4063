/*
 * Connects the shared infinite-scroll ad logic to a platform scroll container whose items are
 * added and removed at runtime. Configuring the ad registers three callbacks with the platform: an
 * added child with a wrapper requests an ad for its data index, and a child without a wrapper is
 * reported as a failure.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.dynamic_infinite_scroll

import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.infinite_scroll.R89InfiniteScroll
import com.calletra.sharedcore.domain_layer.models.unit_config.AdUnitConfigData

/**
 * Base class for platform implementations of InfiniteScroll ads whose scroll items
 * are added and removed dynamically
 *
 * @param scrollItemAdWrapperTag tag of the scroll item view that's acting
 * as the ad's wrapper
 */
internal abstract class R89DynamicInfiniteScroll(
    private val scrollItemAdWrapperTag: String
) : R89InfiniteScroll() {

    /**
     * Final, so subclasses only supply the platform registration below. The ad config object is
     * not read here.
     */
    final override fun domainConfigureAd(adConfigObject: AdUnitConfigData) {
        setOnScrollChildrenChanged(
            scrollItemAdWrapperTag,
            onChildAdded = { itemIdInData, itemAdWrapper ->
                getAdForIndex(itemIdInData, itemAdWrapper, null, null, )
            },
            onChildDoesNotHaveWrapper = { itemIdInData ->
                generalEventListener?.onAdItemFailedToCreate(
                    message = "Item $itemIdInData doesn't have " +
                            "a wrapper with tag $scrollItemAdWrapperTag"
                )
            },
            onChildRemoved = { itemPositionInDataToSearch ->
                hideAdForIndex(itemPositionInDataToSearch)
            },
        )
    }

    /**
     * Platform subclasses implement this to watch their scroll container and call back.
     */
    protected abstract fun setOnScrollChildrenChanged(
        scrollItemAdWrapperTag: String,
        onChildAdded: (itemIdInData: Int, itemAdWrapper: Any) -> Unit,
        onChildDoesNotHaveWrapper: (position: Int) -> Unit,
        onChildRemoved: (itemPositionInDataToSearch: Int) -> Unit,
    )
}
