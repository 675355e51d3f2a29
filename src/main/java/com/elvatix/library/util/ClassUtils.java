package com.elvatix.library.util;

/**
 * Tells whether an ad network's SDK is in the app; every check is by class name.
 */
public class ClassUtils {

    public static boolean isClassMissing(String className) {
        try {
            // With initialize false, no static initializer runs. LinkageError counts as missing,
            // so an SDK whose classes cannot link is treated as absent.
            Class.forName(className, false, ClassUtils.class.getClassLoader());
            return false;
        } catch (ClassNotFoundException | LinkageError e) {
            return true;
        }
    }
}
