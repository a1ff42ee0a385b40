/* Stand-in for the ad SDK's status of a placement. */
package com.anythink.core.api;

public class ATAdStatusInfo {
    private final ATAdInfo topAdInfo;

    public ATAdStatusInfo(ATAdInfo topAdInfo) {
        this.topAdInfo = topAdInfo;
    }

    public boolean isReady() {
        return topAdInfo != null;
    }

    public ATAdInfo getATTopAdInfo() {
        return topAdInfo;
    }
}
