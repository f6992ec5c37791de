/*
 * Keeps an in-memory, process-wide queue of log lines. Each line is stamped with its creation time
 * in milliseconds and printed with that time in brackets ahead of the text.
 */
package com.telrazo.sijibao.bean;

import com.mpush.util.TimeStamp;

import java.util.LinkedList;
import java.util.Queue;

public class PushLog {

    public static Queue<PushLog> pushLogs = new LinkedList<>();
    public long time=System.currentTimeMillis();
    public String content;

    public static Queue<PushLog> getPushLogs(){
        if(pushLogs==null){
            pushLogs = new LinkedList<>();
        }
        return pushLogs;
    }

    // Keeps the log bounded by dropping the oldest entry once full
    public static void add(PushLog pushLog){
        getPushLogs();
        // Trims only when the size already exceeds 1000, so the queue settles at 1001 entries: at
        // 1001, one poll and one offer leave 1001.
        if(pushLogs.size()>1000){
            pushLogs.poll();
            pushLogs.offer(pushLog);
        }else {
            pushLogs.offer(pushLog);
        }
    }

    public PushLog(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "["+ TimeStamp.newInstanceHaomiao(time).toStringByTime()+ "]:" +
                content ;
    }
}
