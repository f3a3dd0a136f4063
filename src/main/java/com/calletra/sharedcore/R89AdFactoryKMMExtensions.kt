/*
 * Adds an initialize extension to R89AdFactoryCommon that delegates to
 * R89AdFactoryAndroidInternal.initialize().
 */
package com.calletra.sharedcore

fun R89AdFactoryCommon.initialize()
{
    R89AdFactoryAndroidInternal.initialize()
}
