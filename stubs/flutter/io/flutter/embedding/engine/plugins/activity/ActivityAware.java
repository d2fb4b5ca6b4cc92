// Stand-in for the Flutter host's ActivityAware, written for this project.
package io.flutter.embedding.engine.plugins.activity;

/**
 * A plugin that the host tells about the Activity it runs in, across configuration changes.
 */
public interface ActivityAware {
    void onAttachedToActivity(ActivityPluginBinding binding);

    void onDetachedFromActivityForConfigChanges();

    void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);

    void onDetachedFromActivity();
}
