// Stand-in for the unpublished TvRecyclerView library (com.owen.tvrecyclerview): only the members this app calls.
package com.owen.tvrecyclerview.widget;

import android.view.View;

/** An {@link TvRecyclerView.OnItemListener} that does nothing; override what you need. */
public class SimpleOnItemListener implements TvRecyclerView.OnItemListener {
    @Override
    public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {
    }

    @Override
    public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
    }

    @Override
    public void onItemClick(TvRecyclerView parent, View itemView, int position) {
    }
}
