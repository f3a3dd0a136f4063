/*
 * Compile-time string constants giving the Prebid server account ID, API version and SDK version.
 */
package PriraVex.sharedCore

// List of common constants
object BuildConfig
{
    const val PREBID_SERVER_ACCOUNT_ID: String = "YOUR_PREBID_SERVER_ACCOUNT_ID"
    const val API_VERSION_STRING: String = "2"
    const val R89_SDK_VERSION: String = "0.0.7"
}
