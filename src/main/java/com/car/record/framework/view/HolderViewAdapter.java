/*
 * List adapter that builds each row by reflection from one of a set of BaseHolderView subclasses
 * and binds the item at that position to it. The data list and view classes must be set, through
 * the constructor or the setters, before the list asks for views. A recycled view is reused only
 * when its class matches the class chosen for the row's type.
 */
package com.car.record.framework.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.car.record.framework.data.BasePo;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

public class HolderViewAdapter extends BaseAdapter {
    private Context context;
    /**
     * Indexed by view type; getViewTypeCount reports its length.
     */
    private Class<? extends BaseHolderView>[] viewClasses;

    protected List<? extends BasePo> data;

    public HolderViewAdapter(Context context) {
        this.context = context;
    }

    public HolderViewAdapter(Context context,
                             List<? extends BasePo> data, Class<? extends BaseHolderView>... viewClasses) {
        this.context = context;
        this.viewClasses = viewClasses;
        this.data = data;
    }

    public void setViewClasses(
            Class<? extends BaseHolderView>... viewClasses) {
        this.viewClasses = viewClasses;
    }

    public void setViewClass(Class<? extends BaseHolderView> viewClass) {
        this.viewClasses = new Class[]{viewClass};
    }

    public void setData(List<? extends BasePo> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getPo(position);
    }

    public BasePo getPo(int position) {
        // A null list or a position at or past the end gives null instead of throwing; a negative
        // position still reaches List.get.
        return data != null && data.size() > position ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return -1;
    }

    @Override
    public int getViewTypeCount() {
        return viewClasses != null ? viewClasses.length : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The inherited value is 0 for every position, so only the first view class is used unless
        // a subclass overrides this.
        return super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseHolderView view = null;
        // Matching by class name keeps a row of another holder type from being bound with this
        // item.
        if (convertView != null
                && convertView.getClass().getName()
                .equals(viewClasses[getItemViewType(position)].getName())) {
            view = (BaseHolderView) convertView;
        } else {
            try {
                // Needs a public constructor taking only a Context; subclasses provide it and pass
                // their own layout resource to BaseHolderView.
                view = viewClasses[getItemViewType(position)]
                        .getConstructor(Context.class)
                        .newInstance(context);
            } catch (InstantiationException e) {
                view = null;
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                view = null;
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                view = null;
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                view = null;
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                view = null;
                e.printStackTrace();
            }
        }

        // With no item at this position, binding is skipped and a recycled view keeps showing its
        // previous content.
        if (getPo(position) != null)
            view.bindView(getPo(position), position);
        return view;
    }
}
