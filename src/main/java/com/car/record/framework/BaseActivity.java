/*
 * Base screen that builds a shared action bar with back and action controls, applies slide and
 * zoom transitions, adds a horizontal swipe-back gesture and hosts BaseFragment content in
 * content_frame. initLayout calls super.onCreate itself, builds the bar, injects views and then
 * runs initViews before initData. Each DataTask from withListener is given this activity's
 * observable, which onDestroy notifies. Back presses go first to the content fragment through
 * interceptBack, and only fall through to the default handling if it declines.
 */
package com.car.record.framework;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.car.record.R;
import com.car.record.framework.data.DataTask;
import com.car.record.framework.data.IUIDataTask;
import com.car.record.framework.logging.Log;
import com.car.record.support.util.DeviceHelper;
import com.car.record.support.util.ToastUtil;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.Observable;

public abstract class BaseActivity extends FragmentActivity implements IUI, IUIDataTask {
	private TextView titleView;
	// 返回按钮
	private LinearLayout upLayout;
	private ImageView upImage;
	// 除返回按钮外的操作按钮
	private LinearLayout actionLayout;
	private TextView actionButton;
	private ImageView actionImage;

	// notifyObservers() passes nothing on unless setChanged() was called first
	protected Observable observable = new Observable() {
		@Override
		public void notifyObservers() {
			setChanged();
			super.notifyObservers();
		}
	};

	private boolean animationDisabled = false;
	/**
	 * When true, which is the default, dispatchTouchEvent hands every event straight to the
	 * superclass, so the swipe-back check below runs only after this is set false.
	 */
	private boolean swipeBackEnabled = true;
	private int touchStartX = 0;
	private int touchStartY = 0;
	private float scrollOffsetX = 0;
	private float scrollOffsetY = 0;

	private final float swipeDistanceThreshold = 50;

	/**
	 * Stands in for the super.onCreate call, so a subclass calls this from its own onCreate;
	 * initViews and initData run only after the layout and bar views exist.
	 */
	protected void initLayout(Bundle savedInstanceState, int layoutResId) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(R.color.default_bg);
		// 设置XML文件的布局
		this.setContentView(layoutResId);
		// Any exception while tinting or building the custom bar is caught and dropped so the
		// screen still gets its views and data; the bar fields then stay null, which setTitle(int)
		// checks for.
		try {
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.color_24d58c);
			ActionBar actionBar = getActionBar();
			actionBar.setCustomView(R.layout.abs_layout);
			// 返回
			upLayout = (LinearLayout) actionBar.getCustomView().findViewById(R.id.abs_up_layout);
			upImage = (ImageView) upLayout.findViewById(R.id.abs_up);
			titleView = (TextView) actionBar.getCustomView().findViewById(R.id.abs_title);
			// 操作layout
			actionLayout = (LinearLayout) actionBar.getCustomView().findViewById(R.id.abs_action_layout);
			actionButton = (TextView) actionLayout.findViewById(R.id.abs_action_btn);
			actionImage = (ImageView) actionLayout.findViewById(R.id.abs_btn_img);

