/*
 * Parses the server discovery response: an "ips" array of server objects becomes ServerInfo
 * entries, and "requester_geo" supplies the caller's country code. parse drives the read, handing
 * each array element to parseServer and the geo object to parseRequesterGeo. validate then adds an
 * error when the list came back empty. VpnStartHelper reads a ServerList from
 * ServerListLoader.discover and then calls validate and getServers.
 */
package com.sdk.vpn.api;

import android.util.JsonReader;

import com.sdk.vpn.json.JsonResponse;

import java.io.IOException;
import java.util.Vector;

public class ServerList extends ResponseBase implements JsonResponse {

    private Vector<ServerInfo> servers;
    private JsonReader pendingReader;
    private String countryCode;

    private ServerInfo parseServer(JsonReader reader) throws IOException {
        ServerInfo server = new ServerInfo();
        // ips starts empty so each "ip" key adds to it; a server object with several "ip" keys
        // collects them all.
        server.ips = new Vector<String>();
        
        if(!reader.hasNext()) {
            return null;
        }

        reader.beginObject();
        while(reader.hasNext()) {
            String name = reader.nextName();
            if(name.equals("ip")) {
                server.ips.add(reader.nextString());
            } else if(name.equals("ports")) {
                // A new vector for each key, so a repeated "ports" key replaces the earlier list
                // rather than adding to it.
                server.ports = new Vector<Integer>();
                reader.beginArray();
                while(reader.hasNext()) {
                    server.ports.add(reader.nextInt());
                }
                reader.endArray();
            } else if (name.equals("udp_ports")) {
                server.udpPorts = new Vector<Integer>();
                reader.beginArray();
                while (reader.hasNext()) {
                    server.udpPorts.add(reader.nextInt());
                }
                reader.endArray();
            } else if(name.equals("geo")) {
                // parseCountry is inherited from ResponseBase, the same call GeoList makes for
                // each of its entries.
                server.geo = parseCountry(reader);
            } else {
                // skipValue skips a whole value, nested objects and arrays included, so unknown
                // server fields don't break parsing.
                reader.skipValue();
            }
        }
        reader.endObject();

        return server;
    }

    private void parseRequesterGeo(JsonReader reader) throws IOException {
        reader.beginObject();
        while(reader.hasNext()) {
            String name = reader.nextName();
            if(name.equals("country_code")) {
                countryCode = reader.nextString();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }


    public boolean validate() {
        // Fires only when no server was parsed and isSuccess() still holds, and the code check
        // stops a second validate from stacking another -12 entry. When validate returns false,
        // VpnStartHelper turns the entry at index 0 into text through ServerError.getText.
        if((servers == null || servers.size() < 1) && isSuccess() && errors.get(0).code != -12) {
            errors.insertElementAt(new ServerError(-12, "No valid servers returned for region"), 0);
        }
        return isSuccess();
    }

    @Override
    public boolean parse(JsonReader reader) throws IOException {
        boolean foundIps = false;
        boolean foundReqesterGeo = false;
        // Reset on every parse, so the list never carries servers over from an earlier response.
        servers = new Vector<ServerInfo>();

        reader.beginObject();
        while(reader.hasNext()) {
            String name = reader.nextName();
            if(name.equals("ips")) {
                reader.beginArray();
                while (reader.hasNext()) {
                    ServerInfo server = parseServer(reader);
                    if (server != null)
                        servers.add(server);
                }
                reader.endArray();
                foundIps = true;
            } else if(name.equals("requester_geo")) {
                parseRequesterGeo(reader);
                foundReqesterGeo = true;
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();

        if (pendingReader != null) {
            loadServers();
        }
        // Both keys must appear: {"ips":[],"requester_geo":{}} returns true with no servers and
        // leaves that case to validate, while a response without "requester_geo" returns false
        // even if servers were read.
        return foundIps && foundReqesterGeo;
    }

    public Vector<ServerInfo> getServers() {
        return servers;
    }

    /**
     * Appends to the list built by parse, so parse must run first. Does nothing
     * when no pending reader is held.
     */
    public void loadServers() throws IOException {
        if(pendingReader != null) {
            pendingReader.beginObject();
            while (pendingReader.hasNext()) {
                String name = pendingReader.nextName();
                if (name.equals("ips")) {
                    pendingReader.beginArray();
                    while(pendingReader.hasNext()) {
                        ServerInfo server = parseServer(pendingReader);
                        if (server != null)
                            servers.add(server);
                    }
                    pendingReader.endArray();
                } else {
                    pendingReader.skipValue();
                }
            }
            pendingReader.endObject();
        }
    }

    /**
     * Null until a response carrying requester_geo.country_code has been parsed.
     */
    public String getCountryCode() {
        return countryCode;
    }
}
