/*
 * Holds the ordered ad positions of one ad slot and the cursor used to walk them. Subclasses
 * implement loadAd, while loadPosition, advance and failedAll move index and count failures so
 * that a load can fall through to the next position and wrap around. busy is set when an ad loads
 * and cleared when it fails or closes.
 */
package com.elvatix.adunion.strategy.base;

import android.util.Log;

import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.core.model.AdPositionMeta;

import java.util.List;

public abstract class AdStrategy {

    protected AdPositionMeta meta;

    protected int index = 0, failCount = 0, adCount = 0;

    protected List<AdPosition> positions;

    protected boolean busy = false;

    public AdStrategy(AdPositionMeta meta) {
        this.meta = meta;
        // A non-null meta must carry a non-null position list, because its size is read here;
        // adCount stays fixed after construction.
        if (meta != null) {
            positions = this.meta.adPositionList;
            adCount = positions.size();
        }
    }

    abstract protected void loadAd(AdPosition position);

    protected boolean hasPositions() {
        return !(positions == null || positions.isEmpty());
    }

    protected void loadPosition(int index) {
        if (hasPositions()) {
            // index must lie between 0 and adCount minus one; advance keeps it in that range by
            // wrapping.
            AdPosition position = positions.get(index);
            Log.i("strategy", "index className =" + position + ", index =" + index);
            loadAd(position);
        }
    }

    protected void advance() {
        // With adCount 3 and index 2, the increment gives 3, which wraps to 0.
        if (++index >= adCount) {
            index = 0;
        }
        loadPosition(index);
    }

    /**
     * Counts a position that failed: when every position has failed the count starts again and true is returned,
     * else the next position is loaded.
     */
    protected boolean failedAll() {
        if (++failCount >= adCount) {
            failCount = 0;
            return true;
        }
        advance();
        return false;
    }

    public boolean isBusy() {
        return busy;
    }

    protected void release(){
        busy=false;
    }

    protected void acquire(){
        busy=true;
    }

    /**
     * Empty hook that the shown subclasses override to drop their listener and destroy their
     * adapter.
     */
    protected void onReset() {

    }
}
