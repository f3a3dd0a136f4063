/*
 * Wraps one nullable payload of any type so kotlinx.serialization can encode or decode it; a null
 * payload is allowed.
 */
package com.calletra.sharedcore.data_layer.schemes_models

import kotlinx.serialization.Serializable

@Serializable
data class GeneralDataScheme<T>(
    val data: T?,
)
