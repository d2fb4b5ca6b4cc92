/*
 * DAO for the registration event table; RegistrationEventDaoImpl is its implementation. Each
 * method is a suspend function, whose last parameter is its continuation.
 */
package com.belmefen.sdk.internal.storage;

import com.belmefen.sdk.internal.event.RegistrationEvent;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface RegistrationEventDao {
    Object saveRegistrationEvents(List<RegistrationEvent> events, Continuation<? super Unit> continuation);

    Object getRegistrationEvents(Continuation<? super List<RegistrationEvent>> continuation);

    Object deleteAllRegistrationEvents(Continuation<? super Unit> continuation);

    /**
     * Reads every stored event and deletes them all in one transaction.
     */
    Object getAll(Continuation<? super List<RegistrationEvent>> continuation);
}
