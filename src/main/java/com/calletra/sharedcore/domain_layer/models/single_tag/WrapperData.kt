/*
 * Describes where a single-tag ad is placed relative to the publisher's tagged views.
 */
package com.calletra.sharedcore.domain_layer.models.single_tag

import kotlinx.serialization.Serializable

/**
 * Where a single-tag ad goes: before, after or inside the publisher's view with wrapperTag (every
 * such view when getAllWithTag).
 */
@Serializable
data class WrapperData(
    val wrapperTag: String,
    val getAllWithTag: Boolean,
    val relativePos: WrapperRelativePosition,
) {
    enum class WrapperRelativePosition {
        BEFORE,
        AFTER,
        INSIDE;

        /**
         * BEFORE has no helper of its own: a position that is neither after nor inside is before.
         */
        val isAfter get() = this == AFTER

        val isInside get() = this == INSIDE
    }
}
