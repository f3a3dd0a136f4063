// Stand-in for the consentmanager SDK's CmpError (kinds of failure reported to OnErrorCallback).
package net.consentmanager.sdk.common

enum class CmpError {
    NetworkError,
    TimeoutError,
    ConsentReadWriteError,
}
