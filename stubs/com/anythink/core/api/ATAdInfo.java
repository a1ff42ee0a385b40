/* Stand-in for the ad SDK's description of one filled ad. */
package com.anythink.core.api;

import java.util.HashMap;
import java.util.Map;

public class ATAdInfo {
    private static final double DEFAULT_ECPM = 100.0;
    private static int shownCount;
    private final String placementId;
    private final String showId;
    private final double ecpm;
    private final Map<String, Object> localExtra;

    public ATAdInfo(String placementId, Map<String, Object> localExtra) {
        this.placementId = placementId;
        this.showId = placementId + "-" + (++shownCount);
        this.ecpm = ATSDK.placementEcpm.getOrDefault(placementId, DEFAULT_ECPM);
        this.localExtra = localExtra == null ? new HashMap<>() : new HashMap<>(localExtra);
    }

    public String getNetworkPlacementId() {
        return placementId;
    }

    public String getShowId() {
        return showId;
    }

    public double getEcpm() {
        return ecpm;
    }

    public Double getPublisherRevenue() {
        return ecpm / 1000;
    }

    /**
     * Level, network firm id and header-bidding flag are fixed values here; the SDK reports them
     * from the ad source that filled.
     */
    public int getEcpmLevel() {
        return 1;
    }

    public int getNetworkFirmId() {
        return 0;
    }

    public int isHeaderBiddingAdsource() {
        return 0;
    }

    public Map<String, Object> getLocalExtra() {
        return localExtra;
    }

    public String getRewardUserCustomData() {
        return (String) localExtra.get("user_custom_data");
    }

    @Override
    public String toString() {
        return "ATAdInfo{placement=" + placementId + ", showId=" + showId + ", ecpm=" + ecpm + "}";
    }
}
