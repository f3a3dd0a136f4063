/*
 * Holds a reassignable String, empty by default, shared by reference.
 */
package com.calletra.sharedcore.domain_layer.internalToolBox.custom_types

class MutableString(var value: String = "")
