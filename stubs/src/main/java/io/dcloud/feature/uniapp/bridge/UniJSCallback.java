/*
 * Stand-in for the uni-app host (not served by any registry): the callback through which a module
 * method answers the JavaScript call that passed it.
 */
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);
}
