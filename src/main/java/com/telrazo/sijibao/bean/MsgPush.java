/*
 * Holds one push message decoded from a JSON string and turns it into a Message for display. The
 * two static parsers fill the same public fields from slightly different key sets. toMessage hands
 * the conversion to NotificationReceiver and then sets the notification title and body from this
 * push.
 */
package com.telrazo.sijibao.bean;

import android.util.Log;

import com.telrazo.push.rop.NotificationReceiver;

import org.json.JSONObject;

public class MsgPush {
    public String from_app_code;
    public String to_app_code;
    public String from_code;
    public String to_code;
    public int type;
    public long create_time;
    public String data;
    public String title;
    public String sub_title_android;
    public String extra;
    public String mid;
    public String sound;


    /**
     * Reads the keys sub_title_android and mid. Invalid JSON is caught, its stack trace is printed
     * and null is returned, so callers must null-check. Absent keys come out as empty strings or
     * zero from the opt getters.
     */
    public static MsgPush fromJson(String s){
        try {
            JSONObject object = new JSONObject(s);
            MsgPush msgPush = new MsgPush();
            msgPush.from_app_code= object.optString("from_app_code");
            msgPush.to_app_code= object.optString("to_app_code");
            msgPush.from_code= object.optString("from_code");
            msgPush.to_code= object.optString("to_code");
            msgPush.type= object.optInt("type");
            msgPush.create_time= object.optLong("create_time");
            msgPush.data= object.optString("data");
            msgPush.title= object.optString("title");
            msgPush.sub_title_android= object.optString("sub_title_android");
            msgPush.extra= object.optString("extra");
            msgPush.mid= object.optString("mid");
            return msgPush;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Works like fromJson, except that sub_title_android is read from the key sub_title and mid
     * from the key id, so the two parsers do not give the same result for one payload.
     */
    public static MsgPush fromJson1(String s){
        try {
            JSONObject object = new JSONObject(s);
            MsgPush msgPush = new MsgPush();
            msgPush.from_app_code= object.optString("from_app_code");
            msgPush.to_app_code= object.optString("to_app_code");
            msgPush.from_code= object.optString("from_code");
            msgPush.to_code= object.optString("to_code");
            msgPush.type= object.optInt("type");
            msgPush.create_time= object.optLong("create_time");
            msgPush.data= object.optString("data");
            msgPush.title= object.optString("title");
            msgPush.sub_title_android= object.optString("sub_title");
            msgPush.extra= object.optString("extra");
            msgPush.mid= object.optString("id");
            return msgPush;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Returns null when NotificationReceiver yields none. Only a non-null result gets title and
     * sub_title_android copied in as the notification's title and content.
     */
    public Message toMessage(){
        Message message = NotificationReceiver.toMessagesijibao(this);
        if (message!=null){
            message.notifyTitle = title;
            message.notifyContent = sub_title_android;
            Log.i("NotifyService1"," "+message.content);
        }
        return message;
    }
}
