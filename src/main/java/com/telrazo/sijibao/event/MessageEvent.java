/*
 * Wraps a Message with update and remove flags. buildRemoveEvent sets both to true, so a removal
 * also reads as an update.
 */
package com.telrazo.sijibao.event;

import com.telrazo.sijibao.bean.Message;

public class MessageEvent {
    public Message message;
    public boolean update;
    public boolean remove;
    public MessageEvent(Message message) {
        this.message = message;
    }

    public MessageEvent(Message message, boolean update) {
        this.message = message;
        this.update = update;
    }

    public static MessageEvent buildRemoveEvent(Message message){
        MessageEvent event = new MessageEvent(message);
        event.remove = true;
        event.update = true;
        return event;
    }
}
