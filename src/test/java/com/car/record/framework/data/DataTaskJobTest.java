/*
 * Sends DataTask requests to a loopback HTTP server started once per class and checks both what
 * arrived on the wire and what the task reported. startServers accepts connections on a background
 * thread and hands each one to answer on its own thread; answer parses the request line, headers
 * and body into a Request, appends it to the shared requests list, and picks a status and body
 * from the path. Tests go through run, which installs a listener that stores the last code and
 * counts answers, starts the task and polls until an answer arrives. setUp clears requests before
 * each test, so indexes into it refer only to the current test's traffic.
 */
package com.car.record.framework.data;

import com.car.record.MainActivity;
import com.car.record.R;
import com.car.record.TestEnv;
import com.car.record.business.owner.user.UserManager;
import com.car.record.business.search.ServerData;
import com.car.record.framework.BaseFragment;
import com.car.record.framework.cache.ADataDiskCache;
import com.car.record.support.util.FileUtil;
import com.car.record.support.util.PhoneUtil;
import com.google.gson.JsonDeserializer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Requests through DataTask - method, query, headers and the session cookie as DataTask
 * builds them, JSON parsed with type adapters, the encrypted disk cache served on 304, a 403
 * retried once with the host the DNS service (car.record.dns.url) resolves, and tasks cancelled
 * when their screen goes. A small loopback server answers and records each request; it writes
 * header names as given (Last-Modified), as servers do.
 */
@RunWith(RobolectricTestRunner.class)
public class DataTaskJobTest {
    /**
     * Sent as Last-Modified by /cached and expected back unchanged in If-Modified-Since; an exact
     * string match decides between 304 and a full answer.
     */
    private static final String LAST_MODIFIED = "Wed, 01 May 2024 08:00:00 GMT";
    /**
     * Written by the server's per-connection threads and read by the test thread, hence a
     * copy-on-write list.
     */
    private static final List<Request> requests = new CopyOnWriteArrayList<>();
    private static ServerSocket http;
    private static String base;
    /**
     * These counters span the whole class and are never reset, so only the very first /once
     * request and the first flaky lookup fail.
     */
    private static int onceCalls;
    private static int flakyDnsCalls;

    static class Request {
        String method, uri, body;
        /**
         * Case-insensitive keys let tests read headers such as User-agent or Content-Type however
         * the client spelled them.
         */
        Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    }

    /**
     * Target of parseClass: title maps straight from the JSON, while when needs the Date adapter
     * registered in the first test.
     */
    static class Answer {
        String title;
        Date when;
    }

