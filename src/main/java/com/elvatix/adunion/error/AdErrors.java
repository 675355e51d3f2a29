package com.elvatix.adunion.error;

/**
 * The SDK's error messages; each family has several names, one body.
 */
public class AdErrors {

    public static String platformNotFound(String platformName) {
        return "Not supported ad platform: " + platformName;
    }

    public static String platformUnsupported(String platformName) {
        return platformNotFound(platformName);
    }

    public static String platformNotSupported(String platformName) {
        return platformNotFound(platformName);
    }

    public static String classNotFound(String className) {
        return "Class not found: " + className + ", please check the ad platform's SDK is added";
    }

    public static String sdkMissing(String className) {
        return classNotFound(className);
    }

    public static String create(String className) {
        return classNotFound(className);
    }

    public static String loadError(String adType, String msg) {
        return adType + " error: " + msg;
    }

    public static String adError(String adType, String msg) {
        return loadError(adType, msg);
    }

    public static String format(String adType, String msg) {
        return loadError(adType, msg);
    }

    public static String create(String adType, String msg) {
        return loadError(adType, msg);
    }

    public static String message(String adType, String msg) {
        return loadError(adType, msg);
    }

    public static String loadErrorWithCode(String adType, int code, String msg) {
        return adType + " error, code " + code + ": " + msg;
    }

    public static String adErrorWithCode(String adType, int code, String msg) {
        return loadErrorWithCode(adType, code, msg);
    }

    public static String formatWithCode(String adType, int code, String msg) {
        return loadErrorWithCode(adType, code, msg);
    }

    public static String create(String adType, int code, String msg) {
        return loadErrorWithCode(adType, code, msg);
    }

    public static String message(String adType, int code, String msg) {
        return loadErrorWithCode(adType, code, msg);
    }

    public static String coolingTimeError(long coolingTime) {
        return "In cooling time of " + coolingTime + "s, try again later";
    }
}
