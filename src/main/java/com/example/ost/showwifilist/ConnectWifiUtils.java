/*
 * Joins a given WPA2 Wi-Fi network and binds the whole app process to it, reporting to a
 * JavaScript callback as a JSON "status" string. The codes are 10 when a request starts, 0 when
 * the network becomes available, -1 when it is unavailable and 11 after unbinding. On Android 10
 * and later, connectWifi adds a network suggestion and a specifier-based network request whose
 * callback binds the process. On older versions it only reports 10. unregisterNet undoes the
 * binding and releases the callback. Setcallback must run first, because every report goes through
 * devcallback.
 */
package com.example.ost.showwifilist;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.net.wifi.WifiNetworkSuggestion;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.ArrayList;
import java.util.List;

public class ConnectWifiUtils
{
    private static final String TAG = "ConnectWifiUtils";
    private final Context mContext;

    private WifiManager mWifiManager;

    private ConnectivityManager connectivityManager;

    private ConnectivityManager.NetworkCallback networkCallback;

    private static volatile ConnectWifiUtils mInstance;

    private  UniJSCallback devcallback;

    /**
     * Both system services are fetched once here and reused by every later call.
     */
    public ConnectWifiUtils(Context context)
    {
        super();
        mContext = context;
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public void Setcallback(UniJSCallback cb)
    {

        devcallback = cb;
    }


    //断开连接
    public void unregisterNet() {
        // Passing null clears any binding, so traffic goes back to the system default network.
        // setProcessDefaultNetwork is the pre-M form of the same call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            connectivityManager.bindProcessToNetwork(null);
        } else {
            ConnectivityManager.setProcessDefaultNetwork(null);
        }
        // The callback is released only if one is registered, then nulled so that a second call
        // does not release it again.
        if (networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }

        sendmsgtouniapp(11);
    }

    public   void connectWifi(String SSID,String PASS)
    {
        // Status 10 is sent before the version check, so it is reported on every Android version.
        sendmsgtouniapp(10);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            // The suggestion is marked as needing app interaction.
            WifiNetworkSuggestion suggestion =
                    new WifiNetworkSuggestion.Builder()
                            .setSsid(SSID)
                            .setWpa2Passphrase(PASS)
                            .setIsAppInteractionRequired(true)
                            .build();

            List<WifiNetworkSuggestion> suggestionsList = new ArrayList<>();
            suggestionsList.add(suggestion);

            mWifiManager.addNetworkSuggestions(suggestionsList);


            // The specifier names the exact SSID and passphrase. A request built from it makes the
            // system ask the user to approve joining that network.
            WifiNetworkSpecifier specifier = new WifiNetworkSpecifier.Builder()
                    .setSsid(SSID)
                    .setWpa2Passphrase(PASS)
                    .build();

            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .setNetworkSpecifier(specifier)
                    .build();
            // A new request replaces the earlier one, which is released first.
            if (networkCallback != null) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            }
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    {
                        // Binding routes all of the process's sockets through this network, even
                        // though a specifier network need not have internet access.
                        connectivityManager.bindProcessToNetwork(network);
                    }
                    else
                    {
                        ConnectivityManager.setProcessDefaultNetwork(network);
                    }
                    sendmsgtouniapp(0);
                }

                @Override
                public void onUnavailable() {
                    super.onUnavailable();
                    // Status -1 is reported when the system cannot provide the requested network.
                    sendmsgtouniapp(-1);
                }
            };

            connectivityManager.requestNetwork(request, networkCallback);

        }

    }

    /**
     * Status is sent as a string, for example "-1". devcallback must already be set.
     */
    public void sendmsgtouniapp(int status)
    {
        JSONObject jsonobj = new JSONObject();
        jsonobj.put("status", String.valueOf(status));
        devcallback.invokeAndKeepAlive(jsonobj);

    }


}
