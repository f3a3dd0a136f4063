/*
 * Schedules and cancels one deferred WorkManager job that reports a stored session once the device
 * has a network connection. schedule enqueues the job under a fixed unique name, and cancel
 * removes it by the same string used as a tag. When the job runs, the worker builds its own
 * dependency provider, gets a SessionTracker from it and asks it to report the restored session if
 * it has ended. The tracker's callbacks decide the job's outcome: success after a report, a retry
 * while stored session info remains, and success otherwise.
 */
package com.calletra.sharedcore.os_layer.analytics

import android.app.Application
import android.content.Context
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.google.common.util.concurrent.ListenableFuture
import com.calletra.sharedcore.R89SDKCommon
import com.calletra.sharedcore.domain_layer.analytics.session_id.ISessionBackgroundTask
import com.calletra.sharedcore.domain_layer.analytics.session_id.SessionTracker
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.os_layer.DependencyProviderAndroidImpl
import java.util.concurrent.TimeUnit
import PriraVex.sharedCore.BuildConfig

class SessionBackgroundTaskAndroidImpl(private val context:Context):ISessionBackgroundTask {
    companion object {
        private const val API_KEY = "API_KEY"
        /**
         * Starting delay for exponential backoff, so successive retries wait about 15, then 30,
         * then 60 minutes.
         */
        private const val BACK_OFF_DELAY_IN_MINUTES = 15L
        /**
         * Used as both the unique work name and the tag, so cancel reaches whatever schedule
         * enqueued.
         */
        private const val BG_TASK_TAG = "R89SessionWorker"
    }

    override fun schedule(initialDelayInMillis: Long, apiKey: String) {
        val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
        val data = Data.Builder().putString(API_KEY, apiKey).build()
        val workRequest =
            OneTimeWorkRequest.Builder(SessionBackgroundWorker::class.java)
                .setInitialDelay(initialDelayInMillis, TimeUnit.MILLISECONDS)
                .setInputData(data)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, BACK_OFF_DELAY_IN_MINUTES, TimeUnit.MINUTES)
                .addTag(BG_TASK_TAG)
                .setConstraints(constraints)
                .build()
        // REPLACE drops any pending request with this name and restarts the delay; two calls with
        // 60000 then 5000 leave only the second, which runs after 5 seconds.
        WorkManager.getInstance(context).enqueueUniqueWork(
            BG_TASK_TAG,
            ExistingWorkPolicy.REPLACE,
            workRequest
        )
        R89LogUtil.v(ISessionBackgroundTask.TAG, "Start task initialDelayInMillis=$initialDelayInMillis id=${workRequest.id}")

    }

    override fun cancel() {
        WorkManager.getInstance(context).cancelAllWorkByTag(BG_TASK_TAG)
        R89LogUtil.v(ISessionBackgroundTask.TAG, "Stop task")
    }

    /**
     * applicationContext is cast to Application, so the worker fails if the context is not the
     * app's Application instance.
     */
    class SessionBackgroundWorker(appContext: Context,params: WorkerParameters) : ListenableWorker(appContext, params) {
        override fun startWork(): ListenableFuture<Result> {
            R89LogUtil.v(ISessionBackgroundTask.TAG, "Start work")
            val dependencyProviderAndroidImpl =
                DependencyProviderAndroidImpl(applicationContext as Application, BuildConfig.API_VERSION_STRING)
            val sessionTracker = dependencyProviderAndroidImpl.provideSessionTracker()
            // If the input data has no key, the SDK-wide key is used instead.
            val apiKey = inputData.getString(API_KEY) ?: R89SDKCommon.sdkApiKey
            // The future completes only when one of the tracker callbacks sets the completer;
            // until then WorkManager treats the work as still running.
            return CallbackToFutureAdapter.getFuture { resultCompleter ->
                sessionTracker.reportRestoredSessionIfEnded(apiKey, onSuccess = {
                    val data = Data.Builder().putString("RESULT", "Successfully reported stored session info.").build()
                    resultCompleter.set(Result.success(data))
                    R89LogUtil.v(ISessionBackgroundTask.TAG, "Successfully reported stored session info.")
                }, onFailure = { reason ->
                    val data = Data.Builder()
                    if (sessionTracker.isStoredSessionInfoAvailable()) {
                        // Stored info still existing means the report did not go through, so
                        // WorkManager reruns the job with the backoff above.
                        data.putString("RESULT", "Retrying task: $reason")
                        R89LogUtil.e(ISessionBackgroundTask.TAG, "Retrying task: $reason")
                        resultCompleter.set(Result.retry()) // Request a retry
                    } else {
                        // With nothing stored, retrying could not help, so the chain ends with
                        // success.
                        data.putString("RESULT", "No retry needed: $reason")
                        R89LogUtil.e(ISessionBackgroundTask.TAG, "No retry needed: $reason")
                        resultCompleter.set(Result.success(data.build())) // No retry needed
                    }
                })
            }
        }
    }
}
