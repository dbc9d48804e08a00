/*
 * Adds a check mode to the reflective list adapter, keeping each item's checked flag on its BasePo
 * rather than on the row view. Every change to a flag or to the mode calls notifyDataSetChanged.
 * getView then copies the item's flag and the adapter's mode onto rows that are
 * BaseMultiChoiceHolderView and leaves other row classes untouched.
 */
package com.car.record.framework.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.car.record.framework.data.BasePo;

import java.util.ArrayList;
import java.util.List;

public class MultiChoiceHolderViewAdapter extends HolderViewAdapter implements IMultiChoiceAdapter{

    private boolean multiChoiceMode = false;

    public MultiChoiceHolderViewAdapter(Context context) {
        super(context);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseHolderView v = (BaseHolderView) super.getView(position, convertView, parent);

        if(v instanceof BaseMultiChoiceHolderView) {

            BaseMultiChoiceHolderView mcv = (BaseMultiChoiceHolderView) v;
            BasePo po = getPo(position);
            // Checking the row from its data object means a recycled row never keeps the check of
            // the item it showed before.
            mcv.setChecked(po.isChecked());
            mcv.setChoiceMode(multiChoiceMode);

        }

        return v;
    }

    @Override
    public boolean isMultiChoiceMode() {
        return multiChoiceMode;
    }

    @Override
    public void selectItem(int position) {
        getPo(position).setChecked(true);
        notifyDataSetChanged();
    }

    public boolean isItemChecked(int position) {
        return getPo(position).isChecked();
    }

    @Override
    public void deselectItem(int position) {
        getPo(position).setChecked(false);
        notifyDataSetChanged();
    }

    public void toggleItem(int position) {
        // Goes through selectItem or deselectItem, so exactly one refresh follows.
        if (isItemChecked(position)) deselectItem(position);
        else selectItem(position);
    }

    @Override
    public void selectAll() {
        for (BasePo po : data) {
            po.setChecked(true);
        }

        notifyDataSetChanged();
    }

    @Override
    public void deselectAll() {
        for (BasePo po : data) {
            po.setChecked(false);
        }

        notifyDataSetChanged();
    }

    @Override
    public void enterMultiChoiceMode() {
        multiChoiceMode = true;
        notifyDataSetChanged();
    }

    @Override
    public void exitMultiChoiceMode() {
        multiChoiceMode = false;
        // Leaving the mode clears every check, and the refresh from deselectAll also redraws the
        // rows with the mode turned off.
        deselectAll();
    }

    @Override
    public List<BasePo> getCheckedItems() {
        // A new list in data order is built on every call.
        List<BasePo> checked = new ArrayList<BasePo>();

        for (BasePo po : data) {
            if (po.isChecked()) checked.add(po);
        }

        return checked;
    }
}
