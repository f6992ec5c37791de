/*
 * Pairs a Talk with an optional Message; the one-argument constructor leaves message null.
 */
package com.telrazo.sijibao.event;

import com.telrazo.sijibao.bean.Message;
import com.telrazo.sijibao.bean.Talk;

public class TalkAddEvent {
    public Talk talk;
    public Message message;

    public TalkAddEvent(Talk info) {
        this.talk = info;
    }

    public TalkAddEvent(Talk info, Message message) {
        this.talk = info;
        this.message = message;
    }
}
