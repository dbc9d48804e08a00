/*
 * Keeps the app's login session as one lazily created shared instance: the current user, a session
 * token, the stored credentials and the app config fetched from the server. A login by phone
 * number and password, or by a QQ access token, posts to the server through a DataTask. On HTTP
 * 200 it saves the credentials in PreferenceManager, sets the user and token, and posts onSuccess
 * to the registered UserListeners through a Handler. Any other code calls onError directly.
 * restoreSession rebuilds a session at startup, first from a cached QQ response and otherwise by
 * sending the saved password login again. logout and clearAccount drop the in-memory state and any
 * pending handler posts, and clearAccount also removes the stored keys.
 */
package com.car.record.business.owner.user;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.car.record.MyApplication;
import com.car.record.business.share.AutoUploadManager;
import com.car.record.framework.data.BasePo;
import com.car.record.framework.data.DataTask;
import com.car.record.framework.data.IUIDataTask;
import com.car.record.framework.logging.Log;
import com.car.record.support.manager.PreferenceManager;
import com.car.record.support.util.NetUtil;
import com.car.record.support.util.PhoneUtil;
import com.car.record.support.util.UrlConstants;
import com.google.gson.GsonBuilder;

import java.util.HashSet;
import java.util.Observable;
import java.util.Set;

public class UserManager implements IUIDataTask {
    /**
     * Passed to every DataTask this class creates, as its second constructor argument.
     */
    protected Observable observable = new Observable();
    /**
     * Set lazily by getInstance, replaced by resetInstance and cleared by destroyInstance.
     */
    public static UserManager instance;
    /**
     * Holds the sessionID from a password login or the token from a QQ response.
     */
    private String token;
    private String qqAccessToken;
    private String qqOpenId;

