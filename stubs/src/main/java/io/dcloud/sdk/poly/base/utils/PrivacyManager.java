/*
 * Stand-in for the uni-app host (not served by any registry): its record of the user's consent
 * to the privacy policy. This host shows no privacy dialog, so the user has not agreed.
 */
package io.dcloud.sdk.poly.base.utils;

public class PrivacyManager {
    private static final PrivacyManager instance = new PrivacyManager();

    public static PrivacyManager getInstance() {
        return instance;
    }

    /** Whether the user agreed to the privacy policy. */
    public boolean d() {
        return false;
    }
}
