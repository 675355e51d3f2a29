package cn.m4399.operate;

import java.lang.reflect.Constructor;

/**
 * Reflection helpers.
 */
public class ReflectUtils {

    /**
     * A new instance through the no-argument constructor, private ones included; null on failure.
     */
    public static <T> T newInstance(Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            // Without this, private constructors could not be called.
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            // Any failure, including no no-argument constructor or one that throws, is logged and
            // gives null.
            Logger.errorWithThrowable(e, "cannot instantiate %s", type);
            return null;
        }
    }
}
