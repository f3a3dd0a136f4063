/*
 * Tracks start-up progress; both data-fetch outcomes and both CMP steps come before INITIALIZED.
 */
package com.calletra.sharedcore.domain_layer.initialization_state

/**
 * Where start-up is, one state for each step the initialization events report.
 */
enum class SDKInitState {
    NOT_INITIALIZED,
    STARTED_INITIALIZATION,
    DATA_FETCH_STARTED,
    DATA_FETCH_SUCCESS,
    DATA_FETCH_FAILED,
    CMP_STARTED,
    CMP_FINISHED,
    INITIALIZED
}
