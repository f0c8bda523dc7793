/*
 * Stand-in for the uni-app host (not served by any registry): the page instance a module belongs
 * to. It gives the module its Context and carries global events back to the JavaScript side,
 * here to whatever listener the host sets.
 */
package io.dcloud.feature.uniapp.common;

import android.content.Context;

import java.util.Map;

public class UniSDKInstance {
    /** Receives each global event that a module fires. */
    public interface GlobalEventListener {
        void onGlobalEvent(String eventName, Map<String, Object> params);
    }

    private final Context context;
    private final GlobalEventListener listener;

    public UniSDKInstance(Context context, GlobalEventListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public Context getContext() {
        return context;
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        listener.onGlobalEvent(eventName, params);
    }
}
