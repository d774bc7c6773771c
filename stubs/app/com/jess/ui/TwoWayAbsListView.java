// Stand-in for the TwoWayGridView library's list base: only its LayoutParams, which GridView accepts.
package com.jess.ui;

import android.view.ViewGroup;
import android.widget.AbsListView;

public final class TwoWayAbsListView {

    private TwoWayAbsListView() {
    }

    public static class LayoutParams extends AbsListView.LayoutParams {

        public LayoutParams(int w, int h) {
            super(w, h);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
