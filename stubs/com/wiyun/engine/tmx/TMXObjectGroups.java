package com.wiyun.engine.tmx;

import java.util.Map;

/**
 * Stand-in for the engine's map loader: it loads the native stand-in (tmxengine.c, built by the pom into
 * target/native) and makes an ObjectGroup for each group it registers, as the engine does for a TMX map's
 * object groups.
 */
public final class TMXObjectGroups {

    static {
        System.loadLibrary("tmxengine");
    }

    private TMXObjectGroups() {
    }

    /**
     * Registers a group and returns an ObjectGroup bound to its handle.
     *
     * @param name the group's name
     * @param properties the group's properties
     * @param objects the group's objects by name, each with its properties
     */
    public static ObjectGroup create(String name, Map<String, String> properties, Map<String, Map<String, String>> objects) {
        int handle = nativeCreateGroup(name);
        properties.forEach((key, value) -> nativeAddProperty(handle, key, value));
        objects.forEach((object, props) -> props.forEach((key, value) -> nativeAddObjectProperty(handle, object, key, value)));
        return new ObjectGroup(handle);
    }

    private static native int nativeCreateGroup(String name);

    private static native void nativeAddProperty(int handle, String key, String value);

    private static native void nativeAddObjectProperty(int handle, String object, String key, String value);
}
