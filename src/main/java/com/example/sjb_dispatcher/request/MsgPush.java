/*
 * Holds one pushed message and converts it in both directions. fromJson and fromJson1 read two
 * JSON layouts into the same fields, and toMap turns the fields back into a string-keyed map.
 */
package com.example.sjb_dispatcher.request;

import java.util.HashMap;

import org.json.JSONObject;

//推送消息的结构
public class MsgPush{
    public String from_app_code;
    public String to_app_code;
    public String from_code;
    public String to_code;
    public int type;
    public long create_time;
    public String data;
    public String extra;
    public String title;
    public String sub_title_android;
    public String sound;
    public String mid;
     /**
      * Keys match the field names, and onLine is always added as true. Fields are copied as they
      * are, including null for any field never set, such as sound, which neither parser fills.
      */
     public HashMap<String,Object> toMap(){
         HashMap<String,Object> map = new HashMap<>();
         map.put("from_app_code",from_app_code);
         map.put("to_app_code",to_app_code);
         map.put("from_code",from_code);
         map.put("to_code",to_code);
         map.put("type",type);
         map.put("create_time",create_time);
         map.put("sound",sound);
         map.put("data",data);
         map.put("extra",extra);
         map.put("title",title);
         map.put("sub_title_android",sub_title_android);
         map.put("mid",mid);
         map.put("onLine",true);
         return map;
     }
    /**
     * For missing keys, optString gives "" and optInt and optLong give 0, so absent fields do not
     * fail. Only a JSON parse error reaches the catch, which logs it and returns null, so callers
     * must check the result for null.
     */
    public static  MsgPush fromJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            MsgPush mess = new MsgPush();
            mess.from_app_code = jsonObject.optString("from_app_code");
            mess.to_app_code = jsonObject.optString("to_app_code");
            mess.from_code = jsonObject.optString("from_code");
            mess.to_code = jsonObject.optString("to_code");
            mess.type = jsonObject.optInt("type");
            mess.create_time = jsonObject.optLong("create_time");
            // data is read with optString, so a nested object or array under data arrives as its
            // JSON text.
            mess.data = jsonObject.optString("data");

            mess.title = jsonObject.optString("title");
            mess.sub_title_android = jsonObject.optString("sub_title_android");
            mess.extra = jsonObject.optString("extra");
            mess.mid = jsonObject.optString("mid");
            return mess;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parses the second layout, which names the subtitle sub_title and the message id id. They
     * land in sub_title_android and mid, so toMap output has the same keys for both layouts.
     */
    public static MsgPush fromJson1(String json) {

        try {
            JSONObject jsonObject = new JSONObject(json);
            MsgPush mess = new MsgPush();
            mess.from_app_code = jsonObject.optString("from_app_code");
            mess.to_app_code = jsonObject.optString("to_app_code");
            mess.from_code = jsonObject.optString("from_code");
            mess.to_code = jsonObject.optString("to_code");
            mess.type = jsonObject.optInt("type");
            mess.create_time = jsonObject.optLong("create_time");
            mess.data = jsonObject.optString("data");

            mess.title = jsonObject.optString("title");
            mess.sub_title_android = jsonObject.optString("sub_title");
            mess.extra = jsonObject.optString("extra");
            mess.mid = jsonObject.optString("id");
            return mess;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
