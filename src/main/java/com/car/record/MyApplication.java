package com.car.record;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.car.record.business.owner.user.UserManager;
import com.car.record.business.po.EventStatusPo;
import com.car.record.business.po.LocationPo;
import com.car.record.business.po.VideoPo;
import com.car.record.business.share.AutoUploadManager;
import com.car.record.support.manager.CrashHandler;
import com.car.record.support.util.NetUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.push.FeedbackPush;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.IUmengUnregisterCallback;
import com.umeng.message.PushAgent;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;

import se.emilsjolander.sprinkles.Migration;
import se.emilsjolander.sprinkles.Sprinkles;

public class MyApplication extends Application {

    /**
     * Static guard, so the body of initOnMainProcess runs at most once per process, even when
     * called again.
     */
    private static boolean initialized = false;
    
    public static Context appContext;
    
    public static IUmengRegisterCallback registerCallback;
    public static IUmengUnregisterCallback unregisterCallback;
    
    public static final String CALLBACK_RECEIVER_ACTION = "callback_receiver_action";
    
    private PushAgent pushAgent;
    
    @Override
    public void onCreate() {
		super.onCreate();
        
        CrashHandler.getInstance().init();
        
    	// Set before initOnMainProcess, which relies on it for the network check and
    	// MobclickAgent.
    	appContext = getApplicationContext();

        EventBus bus = EventBus.getDefault();
        bus.configureLogSubscriberExceptions(false);
        bus.register(this);

        initOnMainProcess();
    }
    
    @Override
    public void onTerminate() {
		super.onTerminate();
		
		MobclickAgent.onKillProcess(appContext);
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
    }
    
    // 仅在主进程中初始化一次
    public void initOnMainProcess() {
    	if(!initialized) {
    		// Set before the process check, so a non-main process is also marked initialized and
    		// never retries.
    		initialized = true;
			String currentProcessName = getCurrentProcessName();
	        // The main process is named after the package. Any other process of this app skips
	        // database, receivers, analytics and push setup.
	        if(currentProcessName.equals("com.car.record")) {
	            registerConnectivityReceivers();
	            
	            initDatabase();
	            
	            UserManager.resetInstance();
	            
	            FeedbackPush.getInstance(this).init(false);
	            MobclickAgent.updateOnlineConfig(appContext);
	            initPushAgent();
	        }
    	}
    }
    
    private void initDatabase() {
    	// One initial Migration carries the tables for all three Po classes.
    	Sprinkles sprinkles = Sprinkles.init(this, "com.car.record.db", 0);
    	
    	Migration initialMigration = new Migration();
    	initialMigration.createTable(VideoPo.class);
    	initialMigration.createTable(EventStatusPo.class);
    	initialMigration.createTable(LocationPo.class);
    	sprinkles.addMigration(initialMigration);
    }
    
    private void registerConnectivityReceivers() {
        // Seeds the flag from the current state, so it holds a value before any connectivity
        // broadcast arrives.
        NetUtil.setNetworkAvailable(NetUtil.isNetworkAvailable(appContext));

        registerReceiver(new MyApplication$1(this), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        registerReceiver(new AutoUploadManager(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

    }

    /**
     * 订阅者发生异常时，交给默认的未捕获异常处理器处理
     */
    public void onEvent(SubscriberExceptionEvent exceptionEvent){
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        handler.uncaughtException(Thread.currentThread(), exceptionEvent.throwable);
    }

    /**
     * Falls back to the package name when no running process matches this pid.
     */
    private String getCurrentProcessName() {
    	int pid = android.os.Process.myPid();
    	String processName = getPackageName();
    	ActivityManager manager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
    	for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
    		if (pid == processInfo.pid) {
                processName = processInfo.processName;
            }
    	}
        return processName;
    }
    
    private void initPushAgent() {
    	pushAgent = PushAgent.getInstance(this);
    	
    	pushAgent.setDebugMode(true);

    	MyApplication$2 messageHandler = new MyApplication$2(this);
    	pushAgent.setMessageHandler(messageHandler);
    	
      /**
     * 自定义行为的回调处理
     * */
    	MyApplication$3 notificationClickHandler = new MyApplication$3(this);
    	pushAgent.setNotificationClickHandler(notificationClickHandler);
    	
        // Kept static because MainActivity.onCreate passes registerCallback to pushAgent.enable.
        // Both stay null in a non-main process.
        registerCallback = new MyApplication$4(this);
        pushAgent.setRegisterCallback(registerCallback);
        unregisterCallback = new MyApplication$5(this);
        pushAgent.setUnregisterCallback(unregisterCallback);
    }
}
