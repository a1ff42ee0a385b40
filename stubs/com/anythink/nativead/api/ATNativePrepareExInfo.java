/* Stand-in for the ad SDK's native prepare options. */
package com.anythink.nativead.api;

public class ATNativePrepareExInfo {
}
