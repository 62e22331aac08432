/*
 * Starts a VPN connection in stages. start checks VPN permission and either hands the consent
 * intent to the host or spawns VpnStartThread, whose run calls connect. connect checks the
 * network, loads the server list, builds an OpenVPN profile from it with OvpnConfigBuilder and
 * launches it, reporting progress through the callback. A shared counter lets reset, or a newer
 * connect, stop an older connect from launching once its blocking load returns.
 */
package com.sdk.vpn.connection;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.VpnService;
import android.util.Log;

import com.sdk.vpn.StringResources;
import com.sdk.vpn.api.ServerInfo;
import com.sdk.vpn.api.ServerList;
import com.sdk.vpn.api.ServerListLoader;
import com.sdk.vpn.api.VpnCredentials;

import de.blinkt.openvpn.OpenVPN;
import de.blinkt.openvpn.ConfigParser;
import de.blinkt.openvpn.NetworkState;
import de.blinkt.openvpn.NetworkStateDetector;
import de.blinkt.openvpn.ProfileManager;
import de.blinkt.openvpn.VPNLaunchHelper;
import de.blinkt.openvpn.VpnProfile;

import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

public class VpnStartHelper {

    /**
     * Moved on by reset() and by each connect(). connect() only starts the profile if it still
     * holds that connect's own value after the blocking load.
     */
    private static final AtomicInteger connecting = new AtomicInteger();

    public static void reset() {
        connecting.incrementAndGet();
    }

    /**
     * Starts the VPN service, asking for VPN permission first if needed.
     */
    public static void start(Context context, VpnActivityCallback callback) {

        // VpnService.prepare returns null when the app already holds VPN permission, and otherwise
        // an intent for the system consent dialog.
        Intent intent = VpnService.prepare(context);
        if (intent != null)
        {
            try {
                // start returns once the intent is handed over; no connect begins on this path.
                callback.startActivityForResult(intent, 65454);
            } catch (ActivityNotFoundException ane) {
                OpenVPN.logError(StringResources.no_vpn_support_image);
                fail(context, callback, context.getString(StringResources.no_vpn_support_image));

            }
        } else {
            // Start vpn service.
            startInBackground(VpnCredentials.load(context), context, callback);
        }
    }

    protected static void fail(Context context, VpnActivityCallback callback, String errorText) {
        callback.onState(ConnectionState.CONNECTIONFAILED);
    }


    public static void startInBackground(VpnCredentials settings, Context context, VpnActivityCallback callback) {
        new VpnStartThread(settings, context, callback).start();
    }

    /**
     * Synchronous method.
     */
    static void connect(VpnCredentials settings, Context context, VpnActivityCallback callback) {

        // Returns with no callback state when OpenVPN is already starting.
        if(OpenVPN.isStarting()) {
            return;
        }

        NetworkState connectState = new NetworkStateDetector(context).detect();
        // No active network, or one not yet connected, ends the attempt as CONNECTIONFAILED before
        // the counter moves.
        if (connectState.networkInfo == null || connectState.networkInfo.getState() != NetworkInfo.State.CONNECTED) {
            fail(context, callback, context.getString(StringResources.error_nonetwork));
            return;
        }
        // A hotspot network reports HOTSPOT and stops here, also leaving the counter unchanged.
        if (connectState.hotspot) {
            callback.onState(ConnectionState.HOTSPOT);
            return;
        }
        // Taken before the load so that a reset() or a newer connect() during it cancels the final
        // start.
        int attempt = connecting.incrementAndGet();
        callback.onState(ConnectionState.CONNECTING);
        try {

            String username = settings.getDeviceId();
            String password = settings.getDevicePassword();
            ServerListLoader serverListLoader = new ServerListLoader(context);
            ServerList serverList = serverListLoader.discover();
            // When validate is false, the first error's text becomes the failure text; for an
            // empty list that is the -12 entry ServerList put first.
            if (!serverList.validate()) {
                fail(context, callback, serverList.getErrors().get(0).getText(context));
                return;
            }
            Vector<ServerInfo> servers = serverList.getServers();
            // The first server only supplies the profile name; every server goes into the
            // configuration.
            ServerInfo serverInfo = servers.get(0);


            ConfigParser cp = new ConfigParser();
            // Inline blocks must be allowed because the built text carries the credentials inside
            // <auth-user-pass>.
            cp.setAllowInline(true);

            String vpnConfig = OvpnConfigBuilder.buildConfig(context, servers, username, password);

            cp.parseConfig(new StringReader(vpnConfig));
            VpnProfile vp = cp.convertProfile();

            vp.mConnectRetryMax = "-1";
            // A profile problem is only logged, and the connect still goes on.
            if (vp.checkProfile(context) != StringResources.no_error_found) {
                Log.i("VpnSdkActivityVPNStartHelper", "ActivityVPNStartHelper " + context.getString(vp.checkProfile(context)));
            }

            vp.mName = serverInfo.geo.toString();

            ProfileManager.setTemporaryProfile(vp);
            // For example, this connect takes attempt 5 and a reset during discover moves the
            // counter to 6, so the profile is stored as temporary but not launched, and no state
            // follows CONNECTING.
            if (connecting.get() == attempt) {
                VPNLaunchHelper.startOpenVpn(vp, context);
            }

        } catch (IOException e) {
            // Failures from discover, the asset read or config parsing end as CONNECTIONFAILED
            // after CONNECTING was already reported.
            e.printStackTrace();
            fail(context, callback, e.getLocalizedMessage());
        } catch (ConfigParser.ConfigParseError e) {
            e.printStackTrace();
            fail(context, callback, e.getLocalizedMessage());
        }
    }

}
