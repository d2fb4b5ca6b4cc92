/*
 * DAO for the session event table; SessionEventDaoImpl is its implementation. Each method is a
 * suspend function, whose last parameter is its continuation.
 */
package com.belmefen.sdk.internal.storage;

import com.belmefen.sdk.internal.event.SessionEvent;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface SessionEventDao {
    Object insertSessionEvents(List<SessionEvent> events, Continuation<? super Unit> continuation);

    Object getSessionEvents(Continuation<? super List<SessionEvent>> continuation);

    Object deleteAllSessionEvents(Continuation<? super Unit> continuation);

    /**
     * Reads every stored event and deletes them all in one transaction.
     */
    Object getAll(Continuation<? super List<SessionEvent>> continuation);
}
