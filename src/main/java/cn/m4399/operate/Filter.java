package cn.m4399.operate;

/**
 * Accepts the items a caller keeps.
 */
public interface Filter<T> {
    /**
     * Returns true for an item to keep and false for one to drop.
     */
    boolean accept(T item);
}
