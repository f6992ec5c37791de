/*
 * Shared constants for push messaging: broadcast action strings for location and read-state
 * updates and for the messaging service and notifier, intent extra keys prefixed NOTIFICATION_,
 * device-id tag prefixes, numeric device-type codes, a failure code, and coordinate-system
 * identifiers. A sender and a receiver that exchange any of these actions or extras must reference
 * the same constant. Every field of an interface is implicitly public, static and final, so each
 * value here, userCode included, is fixed for the life of the process.
 */
package cc.zuv.android.pusher;

/**
 * Classes that implement this interface inherit every constant and can use them unqualified.
 */
public interface IPusher {

    /** 定位更新 */
    public final static String ACTION_LOCATE_UPDATE = "cc.zuv.pusher.ui.receiver.locate.update";
    /** 消息已读更新 */
    public final static String ACTION_READED_UPDATE = "cc.zuv.pusher.ui.receiver.readed.update";

    /** 业务推送服务 */
    final static String ACTION_SERVICE_MESSAGE = "cc.zuv.android.messager.action.message";

    /** 信息推送 */
    final static String ACTION_NOTIFICATION_MESSAGE = "cc.zuv.android.messager.notifier.message";
    /** 应用启动 */
    final static String ACTION_NOTIFICATION_ACTIVITE = "cc.zuv.android.messager.notifier.activite";
    /** 顶下踢出 */
    final static String ACTION_NOTIFICATION_KICKOFF = "cc.zuv.android.messager.notifier.kickoff";

    /** 点击通知 */
    final static String ACTION_NOTIFICATION_CLICKED = "cc.zuv.android.messager.notifier.clicked";
    /** 清除通知 */
    final static String ACTION_NOTIFICATION_CLEARED = "cc.zuv.android.messager.notifier.cleared";
    /** 广播通知 */
    final static String ACTION_NOTIFICATION_BOARDCAST = "cc.zuv.android.messager.notifier.boardcast";
    /** 短信转发 */
    final static String ACTION_NOTIFICATION_SMSTRANS = "cc.zuv.android.messager.notifier.smstrans";

    /**
     * The key text differs from the constant name for the first five entries, for example
     * NOTIFICATION_TCODE holds "NOTIFICATION_TO_CODE". Look keys up through the constant rather
     * than by retyping its name.
     */
    public static final String NOTIFICATION_TCODE = "NOTIFICATION_TO_CODE";
    public static final String NOTIFICATION_FCODE = "NOTIFICATION_FROM_CODE";
    public static final String NOTIFICATION_TAPPCODE = "NOTIFICATION_TO_APPCODE";
    public static final String NOTIFICATION_FAPPCODE = "NOTIFICATION_FROM_APPCODE";
    public static final String NOTIFICATION_DEVCODE = "NOTIFICATION_DEVICE_CODE";
    public static final String NOTIFICATION_BID = "NOTIFICATION_BID";
    public static final String NOTIFICATION_SEQUENCE = "NOTIFICATION_SEQUENCE";
    public static final String NOTIFICATION_MULTI = "NOTIFICATION_MULTI";
    public static final String NOTIFICATION_TYPE = "NOTIFICATION_TYPE";
    public static final String NOTIFICATION_LAT = "NOTIFICATION_LAT";
    public static final String NOTIFICATION_LON = "NOTIFICATION_LON";
    public static final String NOTIFICATION_DATE = "NOTIFICATION_DATE";
    public static final String NOTIFICATION_GEOTYPE = "NOTIFICATION_GEOTYPE";
    public static final String NOTIFICATION_CODE = "NOTIFICATION_CODE";
    public static final String NOTIFICATION_MOBILE = "NOTIFICATION_MOBILE";
    public static final String NOTIFICATION_INFO = "NOTIFICATION_INFO";
    public static final String NOTIFICATION_MCC = "NOTIFICATION_MCC";
    public static final String NOTIFICATION_MNC = "NOTIFICATION_MNC";
    public static final String NOTIFICATION_LAC = "NOTIFICATION_LAC";
    public static final String NOTIFICATION_CID = "NOTIFICATION_CID";
    public static final String NOTIFICATION_SID = "NOTIFICATION_SID";
    public static final String NOTIFICATION_NID = "NOTIFICATION_NID";
    public static final String NOTIFICATION_DATA = "NOTIFICATION_DATA";
    public static final String NOTIFICATION_CONTENT = "NOTIFICATION_CONTENT";
    public static final String NOTIFICATION_EXTRA = "NOTIFICATION_EXTRA";
    public static final String NOTIFICATION_ALT = "NOTIFICATION_ALT";

    /** 仿真客户端标记 */
    public static final String DEVICE_EMULATE_TAG = "EMU-";
    /** 安卓客户端标记 */
    public static final String DEVICE_ANDROID_TAG = "AND-";

    /** 无 */
    public static final int DEVICE_TYPE_NULL = 0x00;
    /** 车载 */
    public static final int DEVICE_TYPE_VEHICLE = 0x01;
    /** 移动 */
    public static final int DEVICE_TYPE_ZONE = 0x02;
    /** 电脑 */
    public static final int DEVICE_TYPE_PC = 0x03;
    /** 手机 */
    public static final int DEVICE_TYPE_PHONE = 0x04;
    /** 平板 */
    public static final int DEVICE_TYPE_TABLET = 0x05;
    /** 智能手机 */
    public static final int DEVICE_TYPE_PHONE_MIUI = 0x06;
    /** 失败 */
    public static final int ERRCODE_FAILURE = 0x00;

    /** 坐标系WGS84 */
    public static final byte GEO_WGS84 = 0x01;
    /** 坐标系GCJ02 */
    public static final byte GEO_GCJ02 = 0x02;
    /** 坐标系百度 */
    public static final byte GEO_BD09 = 0x03;

    /**
     * Because this is an interface field, userCode is implicitly static and final. It stays the
     * empty string and cannot be assigned a user's code at runtime.
     */
    public String userCode = "";

}
