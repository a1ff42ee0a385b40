/* Stand-in for the ad SDK's splash dismiss details. */
package com.anythink.splashad.api;

public class ATSplashAdExtraInfo {
}
