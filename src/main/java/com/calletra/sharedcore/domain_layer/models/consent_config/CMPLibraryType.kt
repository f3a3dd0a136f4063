/*
 * Enumerates the two consent library choices that a CMPData record can name.
 */
package com.calletra.sharedcore.domain_layer.models.consent_config

enum class CMPLibraryType {
    CONSENT_MANAGER_DOT_NET,
    UMP
}
