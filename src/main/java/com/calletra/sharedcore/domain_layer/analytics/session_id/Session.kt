package com.calletra.sharedcore.domain_layer.analytics.session_id

import com.calletra.sharedcore.domain_layer.internalToolBox.date_time.R89Date

/**
 * Represents a user session used for analytics and event tracking.
 *
 * A Session contains a unique identifier, an expiration duration,
 * and optional timestamps indicating when the session started and ended.
 *
 * @property id Unique session identifier.
 * @property expiresInSeconds Duration (in seconds) after which the session is considered expired when idle.
 * @property startDate Date when the session started; null if the session hasn't started yet.
 * @property endDate Date when the session ended; null if the session is still active.
 */
data class Session(
    val id: String = "",
    val expiresInSeconds: Int = 0,
    val startDate: R89Date? = null,
    val endDate: R89Date? = null
) {

    /**
     * Returns a new copy and leaves this Session unchanged, as do end and resume.
     */
    fun start(withDate: R89Date): Session {
        return copy(startDate = withDate)
    }

    /**
     * endDate starts the expiry window in isEnded. With expiresInSeconds 1800, isEnded becomes
     * true only once comparedToDate is more than 1,800,000 ms past this date. At exactly 1,800,000
     * ms it is still false.
     */
    fun end(withDate: R89Date): Session {
        return copy(endDate = withDate)
    }

    /**
     * Resumes the session by clearing the endDate, allowing the session to continue.
     */
    fun resume(): Session {
        // startDate is kept, so isEnded stays false until end is called again.
        return copy(endDate = null)
    }

    /**
     * Determines whether the session has expired based on the elapsed time since it ended.
     *
     * A session is considered expired when the time elapsed since [endDate]
     * exceeds the duration specified by [expiresInSeconds].
     *
     * Expiration should be checked using time-based logic,
     * not solely based on whether [endDate] is non-null.
     *
     * Rules:
     * - If [endDate] is null, the session is still active.
     * - If [startDate] is null, the session has not been started.
     * - If elapsed time since [endDate] exceeds [expiresInSeconds], the session is expired.
     * - If the current time is before [endDate], the session is considered ended.
     *
     * @param comparedToDate the current date to compare against [endDate]
     * @return `true` if the session has ended and exceeded its expiration window, otherwise `false`
     */
    fun isEnded(comparedToDate: R89Date): Boolean {
        // Session can only expire if both start and end are present.
        if (endDate == null || startDate == null) {
            // A session that was never started, or is still running, never counts as ended.
            return false
        }

        // Milliseconds since session ended.
        val differenceInMillis = comparedToDate.toEpochMilliseconds() - endDate.toEpochMilliseconds()

        // Current time is before the end date.
        if (differenceInMillis < 0) return true

        // Convert expiration duration to milliseconds.
        val expiresInMillis = expiresInSeconds * 1_000

        // Session expired if elapsed time exceeds allowed duration.
        return differenceInMillis > expiresInMillis
    }
}
