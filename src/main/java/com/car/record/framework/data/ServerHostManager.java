/*
 * Resolves a host name to an address through an HTTP lookup service and remembers each successful
 * answer for the life of the process. fetchHost runs a blocking DataTask against DNS_URL_PREFIX
 * plus the name and expects a JSON array of addresses in the body.
 */
package com.car.record.framework.data;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;

public class ServerHostManager {
    // the DNS service (a JSON array of addresses), a setting like UrlConstants' hosts
    private final static String DNS_URL_PREFIX = System.getProperty("car.record.dns.url", "http://127.0.0.1:8765/dns?domain=");
    private static Map<String, String> hostCache = new HashMap<String, String>();

    public static boolean enabled = false;

    public static String resolveHost(final String hostName) {
        String ip;
        // A cached answer is reused, so the address picked at random on the first lookup sticks
        // for later calls.
        if (hostCache.containsKey(hostName)) {
            ip = hostCache.get(hostName);
        } else {
            ip = fetchHost(hostName);
            // a failed lookup is not kept, so the next call asks again
            if (ip != null) {
                hostCache.put(hostName, ip);
            }
        }
        return ip;
    }

    public static String fetchHost(String hostName) {
        DataTask task = new DataTask();
        task.setUrl(DNS_URL_PREFIX + hostName);
        // Runs on the calling thread; during a 403 retry that is a DataTask worker thread.
        task.executeRequest();
        if (task.getResponseCode() == 200) {
            try {
                JSONArray jsons = new JSONArray(task.getResponseBody());
                if (jsons != null && jsons.length() > 0) {
                    int count = jsons.length();
                    Random random = new Random(); 
                    // Example: with three addresses nextInt(3) returns 0, 1 or 2, spreading first
                    // lookups across them; an empty array or a non-200 code yields null.
                    return jsons.getString(random.nextInt(count));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
