/*
 * Turns an ad request into multi-line log text: a header with the request's class name, then one
 * indented line per field. Bundle values are flattened by toMap, and a network with no extras is
 * shown as none.
 */
package com.calletra.sharedcore.os_layer.extensions

import android.content.Context
import com.google.android.gms.ads.AdRequest

/**
 * A readable dump of a request for the logs: content URL, neighbouring URLs, custom targeting and
 * the network extras of each of [adapterClasses]. Ad Manager requests extend AdRequest, so this
 * serves both. [context] is accepted for the callers' convenience and not needed here.
 */
fun AdRequest.asString(context: Context?, adapterClasses: List<Class<*>>): String {
    val lines = mutableListOf<String>()
    lines += "${this::class.java.simpleName}:"
    lines += "  contentUrl: $contentUrl"
    lines += "  neighboringContentUrls: $neighboringContentUrls"
    lines += "  customTargeting: ${customTargeting.toMap()}"
    adapterClasses.forEach { adapterClass ->
        lines += "  networkExtras(${adapterClass.simpleName}): ${getNetworkExtrasBundle(adapterClass)?.toMap() ?: "none"}"
    }
    return lines.joinToString("\n")
}
