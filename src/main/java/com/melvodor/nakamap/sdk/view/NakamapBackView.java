/*
 * Compound layout that inflates its own content from the nakamapsdk_back_view layout resource into
 * itself.
 */
package com.melvodor.nakamap.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.melvodor.nakamap.sdk.util.ResourceUtils;

public final class NakamapBackView extends RelativeLayout {

    public NakamapBackView(Context context) {
        this(context, null, 0);
    }
    
    public NakamapBackView(Context context, AttributeSet attr, int style) {
        super(context, attr, style);
        
        // inflater
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Passing this with attachToRoot true adds the inflated views as children, so the view
        // needs no further setup.
        inflater.inflate((Integer) ResourceUtils.getResource("layout", "nakamapsdk_back_view"), this, true);
    }
}
