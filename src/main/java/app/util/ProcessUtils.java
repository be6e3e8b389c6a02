package app.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import java.util.List;

/**
 * Names of the process the code runs in.
 */
public class ProcessUtils {

    /**
     * The name of this process from the running processes, else the application's own record.
     */
    public static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Null when the manager is unavailable; the fallback below is then used.
        List<ActivityManager.RunningAppProcessInfo> processes = am != null ? am.getRunningAppProcesses() : null;
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        // Also reached when this pid is not in the list.
        return Application.getProcessName();
    }

    public static boolean isMainProcess(Context context) {
        // The main process is named after the package, so a process such as "pkg:remote" does not
        // match.
        return context.getPackageName().equals(getProcessName(context));
    }
}
