/*
 * Supplies random version 4 UUIDs as strings in the standard 36-character hyphenated form.
 */
package com.calletra.sharedcore.os_layer.third_party_libraries

import com.calletra.sharedcore.domain_layer.third_party_libraries.UUIDLibrary
import java.util.UUID

internal class UUIDLibraryAndroidImpl : UUIDLibrary {
    override fun generate(): String {
        return UUID.randomUUID().toString()
    }
}
