package com.l.adlib_android;

import java.lang.reflect.Field;

final class ReflectHelper {
    /**
     * Sets a field, private or not, declared by the object's own class. A field that can't be set
     * is only logged.
     */
    static void setField(Object target, String name, Object value) {
        try {
            // getDeclaredField does not search superclasses, so an inherited field is not found
            // and is only logged.
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (Exception e) {
            AdUtils.log("field not set: " + name);
        }
    }
}
