package cn.m4399.operate;

/**
 * The gateway's config service: the game's config section of the given name.
 */
interface ConfigApi {
    /**
     * Returns the named section's content as text, for the caller to parse.
     */
    String load(String section);
}
