/*
 * Wraps native directory scanning in the UiControl library. The static block loads the library
 * before any native method can run, and the constructor registers the callback with native code,
 * so every instance is ready to scan once built.
 */
package com.nornenix.filemanager.jni;

import com.tencent.tinker.lib.library.TinkerLoadLibrary;
import com.nornenix.app.AppGlobals;

public class ScanTool {

    static {
        try {
            TinkerLoadLibrary.loadArmLibrary(AppGlobals.getContext(), "UiControl");
        } catch (Throwable e) {
            // If the Tinker load throws anything, the standard library path is tried instead; a
            // failure there escapes the static initializer.
            System.loadLibrary("UiControl");
            e.printStackTrace();
        }
    }

    public ScanTool(JNIScanDirCallback callback){
        create(callback);
    }

    // 扫描给定的目录
    public native void scanPath(String[] pathElement);
    // 测试接口
    public native String test(String pwd);
    // 目录路径转化为数组
    public native String[] getPathArray(String pathString);
    // 创建监听回调函数
    private native void create(JNIScanDirCallback callback);

}
