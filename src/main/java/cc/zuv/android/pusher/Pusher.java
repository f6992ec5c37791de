/*
 * Process-wide holder for the push server host and port, read from the application's manifest
 * meta-data, plus a debug flag. Callers get the single object through Instance() and must call
 * initial(Context) before reading getPushHost or getPushPort. Until then those return null and 0.
 */
package cc.zuv.android.pusher;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class Pusher {

    private static final String TAG = Pusher.class.getCanonicalName();

    /** 推送接口主机配置标识 */
    public static final String TAG_PUSHER_HOST = "ROP_PUSHER_HOST";
    /** 推送接口端口配置标识 */
    public static final String TAG_PUSHER_PORT = "ROP_PUSHER_PORT";

    private static Pusher instance;

    private String m_pushhost;
    private int m_pushport;
    private boolean m_isdebug;

    private Pusher() {
    }

    /**
     * The object is created on the first call, and every later call returns that same object.
     */
    public static Pusher Instance() {
        if (instance == null)
            instance = new Pusher();
        return instance;
    }

    /**
     * A missing ROP_PUSHER_PORT entry yields 0 and a missing ROP_PUSHER_HOST yields null,
     * following the Bundle getter defaults. If the package lookup throws, only an error is logged
     * and host and port keep their earlier values.
     */
    public void initial(Context context) {
        String packagename = context.getPackageName();
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packagename, PackageManager.GET_META_DATA);
            m_pushhost = appInfo.metaData.getString(TAG_PUSHER_HOST);
            m_pushport = appInfo.metaData.getInt(TAG_PUSHER_PORT);
            Log.d(TAG, "Pusher Server : " + m_pushhost + "(" + m_pushport + ")");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Could not found package : " + packagename);
        }
    }

    public void destory() {
    }

    public String getPushHost() {
        return m_pushhost;
    }

    public int getPushPort() {
        return m_pushport;
    }

    public void setDebug(boolean isdebug) {
        m_isdebug = isdebug;
    }

    public boolean isDebug() {
        return m_isdebug;
    }

}
