/*
 * Builds one HTTP request, runs it on an AsyncTask, optionally through a disk cache, and reports
 * the outcome to a DataTaskListener on the main thread. Callers configure it with the chained
 * setters and then call execute: onPreExecute adds the session cookie, doInBackground runs custom
 * work, serves a valid cached body or calls executeRequest, and onPostExecute reconciles the
 * response with the cache before calling onResponse. executeRequest can also be called directly as
 * a blocking request. A 403 leads to one retry with a resolved Host header, and a 400 carrying
 * errorCode 1000 leads to one session restore, after which the UserListener callbacks re-execute
 * the task. The body is parsed afterwards with parseClass or parseType.
 */
package com.car.record.framework.data;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.car.record.business.owner.user.UserListener;
import com.car.record.business.owner.user.UserManager;
import com.car.record.framework.cache.ADataDiskCache;
import com.car.record.framework.cache.DataDiskCacheImpl;
import com.car.record.framework.logging.Log;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class DataTask implements UserListener, Observer {
    private final static String COOKIE = "Cookie";
    private final static String USER_AGENT = "User-agent";
    private final static String REFERER = "Referer";
    private final static String CONTENT_TYPE = "Content-Type";
    private final static String IF_MODIFIED_SINCE = "If-Modified-Since";
    private final static String LAST_MODIFIED = "Last-Modified";
    private final static String HOST = "Host";
    private final static String SESSION_COOKIE = "sID";

    public final static String PUT = "PUT";
    public final static String DELETE = "DELETE";

    private final static String GET = "GET";
    private final static String POST = "POST";

    public final static int DEFAULT_TIMEOUT = 10000;

    private final static String JSON_CONTENT_TYPE = "application/json";

    /**
     * Decides both the verb family and where query params go: true sends them as a form body,
     * false appends them to the URL.
     */
    private boolean usePost = false;
    /**
     * Set once the 403 Host-header retry has been made, so that retry happens at most once per
     * task.
     */
    private boolean hostRetried = false;

    /**
     * PUT and DELETE take effect only with the matching usePost setting; see executeRequest.
     */
    private String method = GET;
    private String contentType = "application/x-www-form-urlencoded";

    String url;
    private String requestBody;
    /**
     * Host to resolve through ServerHostManager on a 403; while null, no such retry happens.
     */
    private String hostName;
    private int timeout = DEFAULT_TIMEOUT;
    /**
     * Only a count of 0 allows the errorCode 1000 path, so a task restores the session at most
     * once.
     */
    private int retryCount = 0;

    private String referer;
    private String userAgent;

    private List<Pair<String, String>> queryParams;
    private List<Pair<String, String>> requestHeaders;
    private List<Pair<String, String>> cookies;

    /**
     * When set, doInBackground and onPostExecute route the body through diskCache, which is
     * created from url on first use unless one was supplied.
     */
    boolean cacheEnabled;
    ADataDiskCache diskCache;

    int responseCode;
    Map<String, List<String>> responseHeaders;
    String responseBody;
    /**
     * Sent as If-Modified-Since when non-empty; filled from the cache before a revalidating
     * request.
     */
    String ifModifiedSince;
    private InputStream responseStream;

    /**
     * The AsyncTask of the latest execute; cancel and isCancelled act on it and do nothing before
     * execute is called.
     */
    private AsyncTask<Void, Void, Void> asyncTask;
    DataTaskListener listener;

    /**
     * Set only when backgroundWork runs.
     */
    Object result;

    DataTaskDoInBackground backgroundWork;

    private Gson gson;

    private List<GsonTypeAdapterPair> typeAdapters;

    /**
     * Stamped in onPreExecute and onPostExecute, so getDuration covers the whole task, cache reads
     * included.
     */
    long startTime;
    long endTime;

    public DataTask() {
    }

    public DataTask(DataTaskListener listener) {
        this.listener = listener;
    }

    /**
     * Registering as an observer lets the manager cancel this task by notifying its observers.
     */
    public DataTask(DataTaskListener listener, Observable taskManager) {
        this.listener = listener;

        if (taskManager != null) {
            taskManager.addObserver(this);
        }
    }

    /**
     * Passing true interrupts a request blocked in doInBackground; AsyncTask then skips
     * onPostExecute, so the listener gets no onResponse.
     */
    public void cancel() {
        if (asyncTask != null) {
            asyncTask.cancel(true);
        }
    }

    public boolean isCancelled() {
        if (asyncTask != null) {
            return asyncTask.isCancelled();
        }
        return false;
    }

    @SuppressLint("NewApi")
    public DataTask execute() {
        asyncTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (listener != null) {
                    listener.onStart(DataTask.this);
                }

                // addCookie appends, so the current token joins any cookies already set; after a
                // restore the stale sID cookie has already been removed.
                String session = UserManager.getInstance().getToken();
                if (session != null && !session.equals("")) {
                    addCookie(SESSION_COOKIE, session);
                }

                startTime = System.currentTimeMillis();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Custom work replaces the HTTP path; responseCode and responseBody keep their
                // previous values and are reported as they are.
                if (backgroundWork != null) {
                    result = backgroundWork.call();
                } else {
                    if (cacheEnabled) {
                        if (diskCache == null) {
                            diskCache = new DataDiskCacheImpl(url);
                        }
                        // A cache marked valid in this process is served from disk with no
                        // request; responseCode is not set here, so the listener gets the code
                        // left from before, 0 on a first run.
                        if (diskCache.isValid()) {
                            responseBody = diskCache.read();
                        } else {
                            // getLastModified falls back to "0", which is non-empty, so the header
                            // is sent even before any date has been stored.
                            String ifModifiedSince = diskCache.getLastModified();
                            if (!TextUtils.isEmpty(ifModifiedSince)) {
                                DataTask.this.ifModifiedSince = ifModifiedSince;
                            }
                            executeRequest();
                        }
                    } else {
                        executeRequest();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                endTime = System.currentTimeMillis();
                if (cacheEnabled) {
                    // 304 means the server copy is unchanged, so the stored body is used; a 200
                    // with content is stored together with its Last-Modified date. Any other code
                    // leaves the body as received.
                    switch (responseCode) {
                        case 304:
                            responseBody = diskCache.read();
                            break;
                        case 200:
                            // An empty 200 body falls back to the stored copy instead of
                            // overwriting it.
                            if (TextUtils.isEmpty(responseBody)) {
                                responseBody = diskCache.read();
                            } else {
                                List<String> strs = responseHeaders.get(LAST_MODIFIED);
                                // Only the first header value is used; when there is none, the
                                // stored date stays as it was.
                                String lastModified = strs != null ? strs.get(0) : null;
                                
                                if (!TextUtils.isEmpty(lastModified)) {
                                    diskCache.setLastModified(lastModified);
                                }
                                // write also marks the cache valid, so later runs in this process
                                // skip the network for this URL.
                                diskCache.write(responseBody);
                            }
                            break;
                    }
                }
                if (listener != null) {
                    listener.onResponse(responseCode, responseBody, DataTask.this);
                }
            }
        };

        // From API 11 on, plain execute runs tasks one at a time, so the thread pool is named to
        // let tasks run in parallel.
        if (Build.VERSION.SDK_INT < 11) {
            asyncTask.execute();
        } else {
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        return this;
    }

    /**
     * Meant for generic types such as a list of some class; returns null when there is no body or
     * Gson fails, and the failure is only printed.
     */
    public Object parseType(Type type) {
        Object result = null;
        buildGson();
        try {
            if (responseBody != null) {
                result = gson.fromJson(responseBody, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Rebuilt on every parse, so adapters added at any time before parsing are included.
     */
    private void buildGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        if (typeAdapters != null) {
            for (GsonTypeAdapterPair pair : typeAdapters) {
                gsonBuilder.registerTypeAdapter(pair.type, pair.deserializer);
            }
        }
        gson = gsonBuilder.create();
    }

    public void addTypeAdapter(GsonTypeAdapterPair pair) {
        if (typeAdapters == null) {
            typeAdapters = new ArrayList<GsonTypeAdapterPair>();
        }
        typeAdapters.add(pair);
    }

    /**
     * Same null-on-failure behaviour as parseType, for plain classes.
     */
    public <T> T parseClass(Class<T> cls) {
        T result = null;
        
        buildGson();
        try {
            if (responseBody != null) {
                result = gson.fromJson(responseBody, cls);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static interface DataTaskListener {
        void onStart(DataTask dataTask);

        void onResponse(int code, String content, DataTask dataTask);
    }

    /**
     * Runs on the AsyncTask worker thread; its return value becomes result.
     */
    public static interface DataTaskDoInBackground {
        Object call();
    }

    @Override
    public void update(Observable observable, Object arg) {
        cancel();
    }

    public DataTask addQueryParam(String name, String value) {
        if (queryParams == null) {
            queryParams = new ArrayList<Pair<String, String>>();
        }
        queryParams.add(new Pair<String, String>(name, value));
        return this;
    }

    public DataTask addHeader(String name, String value) {
        if (requestHeaders == null) {
            requestHeaders = new ArrayList<Pair<String, String>>();
        }
        requestHeaders.add(new Pair<String, String>(name, value));
        return this;
    }

    public DataTask addCookie(String name, String value) {
        if (cookies == null) {
            cookies = new ArrayList<Pair<String, String>>();
        }
        cookies.add(new Pair<String, String>(name, value));
        return this;
    }

    /**
     * Removes only the first cookie with that name. Example: for [a, sID, sID] the loop stops at
     * index 1 and removes that entry; when nothing matches, index ends at size and nothing is
     * removed.
     */
    private void removeCookie(String name) {
        int index = 0;
        if (cookies != null) {
            for (Pair<String, String> kv : cookies) {
                if (kv.first.equals(name)) {
                    break;
                }
                index++;
            }
            if (index < cookies.size()) {
                cookies.remove(index);
            }
        }
    }

    /**
     * Returns the URL unchanged when there are no params; executeRequest does the same appending
     * itself for non-POST requests.
     */
    public String appendQuery(String url) {
        if (queryParams != null && queryParams.size() > 0) {
            return Util.appendParams(url, queryParams);
        }
        return url;
    }

    public DataTask setUrl(String url) {
        this.url = url;
        return this;
    }

    public DataTask setUsePost(boolean usePost) {
        this.usePost = usePost;
        return this;
    }

    public DataTask setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    public DataTask setReferer(String referer) {
        this.referer = referer;
        return this;
    }

    public void setJsonContentType() {
        contentType = JSON_CONTENT_TYPE;
    }

    public DataTask setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
        return this;
    }

    public DataTask setListener(DataTaskListener listener) {
        this.listener = listener;
        return this;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public Map<String, List<String>> getResponseHeaders() {
        return responseHeaders;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public DataTask setBackgroundWork(DataTaskDoInBackground backgroundWork) {
        this.backgroundWork = backgroundWork;
        return this;
    }

    /**
     * Switches to POST or PUT; the body then wins over query params, which are neither written nor
     * appended to the URL.
     */
    public DataTask setRequestBody(String body) {
        setUsePost(true);
        requestBody = body;
        return this;
    }

    public void setRetryHost(String hostName) {
        this.hostName = hostName;
    }

    public DataTask setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }
    
    public InputStream getResponseStream() {
        return responseStream;
    }

    /**
     * Runs synchronously on the calling thread and clears the response fields first, so a failure
     * shows code 0 and a null body instead of the previous response.
     */
    public DataTask executeRequest() {
        URL url = null;
        HttpURLConnection conn = null;
        responseCode = 0;
        responseHeaders = null;
        responseBody = null;

        try {
            if (usePost) {
                url = new URL(this.url);
            } else {
                // Non-POST requests carry the params in the URL; POST requests send them in the
                // body below.
                url = new URL(queryParams != null ? Util.appendParams(this.url, queryParams) : this.url);
            }

            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            String method;
            // Example: setMethod(PUT) with usePost false yields GET, and setMethod(DELETE) with
            // usePost true yields POST.
            if (usePost) {
                method = this.method.equals(PUT) ? PUT : POST;
            } else {
                method = this.method.equals(DELETE) ? DELETE : GET;
            }
            conn.setRequestMethod(method);
            if (!TextUtils.isEmpty(userAgent)) {
                conn.setRequestProperty(USER_AGENT, userAgent);
            }
            if (!TextUtils.isEmpty(referer)) {
                conn.setRequestProperty(REFERER, referer);
            }
            conn.setRequestProperty(CONTENT_TYPE, contentType);

            if (cookies != null) {
                // All cookies go into a single Cookie header, joined by Util.join with ";".
                conn.setRequestProperty(COOKIE, Util.join(cookies, ";"));
            }

            if (!TextUtils.isEmpty(ifModifiedSince)) {
                conn.setRequestProperty(IF_MODIFIED_SINCE, ifModifiedSince);
            }

            // Custom headers are set last, so one with a name used above replaces that value; the
            // Host header added for a 403 retry is applied here.
            if (requestHeaders != null) {
                for (Pair<String, String> header : requestHeaders) {
                    conn.setRequestProperty(header.first, header.second);
                }
            }

            try {
                // A body is written only for POST or PUT when there is something to send, with
                // requestBody taking precedence over form-encoded params. Write failures are
                // swallowed, so the response code read below decides the outcome.
                if (usePost && (queryParams != null || requestBody != null)) {
                    conn.setDoOutput(true);
                    BufferedWriter out = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
                    out.write(requestBody != null ? requestBody : Util.toQueryString(queryParams));
                    out.close();
                }
            } catch (UnknownHostException e) {
            } catch (IOException e) {
            } catch (Exception e) {
                Log.e(e);
            }

            try {
                // If reading the code throws, responseCode stays 0 and the task goes on with
                // whatever headers are available.
                responseCode = conn.getResponseCode();
            } catch (UnknownHostException e) {
            } catch (IOException e) {
            } catch (Exception e) {
            }
            responseHeaders = conn.getHeaderFields();

            // on 403, retry once with the host resolved through the DNS service
            if (responseCode == 403 && hostName != null && !hostRetried) {
                String host = ServerHostManager.resolveHost(hostName);

                // The property is process-wide and stays set after this call; it is set so the
                // Host property is accepted by HttpURLConnection implementations that restrict it.
                System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
                // addHeader appends to requestHeaders, so the Host header also stays on any later
                // request made by this task.
                addHeader(HOST, host);
                hostRetried = true;
                // The recursive call clears the response fields again, and hostRetried keeps a
                // second 403 from recursing; this call's connection is closed by the finally
                // below.
                return executeRequest();
            }

            if (responseCode == 200) {
                responseStream = conn.getInputStream();
            } else {
                // getErrorStream can return null when the server sent no error data.
                responseStream = conn.getErrorStream();
            }

            try {
                responseBody = Util.readStream(responseStream);
                responseBody = Util.decodeBody(responseBody);
            } catch (IOException e) {
            } catch (Exception e) {
                Log.e(e);
            }

            conn.disconnect();

            // The body is checked with a plain substring match, so it must contain
            // "errorCode":1000 exactly as written. On a match the stale sID cookie is dropped, the
            // session cleared and a restore started with this task as listener. onSuccess then
            // re-runs execute with the new token, and on that run retryCount of 1 blocks another
            // restore and the next branch unregisters the listener.
            if (responseCode == 400 && retryCount == 0 && responseBody != null && responseBody.contains("\"errorCode\":1000")) {
                removeCookie(SESSION_COOKIE);
                UserManager.getInstance().clearSession();
                UserManager.getInstance().addListener(this);
                UserManager.getInstance().restoreSession();
                retryCount++;
            } else if (retryCount > 0) {
                UserManager.getInstance().removeListener(this);
            }
            
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != conn) {
                conn.disconnect();
            }
        }
        return this;
    }

    public Object getResult() {
        return result;
    }

    @Override
    public void onStart() {
        asyncTask.cancel(false);
    }

    @Override
    public void onSuccess(BasePo basePo) {
        execute();
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        UserManager.getInstance().removeListener(this);
        if (listener != null) {
            listener.onResponse(responseCode, responseBody, this);
        }
    }

    @Override
    public void onCancel() {
    }

    /**
     * Returns -1 while either timestamp is missing or when they are equal; for example start 1000
     * and end 1000 give 0, so -1.
     */
    public long getDuration() {
        long duration = endTime - startTime;
        return duration > 0 ? duration : -1;
    }
    
    /**
     * Empties the lists but keeps url, body, method and cache settings, so the task can be
     * reconfigured and reused.
     */
    public void clearParams() {
        if (queryParams != null) {
            queryParams.clear();
        }
        if (requestHeaders != null) {
            requestHeaders.clear();
        }
        if (cookies != null) {
            cookies.clear();
        }
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

}
