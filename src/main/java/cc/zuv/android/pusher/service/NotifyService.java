/*
 * Bound service reached through the PushLogInterface binder. sendPushLog stores a PushLog and
 * republishes it on the event bus from the main thread. sendMessage rebuilds a MsgPush from flat
 * arguments, converts it to a Message and appends it to the MessageDispatcher queue. PusherService
 * binds here and forwards each received push payload through this binder.
 */
package cc.zuv.android.pusher.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.squareup.BusProvider;
import com.telrazo.push.rop.MessageDispatcher;
import com.telrazo.push.rop.NotificationReceiver;
import com.telrazo.sijibao.aidl.PushLogInterface;
import com.telrazo.sijibao.bean.Message;
import com.telrazo.sijibao.bean.MsgPush;
import com.telrazo.sijibao.bean.PushLog;

public class NotifyService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Conversion is delegated to NotificationReceiver. A null result makes sendMessage skip
     * queueing.
     */
    public static Message toMessage(MsgPush pkt, Context context) {
        return NotificationReceiver.toMessagesijibao(pkt);
    }


    private final PushLogInterface.Stub mBinder = new PushLogInterface.Stub() {

        @Override
        public void sendPushLog(String msg) throws RemoteException {
            final PushLog pushLog = new PushLog(msg);
            PushLog.add(pushLog);
            // A Handler on the main looper is created for each call so the bus post runs on the
            // main thread, whatever thread the binder method was invoked on.
            Handler mHandler = new Handler(getMainLooper());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    BusProvider.getInstance().post(pushLog);
                }
            });
        }

        // After conversion, title, sub_title_android and offlinedeliver are written onto the
        // Message as notification title, notification content and delivery flag. Only then is it
        // queued, so consumers of the dispatcher queue see them set.
        @Override
        public void sendMessage(String mid, String target, String from_app_code, String to_app_code, String from_code, String to_code, boolean isOnline, int type, String data, String extra, long create_time, String title, String sub_title_android, byte offlinedeliver) throws RemoteException {
            MsgPush pkt = new MsgPush();
            pkt.from_app_code = from_app_code;
            pkt.to_app_code = to_app_code;
            pkt.create_time = create_time;
            pkt.data = data;
            pkt.extra = extra;
            pkt.mid = mid;
            pkt.title = title;
            pkt.sub_title_android = sub_title_android;
            pkt.to_code = to_code;
            pkt.from_code = from_code;
            pkt.type = type;
            Log.i("NotifyService"," "+pkt.data);
            Message msg = toMessage(pkt, getBaseContext());
            if (msg != null) {
                msg.notifyTitle = title;
                msg.notifyContent = sub_title_android;
                msg.offlinedeliver = offlinedeliver;
                Log.i("NotifyService1"," "+msg.content);
                MessageDispatcher.getMessageQueue(getBaseContext()).add(msg);
            }
        }
    };


}
