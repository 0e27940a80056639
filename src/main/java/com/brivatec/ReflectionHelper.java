package com.brivatec;

import java.lang.reflect.Field;

final class ReflectionHelper {
    /**
     * Sets a field declared by the object's class, private or not; false when it cannot be set.
     */
    static boolean setFieldValue(Object obj, String name, Object value) {
        try {
            Field field = obj.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(obj, value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
