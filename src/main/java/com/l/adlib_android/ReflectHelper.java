package com.l.adlib_android;

import java.lang.reflect.Field;

final class ReflectHelper {
    /**
     * Sets a field, private or not, declared by the object's class or a superclass. A field that
     * can't be set is only logged.
     */
    static void setField(Object target, String name, Object value) {
        for (Class cl = target.getClass(); cl != null; cl = cl.getSuperclass()) {
            try {
                Field field = cl.getDeclaredField(name);
                field.setAccessible(true);
                field.set(target, value);
                return;
            } catch (Exception e) {
                // not declared here, so the superclass is tried
            }
        }
        AdUtils.log("field not set: " + name);
    }
}
