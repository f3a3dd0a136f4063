/*
 * Both extensions return the runtime class's simple name, or an empty string when Kotlin reports
 * none.
 */
package com.calletra.sharedcore.domain_layer.internalToolBox.extensions

fun Any.getTypeName(): String = this::class.simpleName ?: ""

fun Any.getTypeSimpleName(): String = this::class.simpleName ?: ""
