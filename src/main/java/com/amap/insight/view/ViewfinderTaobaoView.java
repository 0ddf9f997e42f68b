/*
 * A container view whose content is entirely the zviewfinder_taobao layout, inflated at
 * construction.
 */
package com.amap.insight.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.amap.insight.R;

public class ViewfinderTaobaoView extends RelativeLayout {

    public ViewfinderTaobaoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true adds the layout's views as children of this RelativeLayout.
        LayoutInflater.from(context).inflate(R.layout.zviewfinder_taobao, this, true);
    }


}
