// Stand-in for the Flutter host's MethodCall, written for this project.
package io.flutter.plugin.common;

import androidx.annotation.Nullable;
import java.util.Map;

/**
 * One call on a channel: the method name and its arguments, which may be null, a single value, or a
 * map read by key.
 */
public class MethodCall {
    public final String method;
    private final Object arguments;

    public MethodCall(String method, @Nullable Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /**
     * The arguments as the type the caller expects.
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T arguments() {
        return (T) arguments;
    }

    /**
     * The value under key when the arguments are a map; null when there are no arguments.
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T argument(String key) {
        if (arguments == null) {
            return null;
        }
        return (T) ((Map<?, ?>) arguments).get(key);
    }
}
