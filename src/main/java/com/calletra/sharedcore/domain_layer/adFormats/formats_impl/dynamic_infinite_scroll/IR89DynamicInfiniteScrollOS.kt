/*
 * Declares the platform hook that reports scroll children being added with a wrapper, added
 * without one, or removed.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.dynamic_infinite_scroll

interface IR89DynamicInfiniteScrollOS {
    fun setOnScrollChildrenChanged(
        scrollItemAdWrapperTag: String,
        onChildAdded: (itemIdInData: Int, itemAdWrapper: Any) -> Unit,
        onChildDoesNotHaveWrapper: (position: Int) -> Unit,
        onChildRemoved: (itemPositionInDataToSearch: Int) -> Unit,
    )
}
