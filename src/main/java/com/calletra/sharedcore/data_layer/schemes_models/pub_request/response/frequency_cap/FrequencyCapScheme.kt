/*
 * Serializable frequency-cap settings: whether capping is on, how many ads one time slot allows,
 * and that slot's size.
 */
package com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.frequency_cap

import kotlinx.serialization.Serializable

@Serializable
data class FrequencyCapScheme(
    val isCapped: Boolean,
    val adAmountPerTimeSlot: Int,
    val timeSlotSize: Long
)
