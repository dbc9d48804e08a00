/*
 * Sets up process-wide services when the app starts: crash handling, an EventBus subscription for
 * subscriber errors, and then network tracking, the local database, the user manager, feedback,
 * online config and push. That second group runs once and only in the process named
 * com.car.record. The static appContext, registerCallback and unregisterCallback are filled here
 * and read by other code, such as MainActivity passing registerCallback to PushAgent.enable. The
 * nested classes adapt push events: custom messages become toasts posted to the main looper,
 * builder_id 1 gets a custom notification layout, and both register and unregister send a
 * CALLBACK_RECEIVER_ACTION broadcast. onTerminate notifies analytics and then ends the process.
 */
package com.car.record;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;
import android.widget.Toast;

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
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;

import se.emilsjolander.sprinkles.Migration;
import se.emilsjolander.sprinkles.Sprinkles;

public class MyApplication extends Application {

    /**
     * Static guard that lets initOnMainProcess do its work at most once per process, however often
     * it is called.
     */
    private static boolean initialized = false;
    
    /**
     * Assigned in onCreate and null before it runs.
     */
    public static Context appContext;
    
    public static IUmengRegisterCallback registerCallback;
    public static IUmengUnregisterCallback unregisterCallback;
    
    /**
     * Action of the broadcast sent by both the register and unregister callbacks; that intent
     * carries no extras.
     */
    public static final String CALLBACK_RECEIVER_ACTION = "callback_receiver_action";
    
    private PushAgent pushAgent;
    
    @Override
    public void onCreate() {
		super.onCreate();
        
        CrashHandler.getInstance().init();
        
    	appContext = getApplicationContext();

        EventBus bus = EventBus.getDefault();
        // With logging of subscriber exceptions turned off, the bus still posts
        // SubscriberExceptionEvent, which reaches onEvent below because this object is registered
        // on the next line.
        bus.configureLogSubscriberExceptions(false);
        bus.register(this);

        initOnMainProcess();
    }
    
    @Override
    public void onTerminate() {
		super.onTerminate();
		
		MobclickAgent.onKillProcess(appContext);
		// Analytics is notified before this point because nothing runs after the process is
		// killed; System.exit follows the kill.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
    }
    
