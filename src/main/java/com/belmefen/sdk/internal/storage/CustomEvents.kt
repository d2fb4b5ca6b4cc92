/*
 * Empties the custom event table and returns the events that were stored before the delete ran.
 */
package com.belmefen.sdk.internal.storage

import com.belmefen.sdk.internal.event.CustomEvent

internal suspend fun CustomEventDao.drainCustomEvents() : List<CustomEvent> {
    // get a snapshot of the stored events
    val toDrain = getCustomEvents()
    // then delete everything
    deleteAllCustomEvents()
    // then return the list
    return toDrain
}