    @BeforeClass
    public static void startServers() throws Exception {
        TestEnv.server();
        // Port 0 asks for any free port, bound to loopback only with a backlog of 50; base is
        // built from the port actually chosen.
        http = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        base = "http://127.0.0.1:" + http.getLocalPort();
        // Lookups go to this server's /dns path with the domain appended after domain=, as the
        // retry test's recorded URI shows.
        System.setProperty("car.record.dns.url", base + "/dns?domain=");
        new Thread(() -> {
            // Once stopServer closes the socket, accept throws, the catch swallows it and this
            // check ends the loop.
            while (!http.isClosed()) {
                try {
                    Socket s = http.accept();
                    new Thread(() -> answer(s)).start();
                } catch (Exception e) {
                    // closed
                }
            }
        }).start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        http.close();
    }
    private static void answer(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            Request r = new Request();
            // The request line is method, URI and version separated by spaces, so index 1 is the
            // whole URI including any query string.
            String[] line = in.readLine().split(" ");
            r.method = line[0];
            r.uri = line[1];
            // Headers end at the first empty line; each is split at its first colon, so values
            // that contain colons, such as dates with times, stay whole.
            for (String h; !(h = in.readLine()).isEmpty(); ) {
                r.headers.put(h.substring(0, h.indexOf(':')), h.substring(h.indexOf(':') + 1).trim());
            }
            char[] body = new char[Integer.parseInt(r.headers.getOrDefault("Content-Length", "0"))];
            // A single read is taken; -1 at end of stream is clamped to 0, giving an empty body.
            r.body = new String(body, 0, Math.max(0, in.read(body)));
            requests.add(r);
            // The query string is stripped for routing, so /dns?domain=x lands in the /dns
            // branches.
            String path = r.uri.replaceAll("\\?.*", "");
            String code = "200 OK", head = "", text = "{\"title\":\"ok\",\"when\":\"2024-05-01\"}";
            // The flaky branch must come before the plain /dns branch: the first lookup of a
            // domain containing flaky gets 500, later ones the address list.
            if (path.equals("/dns") && r.uri.contains("flaky") && flakyDnsCalls++ == 0) {
                code = "500 Internal Server Error";
            } else if (path.equals("/dns")) {
                text = "[\"127.0.0.9\"]";
            } else if (path.equals("/expired")) {
                code = "400 Bad Request";
                text = "{\"errorCode\":1000}";
            } else if (path.equals("/bare400")) {
                code = "400 Bad Request";
                text = "";
            } else if (path.equals("/forbidden") || (path.equals("/once") && onceCalls++ == 0)) {
                code = "403 Forbidden";
            } else if (path.equals("/slow")) {
                // /slow delays 1.5 s, long enough for the cancellation test to cancel its tasks
                // before any answer.
                Thread.sleep(1500);
            } else if (path.equals("/cached") && LAST_MODIFIED.equals(r.headers.get("If-Modified-Since"))) {
                code = "304 Not Modified";
                text = "";
            } else if (path.equals("/cached")) {
                head = "Last-Modified: " + LAST_MODIFIED + "\r\n";
            }
            byte[] out = text.getBytes("UTF-8");
            // An exact Content-Length and Connection: close tell the client where the body ends;
            // the socket closes when the try block exits.
            s.getOutputStream().write(("HTTP/1.1 " + code + "\r\n" + head + "Content-Length: " + out.length
                    + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
            s.getOutputStream().write(out);
        } catch (Exception e) {
            // the client went away
        }
    }

    /** codes: the last code, the number of answers. */
    private static DataTask.DataTaskListener listener(final int[] codes) {
        // codes[0] keeps the last code and codes[1] counts calls, so a task answered twice would
        // show a count above 1.
        return new DataTask.DataTaskListener() {
            @Override
            public void onStart(DataTask t) {
            }

            @Override
            public void onResponse(int c, String content, DataTask t) {
                codes[0] = c;
                codes[1]++;
            }
        };
    }

    /** Runs the task and waits for its answer; returns the code given to the listener. */
    private static int run(DataTask task) throws Exception {
        // -1 means no answer arrived; the wait fails the test if none comes within 5 seconds.
        final int[] codes = {-1, 0};
        task.setListener(listener(codes)).execute();
        assertTrue(TestEnv.waitFor(() -> codes[1] > 0, 5000));
        return codes[0];
    }

    private static Request last() {
        // The most recent request the server saw; after a retry this is the retried request.
        return requests.get(requests.size() - 1);
    }

    @Before
    public void setUp() {
        // Every test starts with storage mounted, no saved logins and no recorded requests.
        TestEnv.mountStorage();
        ServerData.forgetLogins();
        requests.clear();
    }

    @Test
    public void signedInScreenRequestCarriesQueryHeadersAndSessionCookieAndParsesWithAdapters() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        UserManager.getInstance().setToken("sid-h5");
        // The task comes from the signed-in activity; the token set just before it is sent as the
        // sID cookie.
        DataTask task = activity.withListener(null).setUrl(base + "/list").addQueryParam("city", "北京 市")
                .addQueryParam("page", "2").addHeader("X-Device", "h5").setUserAgent("car-record").setReferer("app://discover");
        assertEquals(200, run(task));
        Request r = last();
        // Query values are form-encoded: the two Chinese characters become UTF-8 percent escapes
        // and the space becomes +.
        assertEquals("GET /list?city=%E5%8C%97%E4%BA%AC+%E5%B8%82&page=2", r.method + " " + r.uri);
        assertEquals("sID=sid-h5", r.headers.get("Cookie"));
        assertEquals("h5", r.headers.get("X-Device"));
        assertEquals("car-record", r.headers.get("User-agent"));
        assertEquals("app://discover", r.headers.get("Referer"));
        // The GET request still carries the form content type.
        assertEquals("application/x-www-form-urlencoded", r.headers.get("Content-Type"));

        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // The adapter is added after execution; parseClass then uses it to turn the "2024-05-01"
        // string into a Date with the yyyy-MM-dd format.
        task.addTypeAdapter(new GsonTypeAdapterPair(Date.class, (JsonDeserializer<Date>) (json, type, c) ->
                day.parse(json.getAsString(), new ParsePosition(0))));
        Answer answer = task.parseClass(Answer.class);
        assertEquals("ok", answer.title);
        assertEquals(day.parse("2024-05-01"), answer.when);
    }

    @Test
    public void postPutAndDeleteSendTheirBodies() throws Exception {
        // With POST the query params travel as the form body, not in the URI, and the space in "x
        // y" becomes +.
        run(new DataTask().setUrl(base + "/form").setUsePost(true).addQueryParam("a", "1").addQueryParam("b", "x y"));
        assertEquals("POST /form a=1&b=x+y", last().method + " " + last().uri + " " + last().body);

        DataTask put = new DataTask().setUrl(base + "/item").setRequestBody("{\"n\":1}");
        // setJsonContentType changes the header to application/json; the body goes out exactly as
        // given.
        put.setMethod(DataTask.PUT);
        put.setJsonContentType();
        run(put);
        assertEquals("PUT /item {\"n\":1}", last().method + " " + last().uri + " " + last().body);
        assertEquals("application/json", last().headers.get("Content-Type"));

        // DELETE keeps its params in the URI, as GET does.
        DataTask delete = new DataTask().setUrl(base + "/item").addQueryParam("id", "7");
        delete.setMethod(DataTask.DELETE);
        run(delete);
        assertEquals("DELETE /item?id=7", last().method + " " + last().uri);
    }

