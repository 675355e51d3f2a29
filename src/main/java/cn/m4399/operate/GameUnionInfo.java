package cn.m4399.operate;

/**
 * The game union the pay config names.
 */
public class GameUnionInfo {
    /**
     * Set only at construction, so the object never changes.
     */
    public final String unionId;

    public GameUnionInfo(String unionId) {
        this.unionId = unionId;
    }
}
