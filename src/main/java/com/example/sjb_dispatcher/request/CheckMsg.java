/*
 * Gson model of a message-list response: a code, a success flag, and a page of MsgPush items with
 * the page number and total.
 */
package com.example.sjb_dispatcher.request;

import com.google.gson.Gson;

import java.util.List;

//消息列表响应
public class CheckMsg {
    public int code;
    public Data data;
    public boolean success;

    static public CheckMsg fromJson(String json){
        Gson gson = new Gson();
        return gson.fromJson(json,CheckMsg.class);
    }

    public static class Data{
        public int page;
        public int total;
        public List<MsgPush> list;
    }

}
