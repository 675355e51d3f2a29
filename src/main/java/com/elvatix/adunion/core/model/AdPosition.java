package com.elvatix.adunion.core.model;

/**
 * One network's slot in an ad union position's waterfall.
 */
public class AdPosition {
    /**
     * Channel name: "1" GDT, "3" Mintegral, "5" Toutiao. With positionId it keys the adapter
     * caches and the stats.
     */
    public final String platformName;
    public final String positionId;
    /**
     * The ad union position whose waterfall holds this slot.
     */
    public final String auPosId;
    public final String placementId;
    /** Seconds a network slot rests after a load before it is asked again. */
    public final long coolingTime;

    public AdPosition(String platformName, String positionId, String auPosId, String placementId, long coolingTime) {
        this.platformName = platformName;
        this.positionId = positionId;
        this.auPosId = auPosId;
        this.placementId = placementId;
        this.coolingTime = coolingTime;
    }

    @Override
    public String toString() {
        return "AdPosition{platform=" + platformName + ", positionId=" + positionId + ", auPosId=" + auPosId
                + ", placementId=" + placementId + ", coolingTime=" + coolingTime + "}";
    }
}
