/*
 * Receives push-service broadcasts and branches on the action: the message, kickoff, broadcast,
 * SMS-forward and activation actions each read their own extras. Beyond logging the action, only
 * the kickoff, broadcast and SMS branches log anything. The kickoff and activation branches drop
 * broadcasts whose PackageName extra names another app, comparing against a package name cached on
 * first use. The static toMessagesijibao turns a MsgPush into a Message by type, and isTopActivity
 * checks the running tasks for this app.
 */
package com.telrazo.push.rop;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cc.zuv.android.pusher.IPusher;

import com.telrazo.sijibao.bean.Message;
import com.telrazo.sijibao.bean.MsgPush;

import java.util.List;

public class NotificationReceiver extends BroadcastReceiver implements IPusher {
    private static final String TAG = "com.telrazo.push.rop.NotificationReceiver";
    /**
     * Filled from the first context passed to getPackageName and reused afterwards.
     */
    private static String PACKAGE_NAME;

    public static String LOGOUT_MESSAGE_ACTION = "logout";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "NotificationReceiver.onReceive() action=" + action);

        // Reads every message extra, but this branch builds and delivers nothing from them.
        if (ACTION_NOTIFICATION_MESSAGE.equals(action)) {
            String sequence = intent.getStringExtra(NOTIFICATION_SEQUENCE);
            String appCode = intent.getStringExtra(NOTIFICATION_DEVCODE);
            String fromApp = intent.getStringExtra(NOTIFICATION_FAPPCODE);
            String toApp = intent.getStringExtra(NOTIFICATION_TAPPCODE);
            String fromCode = intent.getStringExtra(NOTIFICATION_FCODE);
            String toCode = intent.getStringExtra(NOTIFICATION_TCODE);

            boolean multi = intent.getBooleanExtra(NOTIFICATION_MULTI, false);
            int type = intent.getIntExtra(NOTIFICATION_TYPE, 0);
            String data = intent.getStringExtra(NOTIFICATION_DATA);
            String extra = intent.getStringExtra(NOTIFICATION_EXTRA);
            long datetime = intent.getLongExtra(NOTIFICATION_DATE, 0);
            String notifyTitle = intent.getStringExtra("notifyTitle");
            String notifyContent = intent.getStringExtra("notifyContent");

            byte offline = intent.getByteExtra("offlinedeliver", (byte) 0);
            String pkg = intent.getStringExtra("PackageName");
            // The comparison result is discarded.
            getPackageName(context).equals(pkg);
            return;
        } else if (ACTION_NOTIFICATION_KICKOFF.equals(action)) {
            String sequence = intent.getStringExtra(NOTIFICATION_SEQUENCE);
            int code = intent.getIntExtra(NOTIFICATION_CODE, 0);
            String info = intent.getStringExtra(NOTIFICATION_INFO);
            long date = intent.getLongExtra(NOTIFICATION_DATE, 0);

            String pkg = intent.getStringExtra("PackageName");
            // Unlike the activite branch, a kickoff without the PackageName extra is ignored.
            if (!getPackageName(context).equals(pkg)) {//忽略,不同管道
                return;
            }

            // Logged only when the PackageName extra equals this app's package.
            Log.i(TAG, "[Kickoff] " + sequence + "," + code + "," + info);
            return;

        } else if (ACTION_NOTIFICATION_BOARDCAST.equals(action)) {
            // Broadcasts are not filtered by package; they are only logged.
            String sequence = intent.getStringExtra(NOTIFICATION_SEQUENCE);
            String info = intent.getStringExtra(NOTIFICATION_INFO);
            long date = intent.getLongExtra(NOTIFICATION_DATE, 0);

            Log.i(TAG, "[Boardcast] " + sequence + "," + info);
            return;

        } else if (ACTION_NOTIFICATION_SMSTRANS.equals(action)) {
            String mobile = intent.getStringExtra(NOTIFICATION_MOBILE);
            String content = intent.getStringExtra(NOTIFICATION_CONTENT);
            long date = intent.getLongExtra(NOTIFICATION_DATE, 0);

            Log.i(TAG, "[Smstrans] " + mobile + "," + content);
            return;
        } else if (ACTION_NOTIFICATION_ACTIVITE.equals(action)) {
            String pkg = intent.getStringExtra("PackageName");
            // A missing PackageName extra is accepted; only a differing non-null one ends handling
            // early.
            if (pkg != null) {
                if (!pkg.equals(getPackageName(context))) {//忽略,不同管道
                    return;
                }
            }
            String info = intent.getStringExtra(NOTIFICATION_CONTENT);
            return;
        }
    }

    /**
     * After the first call, the cached name is returned and the context argument is ignored.
     */
    public static String getPackageName(Context context) {
        if (null == PACKAGE_NAME) {
            PACKAGE_NAME = context.getPackageName();
        }
        return PACKAGE_NAME;
    }

    /**
     * 将PUSH消息转为对应的消息实例
     *
     * @param push
     * @return
     */
    public static Message toMessagesijibao(MsgPush push) {
        // Text payloads get a trailing tab, voice and image payloads a space and a tab, and
        // location data stays as is. Voice, image and location messages copy push.extra into url.
        // Any other type becomes a rich-text message carrying push.type.
        Log.i("toMessage", "type：" + push.type);

        Message message = null;
        // The recipient is always push.to_code, and the sender is always push.from_code.
        String telrazoCode = push.to_code;

        switch (push.type) {
            case Message.Factory.TYPE_TEXT:
                message = Message.Factory.newTextMsg(
                        push.data + "\t", // 文本
                        push.from_code, // 发送方
                        telrazoCode); // 接收方
                break;
            case Message.Factory.TYPE_VOICE:
                message = Message.Factory.newVoiceMsg( // 语音
                        push.data + " \t",
                        push.from_code, // 发送方
                        telrazoCode); // 接收方
                message.url = push.extra;
                break;
            case Message.Factory.TYPE_IMAGE:
                message = Message.Factory.newImgMsg( // 图片
                        push.data + " \t", // 文本
                        push.from_code, // 发送方
                        telrazoCode); // 接收方
                message.url = push.extra;
                break;
            case Message.Factory.TYPE_LOCATION:
                message = Message.Factory.newLocationMsg( // 地理位置
                        push.data, // 文本
                        push.from_code, // 发送方
                        telrazoCode); // 接收方
                message.url = push.extra;
                break;
            default:
                message = Message.Factory.newRichTextMsg(push.type,
                        push.data, // 文本
                        push.from_code, // 发送方
                        telrazoCode); // 接收方
                break;
        }

        // Guards against a factory returning null; otherwise the push id becomes seq and the push
        // creation time becomes time.
        if (message != null) {
            message.seq = push.mid;
            message.time = push.create_time;
        }

        return message;
    }

    /**
     * True when any of up to 100 running tasks has both its top and base activity in this app's
     * package; otherwise false, including when the list is empty.
     */
    boolean isTopActivity(Context context) {
        boolean isTop = false;
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo info : list) {
            if (info.topActivity.getPackageName().equals(context.getPackageName()) && info.baseActivity.getPackageName().equals(context.getPackageName())) {

                isTop = true;
                break;
            }
        }
        return isTop;
    }

}