			this.setUpClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// Tapping the title closes the screen the same way the up control does.
			this.titleView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} catch (Exception e) {
		}
		// Injection runs before initViews so subclasses can already use their injected view fields
		// there.
		DeviceHelper.init(this);
		ButterKnife.inject(this);
		this.initViews();
		this.initData();
		PushAgent.getInstance(this).onAppStart();
	}

	protected void onResume() {
		super.onResume();
		// onResume统计
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		// onPause统计
		MobclickAgent.onPause(this);
	}

	public void setAnimationDisabled(boolean value) {
		this.animationDisabled = value;
	}

	public void setSwipeBackEnabled(boolean value) {
		this.swipeBackEnabled = value;
	}

	/**
	 * 动画设置
	 * 
	 * 新画面：right_in + zoom_out
	 * 
	 * 返回：zoom_in + right_out
	 */
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// overridePendingTransition has to follow the start call directly to apply to this launch.
		if (!animationDisabled) {
			overridePendingTransition(R.anim.right_in, R.anim.zoom_out);
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		if (!animationDisabled) {
			overridePendingTransition(R.anim.right_in, R.anim.zoom_out);
		}
	}

	public void finish() {
		super.finish();
		// The reverse pair of the launch animation, so closing mirrors opening.
		if (!animationDisabled) {
			overridePendingTransition(R.anim.zoom_in, R.anim.right_out);
		}
	}

	/**
	 * 子类可在分发前拦截触摸事件，返回true表示已处理
	 */
	@TargetApi(16)
	public boolean interceptTouch(MotionEvent event) {
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// If interceptTouch returns true, the event is consumed here and goes no further.
		if (!interceptTouch(event)) {
			// An IllegalArgumentException thrown during dispatch is printed and the event is
			// reported as unhandled.
			try {
				if (swipeBackEnabled) {
					return super.dispatchTouchEvent(event);
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				return false;
			}
			// 先处理自己的滑动
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				this.touchStartX = (int) event.getX();
				this.touchStartY = (int) event.getY();
			}
			// A release counts as swipe-back when the finger moved more than 100 px right and less
			// than 200 px vertically; for example, down at (20, 300) and up at (150, 380) gives dx
			// 130 and dy 80, so onBackPressed runs and the up event is not dispatched.
			if (event.getAction() == MotionEvent.ACTION_UP
					&& (event.getX() - touchStartX) > 100
					&& (Math.abs(event.getY() - touchStartY) < 200)) {
				onBackPressed();
				return true;
			}
			return super.dispatchTouchEvent(event);
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		// The default back behavior runs only when the content fragment does not consume the
		// press.
		if (!handleFragmentBack()) {
			super.onBackPressed();
		}
	}

	protected boolean handleFragmentBack() {

		// Only a BaseFragment sitting in content_frame of the platform fragment manager is asked;
		// fragments in other containers are not consulted.
		Fragment fragment = getFragmentManager().findFragmentById(R.id.content_frame);
		if (fragment != null && fragment instanceof BaseFragment) {
			if (((BaseFragment) fragment).interceptBack()) {
				return true;
			}
		}

		return false;
	}

	// 响应ActionBar的点击界面
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = true;
		switch (item.getItemId()) {
		// Home is routed through onBackPressed, so fragment interception applies to the bar's home
		// button too, and true is returned.
		case android.R.id.home:
			// ActionBar的home键
			onBackPressed();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;

		}
		return result;
	}

	@Override
	protected void onDestroy() {
		// Notified before super.onDestroy, then ButterKnife.reset clears the injected view fields.
		observable.notifyObservers();
		super.onDestroy();

		ButterKnife.reset((Object) this);
	}

	@Override
	public DataTask withListener(DataTask.DataTaskListener listener) {
		// Each task gets this activity's observable, tying it to the notification sent in
		// onDestroy.
		return new DataTask(listener, observable);
	}

	protected void startFragment(Class<? extends BaseFragment> clazz) {
		// The launching intent's extras become the fragment arguments; with no intent the fragment
		// gets null arguments.
		Bundle args = null;
		if (getIntent() != null) {
			args = getIntent().getExtras();
		}
		startFragmentWithArgs(clazz, args);
	}

	protected void startFragmentWithArgs(Class<? extends BaseFragment> clazz, Bundle args) {
		final Fragment fragment = Fragment.instantiate(this, clazz.getName(), args);

		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		// Replaced without addToBackStack, so back does not bring back the previous fragment in
		// content_frame.
		fragmentTransaction.replace(R.id.content_frame, fragment);
		fragmentTransaction.commit();

	}

	protected void startFragmentInto(Class<? extends BaseFragment> clazz, Bundle args, 
			int layoutId) {
		Log.debug("set content fragment. class={}", clazz.getName());

		Fragment fragment = Fragment.instantiate(this, clazz.getName(), args);

		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		// Same as startFragmentWithArgs but targets the given container id.
		fragmentTransaction.replace(layoutId, fragment);
		fragmentTransaction.commit();
	}

	protected void startFragmentByName(String clazzName, Bundle args) {
		Log.debug("set content fragment. class={}", clazzName);

		// Fragment.instantiate resolves the class by name and throws if it cannot create it.
		Fragment fragment = Fragment.instantiate(this, clazzName, args);
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.content_frame, fragment);
		fragmentTransaction.commit();

	}

	protected void replaceWithFragment(Fragment fragment, Bundle args) {
		// setArguments overwrites any existing arguments and throws if the fragment is already
		// active.
		fragment.setArguments(args);
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.content_frame, fragment);
		fragmentTransaction.commit();
	}

	protected void showToast(String text) {
		ToastUtil.showToast(this, text);
	}

	protected void showToastRes(int resId) {
		ToastUtil.showToast(this, resId);
	}

	public void setUpBackground(int resId) {
		upImage.setBackgroundResource(resId);
	}

	/**
	 * 设置返回按钮的点击事件
	 */
	public void setUpClickListener(View.OnClickListener listener) {
		upLayout.setOnClickListener(listener);
	}

	// 设置标题
	@Override
	public void setTitle(CharSequence title) {

		// A null title leaves the current text unchanged.
		if (title != null) {
			titleView.setText(title);
		}
	}

	@Override
	public void setTitle(int resId) {
		// Guards against the bar not being built yet or its setup having failed in initLayout.
		if (titleView != null) {
			titleView.setText(getResources().getString(resId));
		}
	}

	/**
	 * 设置操作按钮
	 * 
	 * @param text
	 *            按钮文字
	 */
	public void setActionText(CharSequence text) {
		actionButton.setText(text);
	}

	public void setActionTextRes(int resId) {
		actionButton.setText(getResources().getString(resId));
	}

	public void setActionClickListener(View.OnClickListener listener) {
		actionLayout.setOnClickListener(listener);
	}

	public void setActionImageResource(int resId) {
		actionImage.setBackgroundResource(resId);
	}

	public void hideActionLayout() {
		actionLayout.setVisibility(View.GONE);
	}

	public void showActionLayout() {
		actionLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The menu key is reported as handled and never reaches the superclass.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
