/*
 * DAO for the custom event table; CustomEventDaoImpl is its implementation. Each method is a
 * suspend function, whose last parameter is its continuation.
 */
package com.belmefen.sdk.internal.storage;

import com.belmefen.sdk.internal.event.CustomEvent;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface CustomEventDao {
    Object insertCustomEvents(List<CustomEvent> events, Continuation<? super Unit> continuation);

    Object getCustomEvents(Continuation<? super List<CustomEvent>> continuation);

    Object deleteAllCustomEvents(Continuation<? super Unit> continuation);

    /**
     * Reads every stored event and deletes them all in one transaction.
     */
    Object getAll(Continuation<? super List<CustomEvent>> continuation);
}
