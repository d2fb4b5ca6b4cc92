/*
 * Flow collector that passes each emitted String to the presenter's suspending showMessage.
 */
package com.belmefen.sdk.internal.core;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.FlowCollector;

public final class StringFlowCollector implements FlowCollector {
    public final InAppNotificationPresenter delegate;

    public StringFlowCollector(InAppNotificationPresenter delegate) {
        this.delegate = delegate;
    }

    @Override
    public Object emit(Object value, Continuation completion) {
        String place = (String) value;
        Object result = this.delegate.showMessage(place, completion);
        // If showMessage suspends, the suspension marker is returned so the coroutine resumes
        // later. Otherwise the call's result is discarded and Unit is returned.
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }
}
