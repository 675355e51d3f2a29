/*
 * Plain non-null test: true for any non-null reference.
 */
package com.elvatix.library.util;

public class ObjectUtils {

    public static boolean isNotNull(Object object) {
        return object != null;
    }
}
