/*
 * Lists the library types a CMPScheme's cmpLibrary field can hold.
 */
package com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.consent_config

enum class SchemeCMPLibraryType {
    /**
     * Decoded by constant name, so only DEFAULT or UMP match.
     */
    DEFAULT, UMP
}