    /**
     * Creates the instance with the application context on the first call, then returns that same
     * object until it is reset or destroyed.
     */
    public static UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager(MyApplication.appContext);
        }
        return instance;
    }

    /**
     * Replaces the instance without calling release, so the old listeners get no onCancel.
     */
    public static void resetInstance() {
        instance = new UserManager(MyApplication.appContext);
    }

    /**
     * Requires an existing instance, since release is called on it before it is set to null.
     */
    public static void destroyInstance() {
        instance.release();
        instance = null;
    }

    /**
     * 释放所有资源
     */
    public void release() {
        loggingIn = false;
        if (currentUser != null) {
            currentUser = null;
        }
        // A copy is needed because the posted runnable runs after listeners.clear() below;
        // iterating the live set would then find no one to cancel.
        final Set<UserListener> cancelled = new HashSet<UserListener>(listeners);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (UserListener listener : cancelled) {
                    listener.onCancel();
                }
            }
        });
        listeners.clear();
    }

    /**
     * 只释放内存中的资源
     */
    public void clearSession() {
        // Unlike release, this keeps the listeners, token, credential fields and stored
        // preferences.
        loggingIn = false;
        if (currentUser != null) {
            currentUser = null;
        }
    }

    BasePo currentUser;
    /**
     * Set only by fetchConfig, and only on an HTTP 200 response.
     */
    ConfigPo config;
    String username;
    /**
     * Holds the password already encoded by PhoneUtil.encodePassword, and this is the value that
     * is sent and saved.
     */
    String password;
    boolean loggingIn;
    private Context context;
    /**
     * Created with no Looper argument, so it is bound to the Looper of the thread that builds the
     * manager, and posted listener calls run there.
     */
    final Handler handler;

    public boolean persistent = true;
    private String cachedUsername;
    Set<UserListener> listeners;

    private UserManager(Context context) {
        handler = new Handler();
        cachedUsername = username;
        this.context = context;
        listeners = new HashSet<UserListener>();
    }


    /**
     * A null password keeps the previously stored encoded password, and the asserts take effect
     * only when assertions are enabled.
     */
    public void login(String username, String password, boolean persistent) {
        currentUser = null;
        this.username = username;
        if (password != null) {
            this.password = PhoneUtil.encodePassword(password);
        }
        this.persistent = persistent;
        assert this.username != null;
        assert this.password != null;
        sendLogin();
    }

    /**
     * Reads the username and password fields, so the caller must set them first, as login and
     * restoreSession do.
     */
    private void sendLogin() {
        new DataTask(new DataTask.DataTaskListener() {
            @Override
            public void onStart(DataTask task) {
                // Set in onStart, so isLoggingIn turns true once the task starts, and the flag is
                // reset on success or by notifyError.
                loggingIn = true;
                task.setUsePost(true);
                task.setUrl(UrlConstants.buildUrl("/api/session"));
                task.addQueryParam("phoneNumber", username);
                task.addQueryParam("password", password);
            }

            @Override
            public void onResponse(int httpCode, String response, DataTask task) {
                // The body is parsed before the status is checked, so that error responses can
                // supply errorCode and message.
                UserPo userPo = task.parseClass(UserPo.class);
                if (httpCode == 200) {
                    loggingIn = false;
                    // The saved password is the encoded one, so restoreSession reads it back and
                    // sends it as it is.
                    PreferenceManager.putString(USERNAME_KEY, username);
                    PreferenceManager.putString(PASSWORD_KEY, password);
                    setCurrentUser(userPo.user);
                    setToken(userPo.sessionID);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (UserListener listener : listeners) {
                                listener.onSuccess(currentUser);
                            }
                        }
                    });
                } else {
                    if (userPo != null) {
                        notifyError(userPo.errorCode, userPo.message);
                    } else {
                        // Used when the body could not be parsed into a UserPo.
                        notifyError(-1, "");
                    }
                }
            }
        }, observable).execute();
        // Posted after execute, so listeners get onStart on the handler thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (UserListener listener : listeners) {
                    listener.onStart();
                }
            }
        });
    }

    /**
     * 登出
     */
    public void logout() {
        if (currentUser != null) {
            currentUser = null;
        }
        // A null token removes every pending post on this handler, including any queued onStart or
        // onSuccess.
        handler.removeCallbacksAndMessages(null);
        loggingIn = false;
        // Only the field is cleared; the saved username and password stay in preferences, so
        // restoreSession can log in again.
        if (password != null) {
            password = null;
        }
        new DataTask(new DataTask.DataTaskListener(){

            @Override
            public void onStart(DataTask task) {
                task.setMethod("DELETE");
                task.setUrl(UrlConstants.buildUrl("/api/session"));
            }

            @Override
            public void onResponse(int httpCode, String response, DataTask task) {
                final UserPo userPo = task.parseClass(UserPo.class);
                // Listeners get onCancel only on HTTP 200, and any other response is ignored.
                if (httpCode == 200) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (UserListener listener : listeners) {
                                listener.onCancel();
                            }
                        }
                    });
                }
            }
        },observable).execute();
    }


    /**
     * 当前用户
     *
     * @return
     */
    public BasePo getCurrentUser() {
        return currentUser;
    }

    /**
     * 设置用户
     *
     * @param user
     */
    public void setCurrentUser(BasePo user) {
        currentUser = user;
    }
    /**
     * 通知错误
     *
     * @param errorCode
     * @param errorMessage
     */
    private void notifyError(int errorCode, String errorMessage) {
        // Runs on the caller's thread rather than through the handler, and iterates a copy so a
        // listener can remove itself inside onError.
        loggingIn = false;
        for (UserListener listener : new HashSet<UserListener>(listeners)) {
            listener.onError(errorCode, errorMessage);
        }
    }

    /**
     * 恢复Sesson
     */
    public void restoreSession() {
        // With no network, only the config fetch at the end runs.
        if (NetUtil.isNetworkAvailable()) {
            username = PreferenceManager.getString(USERNAME_KEY, "");
            password = PreferenceManager.getString(PASSWORD_KEY, "");
            qqAccessToken = PreferenceManager.getString(QQ_ACCESS_TOKEN_KEY, "");
            qqOpenId = PreferenceManager.getString(QQ_OPENID_KEY, "");

            // A stored QQ token takes precedence over a password login, and no request is sent
            // because the cached response is reused.
            if (!qqAccessToken.isEmpty()) {
                String qqInfoResponse = PreferenceManager.getString(QQ_RESPONSE_KEY, "");
                // An empty stored response makes Gson return null, so the code falls through to
                // the password login check.
                QQInfo qqInfo = new GsonBuilder().create().fromJson(qqInfoResponse, QQInfo.class);
                if (qqInfo != null) {
                    setCurrentUser(qqInfo);
                    setToken(qqInfo.data.token);
                    fetchConfig();
                    AutoUploadManager.resumeUploads();
                    // requests waiting for a login (DataTask after errorCode 1000) run again
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (UserListener listener : listeners) {
                                listener.onSuccess(currentUser);
                            }
                        }
                    });
                    return;
                }
            }

            // The login is skipped when a session exists or a login is already pending, so
            // repeated calls do not send duplicate requests.
            if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password) && !isLoggedIn()
                    && !isLoggingIn()) {
                sendLogin();
            }
        }
        // Runs whether or not the network is up.
        fetchConfig();
    }


    /**
     * 是否已登录
     *
     * @return
     */
    public boolean isLoggedIn() {
        return currentUser != null;
    }

    /**
     * 是否正在登录
     *
     * @return
     */
    public boolean isLoggingIn() {
        return loggingIn;
    }

    /**
     * Adds l only when it is not already registered.
     */
    public void addListener(UserListener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeListener(UserListener l) {
        listeners.remove(l);
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public DataTask withListener(DataTask.DataTaskListener listener) {
        return null;
    }

    /**
     * Preference keys shared by the login paths, restoreSession and clearAccount.
     */
    public static final String QQ_ACCESS_TOKEN_KEY = "qq.access_token";
    public static final String QQ_OPENID_KEY = "qq.openid";
    public static final String QQ_RESPONSE_KEY = "qq.response";
    public static final String USERNAME_KEY = "username";
    public static final String PASSWORD_KEY = "password";

    /**
     * Casts currentUser to QQInfo, and in this class it is called only right after a QQ login has
     * set that type.
     */
    final void reportLaunch() {
        new DataTask(new DataTask.DataTaskListener() {
            @Override
            public void onStart(DataTask task) {
                String token = currentUser == null ? "" : ((QQInfo) currentUser).data.token;
                String uid = currentUser == null ? "" : ((QQInfo) currentUser).data.userinfo.uid;
                task.setUsePost(true);
                task.setUrl(UrlConstants.buildUrl("/index.php/Action/Catch/submit"));
                task.addQueryParam("token", token);
                task.addQueryParam("action", "launch");
                // The action_data JSON is built by hand from the token, Build.MODEL, the OS
                // release and the uid, which are empty strings when there is no user.
                String formatedData =  String.format(
                        "{\"token\":\"%s\",\"device_id\":\"%s\",\"os_version\":\"%s\",\"uid\":\"%s\"}",
                        token,Build.MODEL,Build.VERSION.RELEASE,uid);
                task.addQueryParam("action_data", formatedData);
            }

            @Override
            public void onResponse(int httpCode, String response, DataTask task) {
                Log.debug(":" + httpCode);
            }
        },observable).execute();
    }

    /**
     * QQ_RESPONSE_KEY is kept, but restoreSession reads it only when the access token key is
     * non-empty, and that key is removed here.
     */
    public void clearAccount() {
        if (currentUser != null) {
            currentUser = null;
        }
        handler.removeCallbacksAndMessages(null);
        loggingIn = false;
        if (password != null) {
            password = null;
        }
        PreferenceManager.removeString(USERNAME_KEY);
        PreferenceManager.removeString(PASSWORD_KEY);
        PreferenceManager.removeString(QQ_ACCESS_TOKEN_KEY);
        PreferenceManager.removeString(QQ_OPENID_KEY);
        // Posted after removeCallbacksAndMessages, so this onCancel is not dropped by it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (UserListener listener : listeners) {
                    listener.onCancel();
                }
            }
        });
    }

    public void loginWithQQ(final String access_token, final String openid) {
        new DataTask(new DataTask.DataTaskListener() {
            @Override
            public void onStart(DataTask task) {
                loggingIn = true;
                task.setUsePost(true);
                task.setUrl(UrlConstants.buildUrl("/index.php/User/Login/qq.html"));
                task.addQueryParam("access_token", access_token);
                task.addQueryParam("openid", openid);
            }

            @Override
            public void onResponse(int httpCode, String response, DataTask task) {
                QQInfo qqInfo = task.parseClass(QQInfo.class);
                if (httpCode == 200) {
                    loggingIn = false;
                    // The token, openid and raw response are saved so that restoreSession can
                    // rebuild the QQInfo without calling the QQ login again.
                    PreferenceManager.putString(QQ_ACCESS_TOKEN_KEY, access_token);
                    PreferenceManager.putString(QQ_OPENID_KEY, openid);
                    PreferenceManager.putString(QQ_RESPONSE_KEY, response);
                    setCurrentUser(qqInfo);
                    setToken(qqInfo.data.token);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (UserListener listener : listeners) {
                                listener.onSuccess(currentUser);
                            }
                        }
                    });
                    // Runs after setCurrentUser, so the report carries the new QQ token and uid.
                    reportLaunch();
                    AutoUploadManager.resumeUploads();
                } else {
                    if (qqInfo != null) {
                        notifyError(qqInfo.errorCode, qqInfo.message);
                    } else {
                        notifyError(-1, "");
                    }
                }
            }
        }, observable).execute();
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (UserListener listener : listeners) {
                    listener.onStart();
                }
            }
        });
    }

    private void fetchConfig() {
        new DataTask(new DataTask.DataTaskListener() {
            @Override
            public void onStart(DataTask task) {
                // Only a QQInfo user supplies a token; a password-login user or no user sends an
                // empty token.
                String token = currentUser instanceof QQInfo ? ((QQInfo) currentUser).data.token : "";
                // The built URL has three %s slots filled with the OS, the app version name and
                // the token, for example os/android/versions/<name>/token/ when there is no token.
                String url = String.format(UrlConstants.buildUrl("/index.php/Config/App/get_config/os/%s/versions/%s/token/%s")
                        , "android", PhoneUtil.getVersionName(MyApplication.appContext), token);
                task.setUsePost(false);
                task.setUrl(url);
            }

            @Override
            public void onResponse(int httpCode, String response, DataTask task) {
                ConfigPo configResponse = task.parseClass(ConfigPo.class);
                if(httpCode==200){
                    config = configResponse;
                }
            }
        },observable).execute();
        // Listeners also get onStart for a config fetch, not only for logins.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (UserListener listener : listeners) {
                    listener.onStart();
                }
            }
        });
    }

    public ConfigPo getConfig() {
        return config;
    }

    public int getShortVideoLength(){
        // Falls back to 10 until a config has loaded successfully.
        return config == null ? 10 : config.getShortVideoLength();
    }
}
