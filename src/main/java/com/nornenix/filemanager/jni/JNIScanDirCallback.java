/*
 * Receives directory scan events from the native code that ScanTool registers it with through
 * create.
 */
package com.nornenix.filemanager.jni;

public interface JNIScanDirCallback {
    public void onScanStart();
    public void onFind(String fullPath,
                       String fileName,
                       String sortName,
                       int fileType,
                       long lastModified,
                       long fileSize);
    public void onScanEnd();

}
