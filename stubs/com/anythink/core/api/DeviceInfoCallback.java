/* Stand-in for the ad SDK's device-info callback. */
package com.anythink.core.api;

public interface DeviceInfoCallback {
    void deviceInfo(String deviceInfo);
}
