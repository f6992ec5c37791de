/*
 * Background service that runs the MPush client. onStartCommand takes the allot-server address and
 * user id from its start intent, configures and starts the client, and binds the account. As
 * ClientListener it receives each push as UTF-8 bytes and forwards the JSON payload across a
 * binding to NotifyService. Payloads that arrive before the binding exists, or whose remote call
 * throws, wait in messageQueue and are replayed when onServiceConnected fires. Connection events
 * are rebroadcast tagged with the app's package, and a kick unbinds the account and signals
 * logout.
 */
package cc.zuv.android.pusher.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.mpush.android.MPush;
import com.mpush.android.MPushReceiver;
import com.mpush.android.MPushService;
import com.mpush.api.Client;
import com.mpush.api.ClientListener;
import com.mpush.api.Constants;
import com.mpush.client.ClientConfig;
import com.squareup.BusProvider;
import com.telrazo.push.rop.NotificationReceiver;
import com.telrazo.sijibao.aidl.PushLogInterface;
import com.telrazo.sijibao.bean.MsgPush;
import com.telrazo.sijibao.event.KickUserEvent;
import com.telrazo.sijibao.util.DeviceInfoUtil;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PusherService extends Service implements ClientListener {

    private static final String TAG = PusherService.class.getName();

    /**
     * Of these actions, only HANDSHAKE_OK and CONNECTIVITY_CHANGE are broadcast by this class.
     */
    public static final String ACTION_HANDSHAKE_OK = "com.mpush.HANDSHAKE_OK";
    public static final String ACTION_BIND_USER = "com.mpush.BIND_USER";
    public static final String ACTION_UNBIND_USER = "com.mpush.UNBIND_USER";
    public static final String ACTION_KICK_USER = "com.mpush.KICK_USER";
    public static final String ACTION_MESSAGE_RECEIVED = "com.mpush.MESSAGE_RECEIVED";

    public static final String ACTION_NOTIFICATION_OPENED = "com.mpush.NOTIFICATION_OPENED";
    public static final String ACTION_CONNECTIVITY_CHANGE = "com.mpush.CONNECTIVITY_CHANGE";

    public static final String EXTRA_CONNECT_STATE = "connect_state";
    public static final String EXTRA_HEARTBEAT = "heartbeat";
    public static final String EXTRA_BIND_RET = "bind_ret";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_PUSH_MESSAGE = "push_message";
    public static final String EXTRA_PUSH_MESSAGE_ID = "push_message_id";
    public static final String EXTRA_DEVICE_ID = "device_id";

    public static boolean DEVELOP = true;
    public static final String SHARED_PREFERENCE_NAME = "pusher";
    public static final String SHARED_PREFERENCE_TAG_DEVICECODE = "d";

    private PushLogInterface mInterface;
    private String userId;
    private String m_pushhost;
    /**
     * Delay in seconds. It is reset to 5 after a start that leaves the client running and doubled
     * after one that does not, for example 5 becomes 10. As an instance field, it begins at 5 for
     * every new service object.
     */
    private int SERVICE_START_DELAYED = 5;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Log lines are not buffered. With no binder the call only starts binding and returns. With
     * DEVELOP false it returns before the remote call. Only calls made after onServiceConnected
     * has set mInterface reach NotifyService.
     */
    public void SendLog(String data) {
        if (mInterface == null) {
            Intent intent = new Intent(getBaseContext(), NotifyService.class);
            bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
            return;
        }
        try {
            if (!DEVELOP) {
                return;
            }
            mInterface.sendPushLog(data);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by SendLog, sendMessage and onDestroy. mInterface is set here on connect and cleared
     * on disconnect, and every sender checks it before calling across the binder.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {


        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mInterface = null;

        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mInterface = PushLogInterface.Stub.asInterface(iBinder);
            // Replays payloads buffered while no binder was available, each once.
            Queue<String> pending = new LinkedList<>();
            // Taking a snapshot keeps the replay finite. sendMessage puts a payload back into
            // messageQueue when its remote call throws, and polling the live queue would pick it
            // straight up again.
            for (String msg; (msg = messageQueue.poll()) != null; ) {
                pending.add(msg);
            }
            for (String msg : pending) {
                sendMessage(msg);
            }

        }
    };

    /**
     * Holds raw JSON payloads in arrival order until a NotifyService binder is available. Entries
     * are removed only by the drain in onServiceConnected.
     */
    public Queue<String> messageQueue = new ConcurrentLinkedQueue<>();

    /**
     * A payload that MsgPush.fromJson turns into null is neither sent nor queued. A parsed packet
     * is sent with an empty target, isOnline false and offlinedeliver 0.
     */
    public void sendMessage(String payload) {
        MsgPush pkt = MsgPush.fromJson(payload);
        if(pkt!=null) {
            if (mInterface != null){
                try {
                    Log.i("sendMessage","发送NotifyService "+pkt.data);
                    mInterface.sendMessage(pkt.mid, "", pkt.from_app_code, pkt.to_app_code, pkt.from_code, pkt.to_code, false, pkt.type, pkt.data, pkt.extra, pkt.create_time, pkt.title, pkt.sub_title_android, (byte) 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    messageQueue.add(payload);
                }
            }else{
                messageQueue.add(payload);
                // Each call made while unbound requests binding again with the same connection.
                // The payload is already queued, so delivery waits for onServiceConnected.
                Intent intent = new Intent(getBaseContext(), NotifyService.class);
                bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Cancels any alarm scheduled by startServiceAfterClosed. The match works because
        // getOperation builds the same MPushService intent with request code 0 on both paths.
        cancelAutoStartService(this);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("push","我启动了");

        // Host and user id come from the start intent. After a START_STICKY restart the system may
        // pass a null intent, which leaves them as they are.
        if (intent != null) {
            m_pushhost = intent.getStringExtra("tcpConfig");
            userId = intent.getStringExtra("userId");
        }
        // initPush runs on every start command. It replaces the client config with the current
        // host and user id before the client is created or started.
        initPush(m_pushhost);
        if (!MPush.I.hasStarted()) {
            MPush.I.checkInit(this).create(this);
        }
        // The second argument is "mpush:" plus one digit from 0 to 9. Math.random() is below 1, so
        // the product is below 10 and the int cast truncates, for example 0.73 gives "mpush:7".
        MPush.I().bindAccount(getPushUserId(), "mpush:" + (int) (Math.random() * 10));
        //如果客户端已经启动了则尝试发起连接
        if (MPush.I.hasStarted()) {
            if (MPushReceiver.hasNetwork(this)) {
                MPush.I.client.start();
            }
            // The client is running, so the delay returns to its base value.
            SERVICE_START_DELAYED = 5;
            return super.onStartCommand(intent, START_STICKY, startId);
        } else {
            int result = super.onStartCommand(intent, flags, startId);
            // The client still has not started, so the service stops itself and the delay doubles,
            // for example 5 becomes 10.
            stopSelf();//如果客户端没有启动则关闭自己
            SERVICE_START_DELAYED = SERVICE_START_DELAYED + SERVICE_START_DELAYED;
            return result;
        }
    }

    /**
     * 启动定时服务
     * <br/>
     * 设置的时间会覆盖之前设置的时间
     *
     * @param delaySeconds second
     */
    private static void startServiceAfterClosed(Context context, int delaySeconds) {
        // The trigger time is wall-clock now plus delaySeconds * 1000 ms, for example 5 gives 5000
        // ms later, and RTC_WAKEUP wakes the device. The product is computed in int before
        // widening to long, so values above 2147483 seconds wrap.
        AlarmManager am = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delaySeconds * 1000, getOperation(context));
    }

    /**
     * 取消定时服务
     */
    public static void cancelAutoStartService(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        am.cancel(getOperation(context));
    }

    /**
     * 获取定时器操作
     */
    private static PendingIntent getOperation(Context context) {
        // The scheduling and cancelling paths both build this intent with request code 0, which is
        // how AlarmManager matches the alarm.
        return PendingIntent.getService(context, 0, new Intent(context, MPushService.class), PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The alarm is stopped, the account unbound and the client destroyed in that order. The
        // NotifyService binding is released only while a binder is held.
        MPushReceiver.cancelAlarm(this);
        MPush.I.unbindAccount();
        MPush.I.destroy();
        if (mInterface != null) {
            unbindService(mServiceConnection);
        }
    }

    @Override
    public void onReceivePush(Client client, byte[] content, int messageId) {
        // The bytes are decoded as UTF-8 and handed to sendMessage, which queues the payload if
        // NotifyService is not bound yet.
        String msg = new String(content, Constants.UTF_8);
        Log.i("onReceivePush", msg);
        sendMessage(msg);
    }

    @Override
    public void onKickUser(String deviceId, String userId) {
        // A kick first unbinds the account locally. It then notifies in-process subscribers
        // through the bus, and other receivers through a broadcast whose action is the package
        // name followed by LOGOUT_MESSAGE_ACTION.
        MPush.I.unbindAccount();
        Log.i("onKickUser", "deviceId:" + deviceId + ", userId:" + userId);
        BusProvider.getInstance().post(new KickUserEvent());
        sendBroadcast(new Intent(getPackageName() + NotificationReceiver.LOGOUT_MESSAGE_ACTION));
    }

    @Override
    public void onBind(boolean success, String userId) {
        Log.i("onBind", "" + userId);
    }

    @Override
    public void onUnbind(boolean success, String userId) {
        Log.i("onUnbind", "" + userId);
    }

    @Override
    public void onConnected(Client client) {
        Log.i("onConnected", "" + client.toString());
    }

    @Override
    public void onDisConnected(Client client) {
        // Cancels the alarm started in onHandshakeOk. It then broadcasts CONNECTIVITY_CHANGE with
        // connect_state false, carrying the package name as a category that receivers can filter
        // on.
        MPushReceiver.cancelAlarm(this);
        Log.i("onDisConnected", "" + client.toString());
        sendBroadcast(new Intent(ACTION_CONNECTIVITY_CHANGE)
                .addCategory(getApplicationContext().getPackageName())
                .putExtra(EXTRA_CONNECT_STATE, false));
    }

    @Override
    public void onHandshakeOk(Client client, int heartbeatTimeout) {
        // Starts a 60000 ms (one-minute) alarm and broadcasts the server-supplied heartbeatTimeout
        // under EXTRA_HEARTBEAT, tagged with the package name as category.
        MPushReceiver.startAlarm(this, 60000);
        Log.i("Handshake", "" + heartbeatTimeout);
        sendBroadcast(new Intent(ACTION_HANDSHAKE_OK)
                .addCategory(getApplicationContext().getPackageName())
                .putExtra(EXTRA_HEARTBEAT, heartbeatTimeout));
    }

    private void initPush(String pushHost) {
        // The version name stays empty if the package lookup throws. The exception is caught so
        // configuration still proceeds.
        String clientVersion = "";
        try {
            clientVersion = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        ClientConfig cc = ClientConfig.build()
                .setPublicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCghPCWCobG8nTD24juwSVataW7iViRxcTkey/B792VZEhuHjQvA3cAJgx2Lv8GnX8NIoShZtoCg3Cx6ecs+VEPD2fBcg2L4JK7xldGpOJ3ONEAyVsLOttXZtNXvyDZRijiErQALMTorcgi79M5uVX9/jMv2Ggb2XAeZhlLD28fHwIDAQAB")
                .setAllotServer(pushHost)
                .setDeviceId(DeviceInfoUtil.getDeviceId(getApplicationContext()))
                .setClientVersion(clientVersion)
                .setEnableHttpProxy(true)
                .setClientListener(this)
                .setUserId(getPushUserId());
        // Host and user id come from the last start intent that carried them, so both are null if
        // no intent has supplied them yet.
        MPush.I.checkInit(getApplicationContext()).setClientConfig(cc);
        Log.d("msg_push", "onStartCommand initPush：push_host=" + pushHost + " userId=" + userId);
    }

    public String getPushUserId() {
        return userId;
    }
}
