/*
 * Holds one activity event: its text content, an identification string, and its creation time in
 * epoch milliseconds.
 */
package cc.zuv.android.pusher.ui.listener;

/**
 * 活动事件
 * 
 */
public class ActiviteEvent {
    public long time = System.currentTimeMillis();
    public String content;
    public String identification;

    public ActiviteEvent( String content, String identification ) {
        this.content = content;
        this.identification = identification;
    }
}
