package com.elvatix.adunion.core.model;

import java.util.List;

/**
 * An ad union position and its waterfall, in the config's order.
 */
public class AdPositionMeta {
    public final String auPosId;
    /**
     * Kept as given, not copied; its order is the waterfall order.
     */
    public final List<AdPosition> adPositionList;

    public AdPositionMeta(String auPosId, List<AdPosition> adPositionList) {
        this.auPosId = auPosId;
        this.adPositionList = adPositionList;
    }
}
