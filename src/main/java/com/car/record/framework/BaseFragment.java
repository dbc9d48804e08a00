/*
 * Base fragment that wraps each subclass layout in a shared frame holding an empty-state view,
 * then runs initViews before initData once views are injected. createView calls super.onCreateView
 * itself and returns the wrapping frame. Navigation helpers either replace content or hide the
 * current fragment and add a new one on the back stack; other helpers pass title, swipe and
 * animation settings to the hosting BaseActivity. The observable given to each DataTask is
 * notified in onDestroyView, and the progress dialog is built once and reused.
 */
package com.car.record.framework;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.car.record.R;
import com.car.record.framework.data.DataTask;
import com.car.record.framework.data.IUIDataTask;
import com.car.record.framework.logging.Log;
import com.car.record.support.util.DialogUtil;
import com.car.record.support.util.NetUtil;
import com.car.record.support.util.ToastUtil;
import com.car.record.support.widget.CommonEmptyView;

import java.util.Observable;

public abstract class BaseFragment extends Fragment implements IUI, IUIDataTask {
    private ProgressDialog progressDialog;
    public CommonEmptyView emptyView;
    // notifyObservers() passes nothing on unless setChanged() was called first
    public Observable observable = new Observable() {
        @Override
        public void notifyObservers() {
            setChanged();
            super.notifyObservers();
        }
    };

    /**
     * Injection binds into the subclass layout before the hooks run; MATCH_PARENT makes that
     * layout fill the base frame.
     */
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle initSavedState, int layoutResourceID) {
        super.onCreateView(inflater, container, initSavedState);
        ViewGroup rootLayout = (ViewGroup) inflater.inflate(R.layout.fragment_base, container, false);
        View layout = inflater.inflate(layoutResourceID, container, false);
        ButterKnife.inject(this, layout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.addView(layout, params);

        // empty_view comes from fragment_base, not from the subclass layout.
        emptyView = (CommonEmptyView)rootLayout.findViewById(R.id.empty_view);
        // 子类自行进行父类接口的实现
        initViews();
        initData();

        return rootLayout;
    }

    public DataTask withListener(DataTask.DataTaskListener listener) {
        return new DataTask(listener, observable);
    }

    @Override
    public void onDestroyView() {
        // Sent before super.onDestroyView, and before ButterKnife clears the injected fields.
        observable.notifyObservers();
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    public void replaceFragment(Class<?> clazz, Bundle args) {
        Log.debug("replace fragment. class={}", clazz.getName());
        // 实例化一个Fragment
        Fragment fragment = Fragment.instantiate(getActivity(), clazz.getName(), args);

        // Uses this fragment's manager and skips the back stack, so back does not restore the
        // replaced fragment.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.content_frame, fragment);        
        ft.commit();

    }
    protected void replaceFragmentInto(Class<?> clazz, int frameContentId,
            Bundle args) {
        Log.debug("replaceFragment fragment. class={}", clazz.getName());
        Fragment fragment = Fragment.instantiate(getActivity(), clazz.getName(), args);
        // Goes through the activity's manager and pushes onto the back stack, so back restores the
        // previous fragment in that container.
        FragmentManager fm = getActivity().getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(frameContentId, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }
    protected void openFragment(Fragment current, Class<?> clazz, Bundle args) {
        Log.debug("open fragment. class={}", clazz.getName());
        Fragment fragment = Fragment.instantiate(getActivity(), clazz.getName(), args);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // current is hidden rather than removed, keeping its view; popping the back stack undoes
        // both the hide and the add.
        ft.hide(current);
        ft.add(R.id.content_frame, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }
    protected void openFragmentInto(Fragment current, Class<?> clazz,
            int frameContentId, Bundle args) {
        Log.debug("open fragment. class={}", clazz.getName());
        Fragment fragment = Fragment.instantiate(getActivity(), clazz.getName(), args);
        FragmentManager fm = getActivity().getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.hide(current);
        ft.add(frameContentId, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    protected void setTitleRes(int strResId) {
        getActivity().setTitle(strResId);
    }

    protected void setTitleText(CharSequence title) {
        getActivity().setTitle(title);
    }
    public void showToast(String content) {
        // Skips the toast while detached, when there is no activity to use as context.
        if (getActivity() != null) {
            ToastUtil.showToast(getActivity(), content);
        }
    }
    protected void showToastRes(int resId) {
        ToastUtil.showToast(getActivity(), resId);
    }

    public boolean interceptBack() {
        return false;
    }

    protected void setSwipeBackEnabled(boolean value) {

        // Does nothing when the host is not a BaseActivity, including while detached, since a null
        // activity fails instanceof.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setSwipeBackEnabled(value);
        }
    }

    public void setAnimationDisabled(boolean value) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setAnimationDisabled(value);
        }
    }

    public void reload() {

        // Reruns the host activity's initData, not this fragment's.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).initData();
        }
    }

    /**
     * Dialog
     */
    protected void showProgress(String msg) {
        showProgressDialog("", msg);
    }
    protected void showProgressDialog(String title, String content) {
        // Created once and not cancelable by the user; later calls update that same dialog's title
        // and message, so at most one progress dialog exists per fragment.
        if (progressDialog == null) {
            progressDialog = DialogUtil.createProgressDialog((Context) getActivity(), title, content, (DialogInterface.OnCancelListener) null);
            progressDialog.setCancelable(false);
        } else {
            progressDialog.setTitle(title);
            progressDialog.setMessage(content);
        }
        progressDialog.show();
    }

    protected void dismissProgress() {
        // Does nothing if no dialog was ever shown; the dialog is kept for reuse.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /*
     * 判断是否有网络
     */
    public boolean checkNetwork() {
        boolean bResult = false;
        // The do-while(false) lets break skip the success assignment, so no network gives a toast
        // and a false result.
        do {
            if (!NetUtil.isNetworkAvailable()) {
                showToast("网络不可用");
                break;
            }
            bResult = true;
        } while (false);

        return bResult;
    }

    /**
     * 获取空状态view
     */
    public CommonEmptyView getEmptyView(){
        return emptyView;
    }
}
