/*
 * Produces an OpenVPN client configuration as text. The "client.ovpn" asset is copied line by
 * line, then one "remote" line is added per server address and port, then "nobind" and an inline
 * <auth-user-pass> block with the given credentials.
 */
package com.sdk.vpn.connection;

import android.content.Context;
import android.content.res.AssetManager;

import com.sdk.vpn.api.ServerInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.Vector;

public class OvpnConfigBuilder {

    static String buildConfig(Context context, Vector<ServerInfo> servers, String user, String pass) throws IOException {
        AssetManager am = context.getAssets();
        InputStream inStream = am.open("client.ovpn");

        InputStreamReader in = new InputStreamReader(inStream);
        BufferedReader bufferedReader = new BufferedReader(in);
        String line = "", retConf = "";
        try {
            while((line = bufferedReader.readLine()) != null)
                retConf += line + "\n";
        } finally {
            bufferedReader.close();
        }

        // For each server, the UDP port 53 lines come after all of its other ports: ips [a],
        // udpPorts [1194, 53] and ports [443] give "remote a 1194 udp", "remote a 443 tcp" and
        // "remote a 53 udp". The port 53 line is written for every ip whether or not 53 is listed,
        // and both port lists must be non-null.
        for (ServerInfo server : servers) {
            for (String ip : server.ips) {
                for (int port : server.udpPorts) {
                    // Locale.US in these formats keeps the port digits ASCII whatever the device
                    // locale.
                    if (port != 53)
                        retConf += String.format(Locale.US, "remote %s %d udp\n", ip, port);
                }
                for (Integer p : server.ports) {
                    retConf += String.format(Locale.US, "remote %s %d tcp\n", ip, p);
                }
            }

            for (String ip : server.ips) {
                retConf += String.format(Locale.US, "remote %s %d udp\n", ip, 53);
            }
        }
        retConf += "nobind\n";
        retConf += String.format("<auth-user-pass>\n%s\n%s\n</auth-user-pass>", user, pass);
        return retConf;
    }
}
