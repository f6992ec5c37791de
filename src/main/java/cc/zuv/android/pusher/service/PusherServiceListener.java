/*
 * Callback contract for connection and disconnection results, position reports with an overload
 * that adds cell identity fields, and read acknowledgements keyed by a code.
 */
package cc.zuv.android.pusher.service;

public interface PusherServiceListener {

    void onConnect(boolean ret);

    void onDisConn(boolean ret);

    void onLocate(double lat ,double lng, double alt, byte geoType);

    void onLocate(double lat, double lng, double alt, byte geoType, int mcc, int mnc, int lac, int cid, int sid, int nid, int bid);

    void onReaded(String fcode);
}
