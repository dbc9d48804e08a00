/*
 * Adds a checked state to holder views so they can serve as Checkable rows; subclasses redraw in
 * onCheckedChanged and react to the adapter's choice mode in setChoiceMode.
 */
package com.car.record.framework.view;

import android.content.Context;
import android.widget.Checkable;

public abstract class BaseMultiChoiceHolderView extends BaseHolderView implements Checkable {

    private boolean checked;

    public BaseMultiChoiceHolderView(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Only a real change fires onCheckedChanged, so binding the same value again does not
        // trigger the callback.
        if (checked != this.checked ) {
            this.checked = checked;
            onCheckedChanged(this.checked);
        }

    }

    protected abstract void  onCheckedChanged(boolean checked);

    protected abstract void setChoiceMode(boolean mode);

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }
}
