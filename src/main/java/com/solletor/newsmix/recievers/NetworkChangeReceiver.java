/*
 * Receives connectivity broadcasts, asks ConnectivityManager for the Wi-Fi and mobile network
 * info, and passes an available network on to one INetworkChangeReceiver listener. The listener is
 * kept in an instance field, so it is reached only when the object returned by getInstance is the
 * same one that receives the broadcasts.
 */
package com.solletor.newsmix.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.solletor.newsmix.interfaces.INetworkChangeReceiver;

public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * Set through the setter and null until then; in that case a broadcast with a network
     * available only writes the debug log.
     */
    private INetworkChangeReceiver iNetworkChangeReceiver;

    /**
     * Created lazily on the first getInstance call and reused by every later call.
     */
    private static NetworkChangeReceiver networkChangeReceiver;

    public void setiNetworkChangeReceiver(INetworkChangeReceiver iNetworkChangeReceiver) {
        this.iNetworkChangeReceiver = iNetworkChangeReceiver;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mData = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // The listener fires only when Wi-Fi or mobile data is available; losing both produces no
        // callback. A device without a mobile radio (a Wi-Fi-only tablet) has no mobile info.
        if (mWifi.isAvailable() || (mData != null && mData.isAvailable())) {
            if (iNetworkChangeReceiver != null){
                iNetworkChangeReceiver.onNetworkChangeReceived();
            }
            Log.d("Network Available ", "Flag No 1");
        }
    }

    public static NetworkChangeReceiver getInstance() {

        if (networkChangeReceiver == null) {
            networkChangeReceiver = new NetworkChangeReceiver();
        }

        return networkChangeReceiver;
    }
}
