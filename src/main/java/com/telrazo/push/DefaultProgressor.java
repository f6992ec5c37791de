/*
 * Fallback message handler that stores the message and context and looks up the app's label during
 * init. Otherwise it opts out: isUsed and isShow report false, progressBody does nothing, and the
 * intent, parameter bundle and sound are null. sendByBus wraps the stored message in a
 * MessageEvent and posts it to the shared bus.
 */
package com.telrazo.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.squareup.BusProvider;
import com.telrazo.sijibao.bean.Message;
import com.telrazo.sijibao.event.MessageEvent;

public class DefaultProgressor implements MsgProgress {
	protected Context context;
	protected Message message;
							
	String appName;
									
	@Override
	public void init(Message seq, Context context) {					
		this.context=context;					 
		this.message=seq;
		PackageManager packageMananger = context.getPackageManager(); 
	    ApplicationInfo applicationInfo = null; 
	    try { 
	     applicationInfo = packageMananger.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	     appName = packageMananger.getApplicationLabel(applicationInfo).toString();
	    } catch (PackageManager.NameNotFoundException e1)
	    { 
	    	// On lookup failure appName stays null, so the title and the content text both fall
	    	// back to an empty name.
	    	e1.printStackTrace(); 
	    }
	} 

	@Override
	public boolean isUsed() {		
		return false;
	}

	@Override
	public void progressBody() {
		
	}

	@Override
	public void sendByBus() {
		 BusProvider.getInstance().post(new MessageEvent(message));	
	}

	@Override
	public String getTitle() {
		// The label works only as a flag: when it was found, a fixed name literal is returned, not
		// appName itself.
		return appName==null?"":"司机宝";
	}

	@Override
	public String getContentText() {
		return "请更新"+(appName==null?"":"司机宝");
	}

	@Override
	public boolean isShow() {
		return false;
	}

	@Override
	public Message getMessage() {
		return message;
	}

	@Override
	public Intent getResultIntent() {
		return null;
	}

	@Override
	public String getHoldCode() {
		return "";
	}

	@Override
	public Bundle getParms() { 
	return null;
	}

	@Override
	public String getSound() { 
		return null;
	}

}
