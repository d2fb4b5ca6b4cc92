/*
 * Reads every stored registration event, then clears the table and returns the rows read first.
 */
package com.belmefen.sdk.internal.storage

import com.belmefen.sdk.internal.event.RegistrationEvent

internal suspend fun RegistrationEventDao.drainRegistrationEvents() : List<RegistrationEvent> {
    val registrationEvents = getRegistrationEvents()
    deleteAllRegistrationEvents()
    return registrationEvents
}
