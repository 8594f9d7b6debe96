/*
 * Finds the current process name and whether it is the app's main process. getProcessName first
 * returns the static cached value. It then searches ActivityManager's running processes for this
 * pid. As a last step it reads /proc/<pid>/cmdline, and stores that result too.
 */
package app.net.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class ProcessUtils {
    private static String processName;


    private static String readCmdline() {
        String processName = null;
        BufferedReader reader = null;
        try{
            reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + android.os.Process.myPid() + "/cmdline"), "iso-8859-1"));
            int c;
            StringBuilder processNameL = new StringBuilder();
            // read returns -1 at end of file and 0 at the NUL after the first argument, so only
            // the process name is collected.
            while ((c = reader.read()) > 0) {
                processNameL.append((char) c);
            }
            // Any read failure leaves the result null; errors on close are ignored.
            processName = processNameL.toString();
        }catch (Throwable throwable){
        }finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
            }
        }
        return processName;
    }

    public static boolean isMainProcess(Context context) {
        String processName = getProcessName(context);
        // A name with a colon, such as "com.app:remote" for package "com.app", marks a secondary
        // process and gives false; a null name also gives false.
        if (processName != null && processName.contains(":")) {
            return false;
        }
        return processName != null && processName.equals(context.getPackageName());
    }

    public static String getProcessName(Context context) {
        String processNameL = processName;
        // An empty or null cached value counts as unset, so a failed lookup is retried on the next
        // call.
        if (!TextUtils.isEmpty(processNameL)) {
            return processNameL;
        }

        try {
            int pid = android.os.Process.myPid();
            ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

            // A null process list throws inside the try and falls through to the cmdline read, as
            // does finding no matching pid.
            for (ActivityManager.RunningAppProcessInfo info : activityManager.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    processNameL = info.processName;
                    processName = processNameL;
                    return processNameL;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fall back to the process command line
        processName = readCmdline();
        return processName;
    }
}
