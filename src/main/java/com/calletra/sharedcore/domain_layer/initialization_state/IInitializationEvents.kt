/*
 * Declares listener hooks for each initialization stage, including separate data fetch success and
 * failure.
 */
package com.calletra.sharedcore.domain_layer.initialization_state

interface IInitializationEvents {

    fun startedInitialization()

    fun startedDataFetch()

    fun dataFetchSuccess()

    fun dataFetchFailed()

    fun startedCMP()

    fun cmpFinished()

    fun initializationFinished()

}
