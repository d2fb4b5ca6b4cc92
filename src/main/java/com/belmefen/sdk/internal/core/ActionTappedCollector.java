/*
 * Collects action-tap events from a flow and records the tapped notification's details in the
 * settings store. Each emitted value is a Triple whose second element is the notification Bundle
 * and whose third is the ActionTapped. Only foreground actions write to the store, and other
 * actions leave it unchanged.
 */
package com.belmefen.sdk.internal.core;

import android.os.Bundle;

import com.belmefen.sdk.NotificationBundle;
import com.belmefen.sdk.enums.NotificationActionState;
import com.belmefen.sdk.model.ActionTapped;

import kotlin.Triple;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

public final class ActionTappedCollector implements FlowCollector {
    public final NotificationSettingsManager store;

    public ActionTappedCollector(NotificationSettingsManager store) {
        this.store = store;
    }

    /**
     * The first Triple element is never read. A value that is not a Bundle or ActionTapped in
     * those positions throws ClassCastException.
     */
    public Unit onActionTapped(Triple value) {
        Bundle bundle = (Bundle)value.component2();
        ActionTapped action = (ActionTapped)value.component3();
        if (action.getActionState() == NotificationActionState.ACTION_STATE_FOREGROUND) {
            NotificationBundle notification = new NotificationBundle(bundle);
            this.store.getNotificationId().set(notification.getNotificationId());
            // Category "promo" and title "Open" store "promo&Open". A null category gives
            // "null&Open" through string concatenation.
            this.store.getNotificationAction().set(action.getCategory() + "&" + action.getTitle());
            this.store.getNotificationCategory().set(action.getCategory());
            this.store.getNotificationButton().set(action.getTitle());
            this.store.getNotificationLink().set(notification.getActionLink(action));
        }

        return Unit.INSTANCE;
    }

    @Override
    public Object emit(Object value, Continuation completion) {
        // Casts any emitted value to Triple and handles it without suspending.
        return this.onActionTapped((Triple)value);
    }
}
