package com.calletra.sharedcore.domain_layer.localization

import kotlinx.serialization.Serializable

/**
 * Holds a set of string values that can be retrieved based on a provided predicate.
 * If no value is available for a given predicate (e.g., locale / region), a default is provided.
 *
 * @property localizedStrings A map of strings.
 */
@Serializable
data class LocalizedString(
    private val localizedStrings: Map<String, String>
) {
    // Get default text provided in localized string set, defaulting to empty string.
    private val default: String
        get() = localizedStrings["default"] ?: ""

    /**
     * Get string value as determined by predicate.
     *
     * @param predicate A predicate that can be identified in set of localized strings.
     */
    fun getText(predicate: (String) -> Boolean): String {
        // When several keys match, the first in the map's iteration order wins; the "default" key
        // itself can match.
        val foundKey = localizedStrings.keys.firstOrNull { predicate(it) }

        return when {
            // No match falls back to the "default" entry, or an empty string if that key is
            // absent.
            null == foundKey -> default
            else -> localizedStrings[foundKey] ?: default
        }
    }
}
