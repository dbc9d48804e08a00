package com.car.record;

import android.app.Notification;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

class MyApplication$2 extends UmengMessageHandler {

	final MyApplication application;
	
	MyApplication$2(MyApplication application) {
		this.application = application;
	}
	
    /**
    * 自定义消息的回调方法
    * */
    @Override
    public void dealWithCustomMessage(final Context context, final UMessage msg) {
    	// Posted to the main looper, so the toast is created on the UI thread whatever thread
    	// delivers the message.
    	new Handler(application.getMainLooper()).post(new MyApplication$2$1(this, msg, context));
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
				
    			// contentView is assigned on the built notification as well as through the
    			// builder, so the custom layout is used.
    			mNotification.contentView = myNotificationView;
    			return mNotification;
    		default:
    			return super.getNotification(context, msg);
    	}
    }
	
}
