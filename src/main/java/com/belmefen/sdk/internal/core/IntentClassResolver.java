package com.belmefen.sdk.internal.core;

import android.content.ComponentName;
import android.content.Intent;

public abstract class IntentClassResolver {
    /**
     * Returns the class named by the intent's explicit component. It returns null when the intent
     * has no component or the class cannot be loaded. A lookup failure is logged, not thrown. intent
     * must not be null.
     */
    public static Class resolveClass(Intent intent) {
        Class intentClass = null;
        ComponentName componentName = intent.getComponent();
        if (componentName != null) {
            String className = componentName.getClassName();
            if (className != null) {
                try {
                    intentClass = Class.forName(className);
                } catch (ClassNotFoundException e) {
                    SdkAccess.getLogger().e("Marigold", "Failed to find class \"" + className + "\" while building Intent from In-App Notification interaction.");
                }
            }
        }

        return intentClass;
    }
}
