/*
 * Fills a map, once when the class loads, from each transmitter Endpoint to a secure WebSocket URI
 * built from a scheme, host and path.
 */
package com.volcengine.vegame.common.sdkreporter.transmitter;

import android.util.Log;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

public final class NetworkAddressProvider {
  public static final HashMap<AbstractTransmitter.Endpoint, URI> endpointAddresses = new HashMap<>();

  static {
    endpointAddresses.clear();

    AbstractTransmitter.Endpoint endpoint;

    String scheme, host, path;
    endpoint = AbstractTransmitter.Endpoint.WebSocket_Feishu_Online;
    scheme = "wss";
    host = "report-online.example";
    path = "/v2/report";
    try {
      // The four-argument URI constructor sets no port, so connect keeps the default one. If the
      // constructor throws, the catch logs the parts and leaves this endpoint out of the map. A
      // lookup then returns null, which connect answers with FAIL.
      endpointAddresses.put(endpoint, new URI(scheme, host, path, null));
    } catch (URISyntaxException err) {
      Log.e(NetworkAddressProvider.class.getSimpleName(),
          "failed to parse the address[" +
              "scheme: " + scheme +
              "; host: " + host +
              "; path: " + path +
              "]", err);
    }

    endpoint = AbstractTransmitter.Endpoint.WebSocket_Feishu_BOE;
    scheme = "wss";
    host = "report-staging.example";
    path = "/v2/report";
    try {
      endpointAddresses.put(endpoint, new URI(scheme, host, path, null));
    } catch (URISyntaxException err) {
      Log.e(NetworkAddressProvider.class.getSimpleName(),
          "failed to parse the address[" +
              "scheme: " + scheme +
              "; host: " + host +
              "; path: " + path +
              "]", err);
    }

  }
}
