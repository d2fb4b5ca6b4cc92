/*
 * Empties the session event table and returns the events that were stored before the delete ran.
 */
package com.belmefen.sdk.internal.storage

import com.belmefen.sdk.internal.event.SessionEvent

internal suspend fun SessionEventDao.drainSessionEvents() : List<SessionEvent> {
    // get a snapshot of the stored events
    val toDrain = getSessionEvents()
    // then delete everything
    deleteAllSessionEvents()
    // then return the list
    return toDrain
}