    @Test
    public void cachedBodyIsKeptEncryptedAndServedOn304() throws Exception {
        String url = base + "/cached";
        // validCaches is static, so it is cleared first to start this test without any URL marked
        // valid.
        ADataDiskCache.validCaches.clear();
        DataTask first = new DataTask().setUrl(url).setCacheEnabled(true);
        assertEquals(200, run(first));
        // The cache file is named by PhoneUtil.hash of "0" followed by the URL; its bytes are read
        // as ISO-8859-1 so every byte maps to a char, and the plain word ok must not appear.
        File file = new File(FileUtil.getDiskCacheDir(RuntimeEnvironment.getApplication()), PhoneUtil.hash("0" + url));
        assertFalse(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").contains("ok"));

        DataTask fresh = new DataTask().setUrl(url).setCacheEnabled(true);
        // A URL already marked valid in this process is answered from disk with code 0 and no
        // request, so the server has still seen only one.
        assertEquals("valid in this process: not asked again", 0, run(fresh));
        assertEquals(1, requests.size());
        assertEquals(first.getResponseBody(), fresh.getResponseBody());

        ADataDiskCache.validCaches.clear(); // as after a restart
        DataTask again = new DataTask().setUrl(url).setCacheEnabled(true);
        // With the marks cleared the task revalidates with If-Modified-Since, and on the server's
        // 304 it serves the cached body.
        assertEquals(304, run(again));
        assertEquals(LAST_MODIFIED, last().headers.get("If-Modified-Since"));
        assertEquals(first.getResponseBody(), again.getResponseBody());
    }

    @Test
    public void forbiddenIsRetriedOnceWithTheResolvedHost() throws Exception {
        DataTask once = new DataTask().setUrl(base + "/once");
        once.setRetryHost("api.car.record");
        assertEquals(200, run(once));
        assertEquals("/dns?domain=api.car.record", requests.get(1).uri);
        assertEquals("127.0.0.9", last().headers.get("Host"));
        assertEquals(3, requests.size());

        requests.clear();
        // The address looked up for /once above is reused, so only the request and one retry reach
        // the server, and the listener gets the 403.
        DataTask forbidden = new DataTask().setUrl(base + "/forbidden");
        forbidden.setRetryHost("api.car.record");
        assertEquals(403, run(forbidden));
        assertEquals("retried once; the resolved host is kept", 2, requests.size());
    }

    @Test
    public void failedHostLookupIsAskedAgain() throws Exception {
        // The first lookup of a flaky domain gets a 500 and returns null; that failure is not
        // kept, so the second call asks the server again and gets the address.
        assertNull(ServerHostManager.resolveHost("flaky.car.record"));
        assertEquals("127.0.0.9", ServerHostManager.resolveHost("flaky.car.record"));
    }

    @Test
    public void expiryWithoutASessionCookieAndAnEmptyErrorAreAnswered() throws Exception {
        // Saving the login from ServerData.qqLogin() gives the task a login to restore after the
        // errorCode 1000 answer, so it repeats the request once; the listener still gets 400.
        ServerData.saveQqLogin(ServerData.qqLogin()); // the login restored after the expiry
        assertEquals(400, run(new DataTask().setUrl(base + "/expired").addCookie("lang", "zh")));
        assertEquals("asked again after the login", 2, requests.size());
        // With no saved logins, a 400 with an empty body goes straight to the listener.
        ServerData.forgetLogins();
        assertEquals(400, run(new DataTask().setUrl(base + "/bare400")));
    }

    @Test
    public void tasksAreCancelledWhenTheirScreenGoes() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The fragment in content_frame is taken as a BaseFragment, whose tasks are tied to its
        // view.
        BaseFragment page = (BaseFragment) controller.get().getFragmentManager().findFragmentById(R.id.content_frame);
        int[] codes = {-1, 0};
        // Both tasks hit /slow, whose 1.5 s delay keeps them pending while the screen changes
        // below.
        DataTask ofPage = page.withListener(listener(codes)).setUrl(base + "/slow").execute();
        DataTask ofActivity = controller.get().withListener(listener(codes)).setUrl(base + "/slow").execute();
        // Clicking settings replaces the page and destroys its view; after a 100 ms wait only the
        // page's task is cancelled.
        controller.get().findViewById(R.id.settings).performClick();
        TestEnv.waitFor(() -> false, 100);
        assertTrue("the page's view is gone", ofPage.isCancelled());
        assertFalse(ofActivity.isCancelled());
        // Destroying the activity cancels its task; the 2 s wait outlasts the 1.5 s delay, proving
        // neither listener was called.
        controller.pause().stop().destroy();
        assertTrue(ofActivity.isCancelled());
        TestEnv.waitFor(() -> false, 2000);
        assertEquals(0, codes[1]);
    }
}