    // 仅在主进程中初始化一次
    public void initOnMainProcess() {
    	if(!initialized) {
    		// The flag is set before the name check, so a process with a different name also marks
    		// itself done and never runs the setup.
    		initialized = true;
			String currentProcessName = getCurrentProcessName();
	        // Any process whose name differs from this string skips receivers, database, push and
	        // the rest of the setup.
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
    	// Opens the Sprinkles database com.car.record.db and adds one migration that creates a
    	// table for each of the three persistent classes.
    	Sprinkles sprinkles = Sprinkles.init(this, "com.car.record.db", 0);
    	
    	Migration initialMigration = new Migration();
    	initialMigration.createTable(VideoPo.class);
    	initialMigration.createTable(EventStatusPo.class);
    	initialMigration.createTable(LocationPo.class);
    	sprinkles.addMigration(initialMigration);
    }
    
    private void registerConnectivityReceivers() {
        // Seeds NetUtil with the current connectivity state before any broadcast from the
        // receivers below arrives.
        NetUtil.setNetworkAvailable(NetUtil.isNetworkAvailable(appContext));

        registerReceiver(new ConnectivityReceiver(this), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // AutoUploadManager is registered as a separate receiver for the same connectivity action.
        registerReceiver(new AutoUploadManager(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

    }

    /**
     * 订阅者发生异常时，交给默认的未捕获异常处理器处理
     */
    public void onEvent(SubscriberExceptionEvent exceptionEvent){
        // Passes the subscriber's throwable to the default handler with the current thread, so an
        // exception inside an event subscriber is handled like an uncaught one.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        handler.uncaughtException(Thread.currentThread(), exceptionEvent.throwable);
    }

    private String getCurrentProcessName() {
    	int pid = android.os.Process.myPid();
    	// The package name is kept as the result when no running process entry matches this pid.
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

    	PushMessageHandler messageHandler = new PushMessageHandler(this);
    	pushAgent.setMessageHandler(messageHandler);
    	
      /**
     * 自定义行为的回调处理
     * */
    	NotificationClickHandler notificationClickHandler = new NotificationClickHandler(this);
    	pushAgent.setNotificationClickHandler(notificationClickHandler);
    	
        // Also stored in the static fields, which is how MainActivity gets registerCallback for
        // PushAgent.enable.
        registerCallback = new RegisterCallback(this);
        pushAgent.setRegisterCallback(registerCallback);
        unregisterCallback = new UnregisterCallback(this);
        pushAgent.setUnregisterCallback(unregisterCallback);
    }

    static class ConnectivityReceiver extends BroadcastReceiver {

    	final MyApplication application;

    	ConnectivityReceiver(MyApplication application) {
    		this.application = application;
    	}

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to false, so the network then counts as available; only a
            // true EXTRA_NO_CONNECTIVITY marks it unavailable.
            boolean noConnection = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            NetUtil.setNetworkAvailable(!noConnection);
        }
    }

    static class PushMessageHandler extends UmengMessageHandler {

    	final MyApplication application;

    	PushMessageHandler(MyApplication application) {
    		this.application = application;
    	}

        /**
        * 自定义消息的回调方法
        * */
        @Override
        public void dealWithCustomMessage(final Context context, final UMessage msg) {
        	// Posting to the application's main looper makes the toast get created on the main
        	// thread, whatever thread calls this method.
        	new Handler(application.getMainLooper()).post(new CustomMessageToast(this, msg, context));
        }

        /**
        * 自定义通知栏样式的回调方法
        * */
        @Override
        public Notification getNotification(Context context, UMessage msg) {
        	// Only builder_id 1 gets the custom notification_view layout, with the title, the text
        	// and both icons. Every other value uses the base handler's notification.
        	switch (msg.builder_id) {
        		case 1:
        			NotificationCompat.Builder myBuilder = new NotificationCompat.Builder(context);
        			RemoteViews myNotificationView = new RemoteViews(context.getPackageName(),
        					R.layout.notification_view);

        			myNotificationView.setTextViewText(R.id.notification_title, msg.title);
        			myNotificationView.setTextViewText(R.id.notification_text, msg.text);
        			myNotificationView.setImageViewBitmap(R.id.notification_large_icon,
        					getLargeIcon(context, msg));
        			myNotificationView.setImageViewResource(R.id.notification_small_icon,
        					getSmallIconId(context, msg));
    				myBuilder.setContent(myNotificationView);
    				myBuilder.setAutoCancel(true);
    				Notification mNotification = myBuilder.build();

        			// contentView is also set directly on the built notification, so the custom
        			// layout is attached to it as well as to the builder.
        			mNotification.contentView = myNotificationView;
        			return mNotification;
        		default:
        			return super.getNotification(context, msg);
        	}
        }

        /**
         * Runs on the main looper, posted by dealWithCustomMessage. The click is recorded with UTrack
         * before its custom content is shown in a long toast.
         */
        static class CustomMessageToast implements Runnable {

        	final PushMessageHandler parentHandler;

        	final UMessage message;

        	final Context context;

        	CustomMessageToast(PushMessageHandler handler, UMessage msg, Context context) {
        		this.parentHandler = handler;
        		this.message = msg;
        		this.context = context;
        	}

        	@Override
        	public void run() {
        		//自定义消息的点击统计
        		UTrack.getInstance(parentHandler.application.getApplicationContext()).trackMsgClick(message, false);
        		Toast.makeText(context, message.custom, Toast.LENGTH_LONG).show();
        	}
        }
    }

    /**
     * Only custom-action clicks are overridden. They show the custom content as a long toast.
     */
    static class NotificationClickHandler extends UmengNotificationClickHandler {

    	final MyApplication application;

    	NotificationClickHandler(MyApplication application) {
    		this.application = application;
    	}

    	@Override
    	public void dealWithCustomAction(Context context, UMessage msg) {
    		Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
    	}
    }

    static class RegisterCallback implements IUmengRegisterCallback {

    	final MyApplication application;

    	RegisterCallback(MyApplication application) {
    		this.application = application;
    	}
    	@Override
    	public void onRegistered(String registrationId) {
    		// The registration id is not added to the intent, so receivers get only the action.
    		Intent intent = new Intent(MyApplication.CALLBACK_RECEIVER_ACTION);
    		application.sendBroadcast(intent);
    	}
    }

    static class UnregisterCallback implements IUmengUnregisterCallback {

    	final MyApplication application;

        UnregisterCallback(MyApplication application) {
    		this.application = application;
    	}

    	@Override
        public void onUnregistered(String registrationId) {
            // Uses the same action as registration, so a receiver cannot tell registration from
            // unregistration by the intent alone.
            Intent intent = new Intent(MyApplication.CALLBACK_RECEIVER_ACTION);
            application.sendBroadcast(intent);
        }
    }
}
