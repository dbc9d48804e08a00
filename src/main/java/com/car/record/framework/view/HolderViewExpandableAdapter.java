/*
 * Expandable-list adapter over a map from each group item to its list of children, building group
 * and child rows by reflection from BaseHolderView subclasses in the same way as
 * HolderViewAdapter. Group order is the map's key order, copied into an array whenever a map is
 * set. Keys added to the map later are not seen until setData is called again. Both the group and
 * the child view classes must be set before the list asks for views.
 */
package com.car.record.framework.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.car.record.framework.data.BasePo;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

public class HolderViewExpandableAdapter extends BaseExpandableListAdapter {
    private Context context;
    private Class<? extends BaseHolderView>[] groupViewClasses;
    private Class<? extends BaseHolderView>[] childViewClasses;

    protected Map<BasePo, List<BasePo>> groupChildMap;
    /**
     * Snapshot of the map keys; group position n is groups[n], and children are looked up by that
     * key.
     */
    protected BasePo[] groups;

    public HolderViewExpandableAdapter(Context context) {
        this.context = context;
    }

    public HolderViewExpandableAdapter(Context context,
                                       Map<BasePo, List<BasePo>> groupChildMap) {
        this.context = context;
        this.groupChildMap = groupChildMap;
        // toArray sizes the result itself; the empty array only fixes the element type.
        this.groups = groupChildMap.keySet().toArray(new BasePo[0]);
    }

    public void setGroupViewClasses(
            Class<? extends BaseHolderView>... viewClasses) {
        this.groupViewClasses = viewClasses;
    }

    public void setChildViewClasses(
            Class<? extends BaseHolderView>... viewClasses) {
        this.childViewClasses = viewClasses;
    }

    public void setData(Map<BasePo, List<BasePo>> groupChildMap) {
        this.groupChildMap = groupChildMap;
        this.groups = groupChildMap.keySet().toArray(new BasePo[0]);
    }

    @Override
    public int getGroupCount() {
        // Needs a map from the map-taking constructor or setData first; until then groups is null.
        return groups.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        BasePo po = groups[groupPosition];
        // Every key must map to a non-null list, because the child count is read from it directly.
        return groupChildMap.get(po).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupItem(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildItem(groupPosition, childPosition);
    }

    public BasePo getGroupItem(int groupPosition) {
        return groups[groupPosition];
    }

    public BasePo getChildItem(int groupPosition, int childPosition) {
        return groupChildMap.get(groups[groupPosition]).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every group and child id is 0 and hasStableIds is false, so the list cannot use ids to
        // tell rows apart.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        BaseHolderView view = null;
        // getGroupType is the inherited one, which returns 0 for every group, so only the first
        // group view class is ever chosen here.
        if (convertView != null
                && convertView.getClass().getName()
                .equals(groupViewClasses[getGroupType(groupPosition)].getName())) {
            view = (BaseHolderView) convertView;
        } else {
            try {
                // The class needs a public constructor that takes only a Context.
                view = groupViewClasses[getGroupType(groupPosition)].getConstructor(Context.class)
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

        if (getGroupItem(groupPosition) != null)
            view.bindView(getGroupItem(groupPosition), groupPosition);

        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        BaseHolderView view = null;
        // Child rows follow the same reuse rule, keyed on the child type, which is also 0 for
        // every child unless it is overridden.
        if (convertView != null
                && convertView.getClass().getName()
                .equals(childViewClasses[getChildType(groupPosition, childPosition)].getName())) {
            view = (BaseHolderView) convertView;
        } else {
            try {
                view = childViewClasses[getChildType(groupPosition, childPosition)].getConstructor(Context.class)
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

        if (getChildItem(groupPosition, childPosition) != null)
            view.bindView(getChildItem(groupPosition, childPosition), childPosition);

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are reported as not selectable for every position.
        return false;
    }

}
