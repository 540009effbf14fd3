/*
 * Classifies the running process by comparing its name with the application's package name.
 * getCurrentProcessName finds the name by matching the current pid in the activity manager's
 * running-process list, and returns a sentinel string when the service or the list is null.
 * getProcessType maps that sentinel to UNKNOWN_PROCESS.
 */
package account;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 判断当前进程的类型
 */
public class ProcessUtil {
    //主进程
    public static int MAIN_PROCESS = 0;
    public static int OTHER_PROCESS = 1;
    public static int UNKNOWN_PROCESS = 2;


    /**
     * 获取当前进程的类型
     */
    public static int getProcessType(Context context) {
        String processName = getCurrentProcessName(context);
        if ("special machine".equals(processName))
            return UNKNOWN_PROCESS;
        String packageName = context.getApplicationContext().getPackageName();
        // The main process is named after the package, so any other name counts as OTHER_PROCESS,
        // including the empty string left when no pid matched.
        if (packageName.equals(processName))
            return MAIN_PROCESS;
        return OTHER_PROCESS;

    }

    /**
     * @return 获取当前进程的进程名
     */
    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (null == mActivityManager) return "special machine";
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessesList = mActivityManager.getRunningAppProcesses();
        if (null == runningAppProcessesList) return "special machine";
        String processName = "";
        // The whole list is scanned, so if several entries share the pid the last one wins.
        for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcessesList) {
            if (appProcess != null && appProcess.pid == pid) {
                processName = appProcess.processName;
            }
        }
        return processName;
    }
}
