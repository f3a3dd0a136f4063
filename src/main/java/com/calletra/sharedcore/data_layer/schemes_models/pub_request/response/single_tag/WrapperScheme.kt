/*
 * Serializable placement record for one single-tag ad: which tag to look for, a getAllWithTag
 * flag, and the side of the tagged view the ad goes on.
 */
package com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.single_tag

import kotlinx.serialization.Serializable

/**
 * Where a single-tag ad goes: next to or inside the publisher's view(s) with wrapperTag. Every
 * field accepts JSON null, so readers must null-check before use.
 */
@Serializable
data class WrapperScheme(
    val wrapperTag: String?,
    val getAllWithTag: Boolean?,
    val relativePos: WrapperRelativePosition?,
) {
    /**
     * Decoded by constant name, so JSON values must read exactly BEFORE, AFTER or INSIDE.
     */
    enum class WrapperRelativePosition {
        BEFORE,
        AFTER,
        INSIDE
    }
}
