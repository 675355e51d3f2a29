/*
 * Prefixes a relative path with the fixed base URL, which already ends in a slash.
 */
package com.elvatix.adunion.core.config;

final class ApiUrls {
    private static final String BASE_URL = "https://adunion.example/";

    static String build(String relativePath) {
        return BASE_URL + relativePath;
    }
}
