/*
 * Holds one message's fields, and Factory builds text, voice, image or location messages by
 * setting only the type, content and the sender and receiver codes. The other fields keep Java
 * defaults: null strings, 0 time and 0 offlinedeliver.
 */
package com.telrazo.sijibao.bean;

/**
 * A push message as the app handles it: built from a MsgPush by NotificationReceiver, then shown
 * as a notification and posted on the bus.
 */
public class Message {
    public int type;
    public String content;
    public String url;
    public String seq;
    /**
     * BaseActivity sends this as create_time, where 0 is replaced by the current time.
     */
    public long time;
    public String fromCode;
    public String toCode;
    public String notifyTitle;
    public String notifyContent;
    public byte offlinedeliver;

    public static class Factory {
        /**
         * The push tests send types 4096 and 12288 and find one notification per type, with the
         * type as its id.
         */
        public static final int TYPE_TEXT = 4096;
        public static final int TYPE_VOICE = 16384;
        public static final int TYPE_IMAGE = 12288;
        public static final int TYPE_LOCATION = 4099;

        public static Message newTextMsg(String content, String from, String to) {
            return newRichTextMsg(TYPE_TEXT, content, from, to);
        }

        public static Message newVoiceMsg(String content, String from, String to) {
            return newRichTextMsg(TYPE_VOICE, content, from, to);
        }

        public static Message newImgMsg(String content, String from, String to) {
            return newRichTextMsg(TYPE_IMAGE, content, from, to);
        }

        public static Message newLocationMsg(String content, String from, String to) {
            return newRichTextMsg(TYPE_LOCATION, content, from, to);
        }

        /**
         * All four typed factories go through here and differ only in the type they pass.
         */
        public static Message newRichTextMsg(int type, String content, String from, String to) {
            Message message = new Message();
            message.type = type;
            message.content = content;
            message.fromCode = from;
            message.toCode = to;
            return message;
        }
    }
}
