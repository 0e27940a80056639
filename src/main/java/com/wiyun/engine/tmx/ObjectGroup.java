/*
 * Exposes a group's properties, per-object properties, name and offsets, all through native
 * methods on an instance built from an integer pointer.
 */
package com.wiyun.engine.tmx;

public class ObjectGroup {

    int mPointer;

    ObjectGroup(int pointer) {
        mPointer = pointer;

        // Runs only after mPointer is assigned, so the native call sees the stored pointer.
        nativeFindPoninter();
    }

    private native void nativeFindPoninter(); 
	
	public native String getProperty(String propertyName);
	
	public native String getObjectProperty(String objectName, String propertyName);
	
	public native String getGroupName();
	
	public native void setOffsetX(float offsetX);
	
	public native void setOffsetY(float offsetY);
	
	public native float getOffsetX();
	
	public native float getOffsetY();
	
}
