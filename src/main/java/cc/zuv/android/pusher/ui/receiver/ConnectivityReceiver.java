/*
 * Turns connectivity broadcasts into connect and disconnect calls on a PusherServiceListener. On
 * each broadcast it reads the active, mobile and wifi network info from ConnectivityManager and
 * logs whichever is present. It then calls onConnect(true) if the active network is connected, or
 * onDisConn(true) when both mobile and wifi report disconnected.
 */
package cc.zuv.android.pusher.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import cc.zuv.android.pusher.service.PusherServiceListener;

public class ConnectivityReceiver extends BroadcastReceiver {

	private static final String TAG = ConnectivityReceiver.class.getName();

	private PusherServiceListener m_listener;

	public ConnectivityReceiver( PusherServiceListener listener ) {
		this.m_listener = listener;
	}

	@Override
	public void onReceive( Context context, Intent intent ) {

		String action = intent.getAction();

		Log.d( TAG, "Action=" + action );

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService( Context.CONNECTIVITY_SERVICE );

		// Any of these three lookups may return null, for example with no active network or on a
		// device without a mobile radio, hence the checks below.
		NetworkInfo active = connectivityManager.getActiveNetworkInfo();
		NetworkInfo mobile = connectivityManager
				.getNetworkInfo( ConnectivityManager.TYPE_MOBILE );
		NetworkInfo wifi = connectivityManager
				.getNetworkInfo( ConnectivityManager.TYPE_WIFI );

		if ( mobile != null ) {
			logNetworkInfo( "Mobile ", mobile );
		}
		if ( wifi != null ) {
			logNetworkInfo( "Wifi ", wifi );
		}
		if ( active != null ) {
			logNetworkInfo( "Active ", active );
		}

		// A connected active network wins even if one radio is down. Intermediate states, or a
		// null radio info, trigger neither callback, so a device with no mobile radio never
		// reaches onDisConn.
		if ( active != null && active.getState() == NetworkInfo.State.CONNECTED ) {
			Log.i( TAG, "Network connected" );
			m_listener.onConnect( true );
		} else if ( mobile != null && wifi != null
				&& mobile.getState() == NetworkInfo.State.DISCONNECTED
				&& wifi.getState() == NetworkInfo.State.DISCONNECTED ) {
			Log.i( TAG, "Network unavailable" );
			m_listener.onDisConn( true );
		}
	}

	/**
	 * The prefix labels which of the three networks each debug line describes.
	 */
	private void logNetworkInfo( String str, NetworkInfo networkInfo ) {

		Log.d( TAG, str + "Network Type=" + networkInfo.getTypeName() + "-"
				+ networkInfo.getType() );
		Log.d( TAG, str + "Network SubType=" + networkInfo.getSubtypeName()
				+ "-" + networkInfo.getSubtype() );
		Log.d( TAG, str + "Network Reason=" + networkInfo.getReason()
				+ ", Extra=" + networkInfo.getExtraInfo() );
		Log.d( TAG, str + "Network State=" + networkInfo.getState()
				+ ", DetailState=" + networkInfo.getDetailedState() );

	}

}
