/*
 * Declares one source of fresh unique id strings for the SDK.
 */
package com.calletra.sharedcore.domain_layer.third_party_libraries

interface UUIDLibrary {
    fun generate(): String
}
