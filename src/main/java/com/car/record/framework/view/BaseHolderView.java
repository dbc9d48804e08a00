/*
 * Base for list row views: each one inflates a given layout resource into itself and is then
 * filled from a data object through bindView, which the adapters in this package call for each
 * item.
 */
package com.car.record.framework.view;

import android.content.Context;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.car.record.framework.cache.ImgLoader;
import com.car.record.framework.data.BasePo;
import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BaseHolderView extends RelativeLayout {
    private Context context;
    public BaseHolderView(Context context, int resource) {
        super(context);
        this.context = context;
        inflate(this.context, resource, this);
        // Injection must come after inflation, because the annotated child views exist only once
        // the layout is inside this view.
        ButterKnife.inject(this);
    }

    protected abstract void bindView(BasePo po, int position);

    public ImageLoader getImageLoader() {
        return ImgLoader.getImageLoader();
    }

}
