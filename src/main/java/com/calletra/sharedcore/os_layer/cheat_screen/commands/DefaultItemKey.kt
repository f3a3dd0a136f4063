/*
 * Key function that ignores its item and always returns null.
 */
package com.calletra.sharedcore.os_layer.cheat_screen.commands

val DefaultItemKey = { it: Any? -> null }
