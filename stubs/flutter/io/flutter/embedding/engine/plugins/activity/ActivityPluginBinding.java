// Stand-in for the Flutter host's ActivityPluginBinding, written for this project.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

/**
 * What the host gives an ActivityAware plugin: here only the Activity.
 */
public class ActivityPluginBinding {
    private final Activity activity;

    public ActivityPluginBinding(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
