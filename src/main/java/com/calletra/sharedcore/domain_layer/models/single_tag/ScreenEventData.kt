package com.calletra.sharedcore.domain_layer.models.single_tag

import kotlinx.serialization.Serializable

@Serializable
data class ScreenEventData(
    val to: String?,
    val buttonTag: String?
) {
    val isTransitionEvent get() = to != null
    /**
     * False whenever to is null, regardless of toName.
     */
    fun isTransitionTo(toName: String) = isTransitionEvent && to == toName

    /**
     * Independent of isTransitionEvent; both are true when to and buttonTag are set.
     */
    val isButtonEvent get() = buttonTag != null
}
