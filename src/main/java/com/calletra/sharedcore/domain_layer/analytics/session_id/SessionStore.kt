/*
 * Persists one Session under four fixed keys in key-value storage and rebuilds it later, so each
 * store overwrites the previous one. Dates are saved as epoch milliseconds with -1 marking
 * absence; restore turns them back into dates through the date factory and can clear the keys
 * afterward.
 */
package com.calletra.sharedcore.domain_layer.analytics.session_id

import com.calletra.sharedcore.domain_layer.internalToolBox.date_time.R89DateFactory
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.third_party_libraries.ISimpleDataSave

class SessionStore(
  private val simpleDataSave: ISimpleDataSave,
  private val dateFactory: R89DateFactory,
) {

  private companion object {
    const val TAG = "SessionStore"

    const val PREF_KEY_ID = "PREF_KEY_ID"
    const val PREF_KEY_EXP_IN_SEC = "PREF_KEY_EXP_IN_SEC"
    const val PREF_KEY_START_DATE = "PREF_KEY_START_DATE"
    const val PREF_KEY_END_DATE = "PREF_KEY_END_DATE"
  }

  fun store(session: Session) {
    simpleDataSave.edit().apply {
      putString(PREF_KEY_ID, session.id)
      // A null start date is written as -1, which restore reads back as null; the end date below
      // works the same way.
      putLong(PREF_KEY_START_DATE, session.startDate?.toEpochMilliseconds() ?: -1)
      putLong(PREF_KEY_END_DATE, session.endDate?.toEpochMilliseconds() ?: -1)
      putInt(PREF_KEY_EXP_IN_SEC, session.expiresInSeconds)
      apply()
    }

    R89LogUtil.v(TAG, "Stored $session")
  }

  fun restore(remove: Boolean = false): Session? {
    val startDate = simpleDataSave.getLong(PREF_KEY_START_DATE, -1)
      .let { if (it == -1L) null else dateFactory.fromEpochMilliseconds(it) }
    val endDate = simpleDataSave.getLong(PREF_KEY_END_DATE, -1)
      .let { if (it == -1L) null else dateFactory.fromEpochMilliseconds(it) }
    val id: String? = simpleDataSave.getString(PREF_KEY_ID, null)

    // Without a stored id there is no session, which is also the result before any store call.
    if (id == null) return null

    val session = Session(
      id,
      simpleDataSave.getInt(PREF_KEY_EXP_IN_SEC, 0),
      startDate,
      endDate
    )

    // Removal clears all four keys, but the session built above is still returned.
    if (remove) {
      simpleDataSave.edit().run {
        remove(PREF_KEY_ID)
        remove(PREF_KEY_START_DATE)
        remove(PREF_KEY_END_DATE)
        remove(PREF_KEY_EXP_IN_SEC)
        apply()
      }
    }

    R89LogUtil.v(TAG, "Restored $session")

    return session
  }
}
