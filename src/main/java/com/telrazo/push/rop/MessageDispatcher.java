/*
 * Background thread that queues incoming messages and hands each one in turn to the main thread,
 * where it is posted on the shared bus and shown as a system notification. Producers call
 * getMessageQueue to get the single started instance and call add to enqueue. run blocks on the
 * queue and spaces out a backlog by 200 ms. Notifications reuse one id per message type and ring
 * at most once per five seconds, tracked in the static lastRingTime.
 */
package com.telrazo.push.rop;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.squareup.BusProvider;
import com.telrazo.sijibao.bean.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class MessageDispatcher extends Thread {
	public static MessageDispatcher messageDispatcher;
	private BlockingQueue<Message> queue;
	private volatile boolean mQuit = false;
	public Context context;
	/**
	 * Creates and starts the thread on the first call; every call replaces context with the given
	 * one, which the worker uses for the main looper and for notifications.
	 */
	public static MessageDispatcher getMessageQueue(Context context) {
		if (messageDispatcher == null) {
			messageDispatcher = new MessageDispatcher();
			messageDispatcher.start();
		}
		messageDispatcher.context=context;
		return messageDispatcher;
	}

	private MessageDispatcher() {
		queue = new LinkedBlockingQueue<Message>();
	}

	/**
	 * Null messages are dropped; the queue is unbounded, so add never blocks.
	 */
	public void add(Message message) {
		if (message != null) {
			queue.add(message);
		}
	}

	/**
	 * Sets the flag before interrupting, so the interrupted take or sleep in run sees it and ends
	 * the loop.
	 */
	public void quit() {
		mQuit = true;
		interrupt();
	}

	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		while (true) {
			try {
				Message message = queue.take();
				if (message != null) {
					// Bus posting and the notification run on the main thread; this loop only
					// waits and paces.
					new Handler(context.getMainLooper()).post(new Runnable() {
						
						
						@Override
						public void run() {
							BusProvider.getInstance().post(message);	
							Log.e("MessageDispatcher","来消息显示通知咯");
							MessageDispatcher.showNotification(message, context); 
						}
					});
					
					
				}
				// A 200 ms pause separates consecutive deliveries, but only while more messages
				// are waiting.
				if (queue.size() > 0) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
						if (mQuit) {
							return;
						}
					}
				}
				
			} catch (InterruptedException e) {
				// An interrupt without quit is ignored, and the loop waits again.
				if (mQuit) {
					return;
				}
			}catch (IllegalMonitorStateException e) { 
			}
		}
	}
 
	public static long lastRingTime;
	/**
	 * True only when strictly more than 5000 ms have passed: with the stamp at 10000, a time of
	 * 15000 gives false and 15001 gives true. The initial zero lets the first notification ring.
	 */
	public static boolean isRing(long lastRingTime) {
		if ((System.currentTimeMillis() - lastRingTime) > 5000) {
			return true;
		}
		return false;
	}
	private static void showNotification(Message seq, Context context) {
		showNotification(seq, context, seq.notifyTitle, seq.notifyContent);
		 
	}
	private static void showNotification(Message seq, Context context,
			String title, String content) {
		NotificationManager notificationManager  = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder=null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel notificationChannel = new NotificationChannel("1", "消息", NotificationManager.IMPORTANCE_DEFAULT);
			notificationChannel.enableLights(true);
			notificationChannel.setLightColor(Color.RED);
			notificationChannel.setShowBadge(true);
			notificationManager.createNotificationChannel(notificationChannel);
			builder= new NotificationCompat.Builder(context,"1");
		} else {
			builder= new NotificationCompat.Builder(context);
		}
		builder.setSmallIcon(context.getApplicationInfo().icon)
			.setContentTitle(title)
			.setAutoCancel(true)
			.setDeleteIntent(null)
			.setTicker(content)
			.setContentText(content)
			.setDefaults(Notification.DEFAULT_ALL & ~Notification.DEFAULT_SOUND)
			.setPriority(4);
		// 距上次响铃超过5秒才响铃
		if (isRing(lastRingTime)) {
			// Replaces the defaults, so a ringing notification gets sound only; otherwise lights
			// and vibration stay, without sound.
			builder.setDefaults(Notification.DEFAULT_SOUND);
			lastRingTime = System.currentTimeMillis();
		}
		setIntent(seq, builder, context);
		// The type doubles as the notification id, so a new message of the same type replaces the
		// one already shown.
		notificationManager.notify(seq.type, builder.build());
	}
	private static void setIntent(Message message,
			NotificationCompat.Builder builder, Context context) {
		// Tapping the notification launches an activity matching this package-specific action,
		// carrying the message's seq and type as extras.
		String action=context.getPackageName()+".notification";
		Intent notificationIntent = new Intent(action);
		notificationIntent.putExtra("seq", message.seq);
		notificationIntent.putExtra("type", message.type);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context
				.getApplicationContext());
		stackBuilder.addNextIntent(notificationIntent);
		// Request code is the message type, like the notification id, so each notification keeps
		// the extras of its own latest message.
		PendingIntent intent = PendingIntent.getActivity(context, message.type,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(intent); // 设置Intent到Notification中
	}

}
