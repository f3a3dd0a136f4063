/*
 * Pairs a wrapper tag and a boolean flag with the ad's position relative to that wrapper.
 */
package com.calletra.sharedcore.flutter_single_tag

data class FlutterWrapperData (
    val wrapperTag: String,
    val getAllWithTag: Boolean,
    val relativePos: WrapperRelativePosition,
){
    /**
     * Each helper below compares with one constant, so exactly one returns true for any value.
     */
    enum class WrapperRelativePosition{
        BEFORE,
        AFTER,
        INSIDE;

        fun isInside() : Boolean{
            return this == INSIDE
        }

        fun isBefore() : Boolean{
            return this == BEFORE
        }

        fun isAfter() : Boolean{
            return this == AFTER
        }
    }
}
