// Binder between PusherService (the push client's process side) and NotifyService.
package com.telrazo.sijibao.aidl;

interface PushLogInterface {
    void sendPushLog(String msg);

    void sendMessage(String mid, String target, String from_app_code, String to_app_code, String from_code, String to_code, boolean isOnline, int type, String data, String extra, long create_time, String title, String sub_title_android, byte offlinedeliver);
}
