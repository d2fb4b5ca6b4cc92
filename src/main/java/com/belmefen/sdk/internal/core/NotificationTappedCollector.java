/*
 * Collects notification-tap events from a flow and records the tapped notification in the settings
 * store. Each emitted value is a Pair whose second element is the notification Bundle. Unlike the
 * action-tap path, every tap writes to the store, and the button value is left untouched.
 */
package com.belmefen.sdk.internal.core;

import android.os.Bundle;

import com.belmefen.sdk.NotificationBundle;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

public final class NotificationTappedCollector implements FlowCollector {
    public final NotificationSettingsManager store;

    public NotificationTappedCollector(NotificationSettingsManager store) {
        this.store = store;
    }

    public Unit onNotificationTapped(Pair value) {
        // The first Pair element is never read, and a non-Bundle second element throws
        // ClassCastException.
        Bundle bundle = (Bundle)value.component2();
        NotificationBundle notification = new NotificationBundle(bundle);
        this.store.getNotificationId().set(notification.getNotificationId());
        String category = notification.getCategory();
        // With category "promo" this stores "promo&notification_tapped". A null category stores
        // plain "notification_tapped".
        this.store.getNotificationAction().set(category != null ? category + "&notification_tapped" : "notification_tapped");
        this.store.getNotificationCategory().set(notification.getCategory());
        // Stores the notification's deep link, where the action path stores the action's link
        // instead.
        this.store.getNotificationLink().set(notification.getDeepLink());
        return Unit.INSTANCE;
    }

    @Override
    public Object emit(Object value, Continuation completion) {
        // Casts any emitted value to Pair and never suspends.
        return this.onNotificationTapped((Pair)value);
    }
}
