package com.belmefen.sdk.internal.core;

import android.content.ComponentName;
import android.content.Intent;

import com.belmefen.sdk.interfaces.Logger;

public abstract class IntentClassResolver {
    /**
     * Returns the class named by the intent's explicit component. It returns null when the intent
     * has no component or the class cannot be loaded. A lookup failure is logged, not thrown. i
     * must not be null.
     */
    public static Class resolveClass(Intent i) {
        Class intentClass = null;
        ComponentName componentName = i.getComponent();
        if (componentName != null) {
            String className = componentName.getClassName();
            if (className != null) {
                try {
                    intentClass = Class.forName(className);
                } catch (ClassNotFoundException e) {
                    Logger logger = SdkAccess.getLogger();
                    String tag = "Marigold";
                    logger.e(tag, "Failed to find class \"" + className + "\" while building Intent from In-App Notification interaction.");
                }
            }
        }

        return intentClass;
    }
}
