/*
 * Declares the SDK's calls into the Amazon APS library, starting with initialization by app key.
 */
package com.calletra.sharedcore.domain_layer.third_party_libraries

interface AmazonAPSLibrary {
    fun initializeAmazonAPS(appKey: String)
    fun setAmazonImpressionCount(count: Int)
    fun setSessionDuration(inSeconds: Int)
    fun setContentURl(url: String)
}
