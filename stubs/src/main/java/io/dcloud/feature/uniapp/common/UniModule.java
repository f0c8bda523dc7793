/*
 * Stand-in for the uni-app host (not served by any registry): the base of a native module. The
 * host sets the instance the module runs in before it calls any of the module's methods.
 */
package io.dcloud.feature.uniapp.common;

public class UniModule {
    public UniSDKInstance mUniSDKInstance;
    /** The same instance under the name older modules use. */
    public UniSDKInstance mWXSDKInstance;
}
