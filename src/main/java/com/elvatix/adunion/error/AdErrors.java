/*
 * Builds the SDK's error strings; each method only concatenates its arguments and keeps no state.
 */
package com.elvatix.adunion.error;

/**
 * The SDK's error messages.
 */
public class AdErrors {

    public static String platformNotFound(String platformName) {
        return "Not supported ad platform: " + platformName;
    }

    public static String classNotFound(String className) {
        return "Class not found: " + className + ", please check the ad platform's SDK is added";
    }

    public static String format(String adType, String msg) {
        return adType + " error: " + msg;
    }

    public static String formatWithCode(String adType, int code, String msg) {
        return adType + " error, code " + code + ": " + msg;
    }

    /**
     * Takes seconds, the same unit as AdPosition.coolingTime: 30 gives "In cooling time of 30s,
     * try again later".
     */
    public static String coolingTimeError(long coolingTime) {
        return "In cooling time of " + coolingTime + "s, try again later";
    }
}
