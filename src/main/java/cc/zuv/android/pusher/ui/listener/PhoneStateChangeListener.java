/*
 * Forwards mobile data connection changes to a PusherServiceListener. Each change is logged with a
 * readable state name, and reaching the connected state calls onConnect(false).
 */
package cc.zuv.android.pusher.ui.listener;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import cc.zuv.android.pusher.service.PusherServiceListener;

public class PhoneStateChangeListener extends PhoneStateListener {

    private static final String TAG = PhoneStateChangeListener.class.getName();

    /**
     * This is never null-checked, so a null listener throws when the data link connects.
     */
    private PusherServiceListener m_listener;

    public PhoneStateChangeListener( PusherServiceListener listener ) {
        this.m_listener = listener;
    }

    @Override
    public void onDataConnectionStateChanged( int state ) {

        super.onDataConnectionStateChanged( state );
        Log.d( TAG, "State = " + state + "," + getState( state ) );

        // Only a fully connected data link triggers a reconnect; connecting, suspended and
        // disconnected states are only logged.
        if ( state == TelephonyManager.DATA_CONNECTED ) {
            // Passes false here, while the connectivity broadcast receiver passes true to the same
            // callback.
            m_listener.onConnect( false );
        }

    }

    private String getState( int val ) {
        switch (val) {
            case TelephonyManager.DATA_CONNECTED:
                return "DATA_CONNECTED";
            case TelephonyManager.DATA_CONNECTING:
                return "DATA_CONNECTING";
            case TelephonyManager.DATA_DISCONNECTED:
                return "DATA_DISCONNECTED";
            case TelephonyManager.DATA_SUSPENDED:
                return "DATA_SUSPENDED";
        }
        // Any code outside the four handled constants falls through to this placeholder, so the
        // debug log always gets a label.
        return "DATA_<UNKNOWN>";
    }

}
