// Stand-in for the TwoWayGridView library's grid: a plain GridView.
package com.jess.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A plain vertical GridView here, whereas the library's grid extends its own TwoWayAbsListView and
 * can also scroll horizontally.
 */
public class TwoWayGridView extends GridView {

    public TwoWayGridView(Context context) {
        super(context);
    }

    public TwoWayGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoWayGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
