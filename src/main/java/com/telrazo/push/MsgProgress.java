/*
 * Contract for per-type push message handlers, plus a factory that picks the handler class from
 * the message's type code. Builder.newInstace maps the type to a fully qualified class name,
 * creates that class by reflection and calls init with the message and context before returning
 * it. Callers therefore receive a handler whose other methods can already use that state.
 */
package com.telrazo.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telrazo.sijibao.bean.Message;

public interface MsgProgress {

	/**
	 * 初始化消息类
	 * @param seq
	 * @param context 
	 */
	void init(Message seq, Context context);
	/**
	 * 是否满足处理逻辑
	 * @return
	 */
	boolean isUsed();
	/**
	 * 开始处理
	 */
	void progressBody();
	/**
	 * 发送到UI
	 */
	void sendByBus();
	/**
	 * 显示 title
	 * @return
	 */
	String getTitle();
	
	/**
	 * 显示 内容
	 * @return
	 */
	String getContentText();

	

	/**
	 *是否显示
	 * @return
	 */
	boolean isShow();
/**
 * 原消息
 * @return
 */
	Message getMessage();
	/**
	 * 点击后目标页
	 * @return
	 */
	Intent getResultIntent();
	/**
	 * 点击后目标页 Juid
	 * @return
	 */
	String getHoldCode();
	
	/**
	 * Extra data for the target page; the default handler returns null.
	 */
	Bundle getParms();

	String getSound();
	
	/**
	 * Static factory holder; because it is nested in an interface, it is implicitly public and
	 * static.
	 */
	class Builder{
		
		/**
		 * Falls back to DefaultProgressor when seq is null or its type matches no case; for
		 * example, type 8198 and type 8199 both yield CommentProgressor.
		 */
		public static MsgProgress newInstace(Message seq,Context context){
			String name="com.telrazo.push.DefaultProgressor";
			if(seq!=null)
				switch (seq.type) {
					case 8194: 
						name="com.telrazo.sijibao.msg.StockProgressor"; 
					break;  
					case 8198: case 8199:
						name="com.telrazo.sijibao.msg.CommentProgressor";  
					break;
					case 8195: 
						name="com.telrazo.sijibao.msg.ThemeProgressor"; break;  
					case 8197: 
						name="com.telrazo.sijibao.msg.ReminderProgressor"; 
						break;
					/**
					 * 系统 和活动
					 */
					case 28675: case 30583: 
						name="com.telrazo.sijibao.msg.ActivityAndSystemProgressor"; 
					break;
					/**
					 * 文本 语音  图片 
					 */
					case Message.Factory.TYPE_TEXT:	
					case Message.Factory.TYPE_VOICE:
					case Message.Factory.TYPE_IMAGE	:				
						name="com.telrazo.sijibao.msg.NormalProgressor";  
					break;
					case 4101:
						name="com.telrazo.sijibao.msg.Custom5PRogressor";  
					break; 
					/*	地理位置==*/
					case Message.Factory.TYPE_LOCATION: 
						name="com.telrazo.sijibao.msg.LocationProgressor";
					break;
					/*	群===*/
					case 4104: 
					case 4105:
						name="com.telrazo.sijibao.msg.NewGroupProgressor";
					break;
					case 26505:
						name="com.telrazo.sijibao.msg.NewAgentProgressor";
					break;  
					case 26512: 
						name="com.telrazo.sijibao.msg.TipProgressor";break;  
						case 24594:
							name="com.telrazo.sijibao.msg.RefreshProgressor";									
							break;
						case 4114:
							name="com.telrazo.sijibao.msg.AddressProgressor";
							break;
						case 24576:
						case 24597:
							name="com.telrazo.sijibao.msg.OrderTipProgressor";
							break;
						case 24580: 
							name="com.telrazo.sijibao.msg.OrderSignTipProgressor";
						break;
						case 24599:
							name="com.telrazo.sijibao.msg.CertifyMsgProcessor";
							break;
						case 24592:
							name="com.telrazo.sijibao.msg.OilMsgProgressor";
							break;
						case 26215:
							name="com.telrazo.sijibao.msg.AlertDialogProcessor";
							break;
						case 4112:
							name = "com.telrazo.sijibao.msg.ContactProgressor";
							break;
						case 36865:
							name = "com.telrazo.sijibao.msg.CarFriendMsgProgressor";
							break;
						default:
							break;
				}
			try {
				 
				// The named class must implement MsgProgress and have an accessible no-argument
				// constructor; a loaded class that is not a MsgProgress throws ClassCastException,
				// which is not caught here.
				MsgProgress progress=	(MsgProgress)Class.forName(name).newInstance(); 
				progress.init(seq, context);
				return progress;
			} catch (InstantiationException e) { 
				e.printStackTrace();
			} catch (IllegalAccessException e) { 
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}  
			// Reached only when loading or instantiating the class failed, so callers must handle
			// a null handler.
			return null;
		}
		
		
	}
	
}
