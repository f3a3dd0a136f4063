/*
 * Tracks the items of a publisher's scroll container as views are added and removed, and reports
 * them through the callbacks given to setOnScrollChildrenChanged. An item with a ViewGroup ad
 * wrapper is reported with that wrapper, one without is reported by its index, and a removed item
 * is reported by the index it was recorded with. createChildAd builds a child ad into a wrapper
 * through childAdBuilder.
 */
package com.calletra.sharedcore.os_layer.formats_impl.dynamic_infinite_scroll

import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ScrollView
import androidx.core.widget.NestedScrollView
import com.calletra.sharedcore.domain_layer.adFormats.Formats
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.R89AdObject
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner.BannerEventListenerInternal
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.dynamic_infinite_scroll.R89DynamicInfiniteScroll
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.models.unit_config.AdUnitConfigData
import com.calletra.sharedcore.os_layer.formats_impl.infinite_scroll.InfiniteScrollChildAdBuilder
import java.util.WeakHashMap

/**
 * The infinite scroll that watches the items of [scrollView] as they are added and removed. The
 * items are the children of [scrollView], or, when it is a ScrollView, HorizontalScrollView or
 * NestedScrollView holding its content ViewGroup, the children of that content. An item's data
 * index is its position when it was added; its ad wrapper is the view tagged with the wrapper tag.
 */
internal class R89DynamicInfiniteScrollAndroidImpl(
    private val scrollView: ViewGroup,
    scrollItemAdWrapperTag: String,
    private val childAdBuilder: InfiniteScrollChildAdBuilder,
) : R89DynamicInfiniteScroll(scrollItemAdWrapperTag) {

    companion object {
        private const val TAG = "R89DynamicInfiniteScroll"
    }

    /**
     * Each watched item with its data index; removed items are looked up here, since they are no
     * longer in the container.
     */
    private val itemIndexes = WeakHashMap<View, Int>()

    override fun setOnScrollChildrenChanged(
        scrollItemAdWrapperTag: String,
        onChildAdded: (itemIdInData: Int, itemAdWrapper: Any) -> Unit,
        onChildDoesNotHaveWrapper: (position: Int) -> Unit,
        onChildRemoved: (itemPositionInDataToSearch: Int) -> Unit,
    ) {
        // For example, a NestedScrollView holding a LinearLayout watches the LinearLayout's
        // children; any other ViewGroup, or a scroll view that is empty or holds a plain View,
        // watches its own children.
        val isScrollContainer = scrollView is ScrollView || scrollView is HorizontalScrollView || scrollView is NestedScrollView
        val content = scrollView.getChildAt(0)
        val container = if (isScrollContainer && content is ViewGroup) content else scrollView

        fun itemAdded(item: View) {
            val index = container.indexOfChild(item)
            itemIndexes[item] = index
            // findViewWithTag also matches the item itself; a match that is not a ViewGroup counts
            // as no wrapper.
            val itemAdWrapper = item.findViewWithTag<View>(scrollItemAdWrapperTag)
            if (itemAdWrapper is ViewGroup) {
                onChildAdded(index, itemAdWrapper)
            } else {
                onChildDoesNotHaveWrapper(index)
            }
        }

        // A ViewGroup keeps one hierarchy listener, so this replaces any listener set on the
        // container before.
        container.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View?, child: View?) {
                if (child != null) itemAdded(child)
            }

            override fun onChildViewRemoved(parent: View?, child: View?) {
                // Views that were never recorded are ignored, and a recorded view is reported only
                // once because its entry is removed here.
                val index = itemIndexes.remove(child) ?: return
                onChildRemoved(index)
            }
        })
        // The items already there are handled as if they were just added.
        for (position in 0 until container.childCount) {
            itemAdded(container.getChildAt(position))
        }
        R89LogUtil.d(TAG, "Watching ${container.childCount} items for ad wrappers tagged $scrollItemAdWrapperTag")
    }

    /**
     * A wrapper that is not a ViewGroup gives null without calling the builder.
     */
    override fun createChildAd(
        itemAdWrapper: Any,
        format: Formats,
        adConfig: AdUnitConfigData,
        lifecycle: BannerEventListenerInternal?,
    ): R89AdObject? = (itemAdWrapper as? ViewGroup)?.let { childAdBuilder(format, adConfig, it, lifecycle) }
}
