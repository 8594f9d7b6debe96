package com.nornenix.filemanager.jni;

/**
 * Registered with native code by the ScanTool constructor.
 */
public interface JNIScanDirCallback {
    public void onScanStart();
    public void onFind(String fullPath,
                       String parentDir,
                       String fileName,
                       int fileType,
                       long fileSize,
                       long lastModified);
    public void onScanEnd();

}
