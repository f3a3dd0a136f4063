/*
 * Serializable frequency-cap settings: a capped flag, an ad count per time slot, and the slot
 * size.
 */
package com.calletra.sharedcore.domain_layer.models.frequency_cap

import kotlinx.serialization.Serializable

@Serializable
data class FrequencyCapData(
    val isCapped: Boolean,
    val adAmountPerTimeSlot: Int,
    val timeSlotSize: Long,
)
