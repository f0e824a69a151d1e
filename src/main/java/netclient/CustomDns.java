/*
 * OkHttp Dns that answers one fixed host name with a fixed IPv4 address and passes every other
 * name to the system resolver.
 */
package netclient;

import android.text.TextUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;

import okhttp3.Dns;

public class CustomDns implements Dns {
    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        // Exact, case-sensitive match; TextUtils.equals also tolerates null.
        if (TextUtils.equals(hostname, "game-server.example")) {
            // A literal address is parsed without any DNS query.
            return Collections.singletonList(InetAddress.getByName("203.0.113.10"));
        }
        return SYSTEM.lookup(hostname);
    }
}
