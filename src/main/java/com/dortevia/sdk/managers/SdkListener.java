package com.dortevia.sdk.managers;

/**
 * What the SDK hears from the device and the app: a shake, and an activity coming to the front.
 */
public interface SdkListener {
    void onShake();

    void onResume();
}
