package com.calletra.sharedcore.domain_layer.initialization_state

/**
 * Every method is a no-op, so subclasses override only the events they need instead of
 * implementing the whole interface.
 */
abstract class InitializationEvents : IInitializationEvents {
    override fun startedInitialization() {
        // This method is intentionally left empty for override
    }

    override fun startedDataFetch() {
        // This method is intentionally left empty for override
    }

    override fun dataFetchSuccess() {
        // This method is intentionally left empty for override
    }

    override fun dataFetchFailed() {
        // This method is intentionally left empty for override
    }

    override fun startedCMP() {
        // This method is intentionally left empty for override
    }

    override fun cmpFinished() {
        // This method is intentionally left empty for override
    }

    override fun initializationFinished() {
        // This method is intentionally left empty for override
    }
}
