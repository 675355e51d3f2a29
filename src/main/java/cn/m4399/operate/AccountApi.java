package cn.m4399.operate;

/**
 * The gateway's account service: whether the key the calls carry is a game's.
 */
interface AccountApi {
    /**
     * A method with no arguments sends an empty form through the gateway proxy.
     */
    String query();
}
