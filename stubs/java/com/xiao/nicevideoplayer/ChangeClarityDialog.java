// Stand-in for the NiceVideoPlayer library's com.xiao.nicevideoplayer.ChangeClarityDialog: only the members this app calls.
package com.xiao.nicevideoplayer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/** A list of clarity labels; picking one reports its index, picking the current one or backing out reports no change. */
public class ChangeClarityDialog extends Dialog {

    private final LinearLayout list;
    private int checkedIndex;
    private OnClarityChangedListener listener;

    public ChangeClarityDialog(Context context) {
        super(context);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setGravity(Gravity.CENTER);
        setContentView(list);
    }

    /** Shows items as the choices, with checkedIndex marked as the current one. */
    public void setClarityGrade(List<String> items, int checkedIndex) {
        this.checkedIndex = checkedIndex;
        list.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            TextView item = new TextView(getContext());
            item.setText(items.get(i));
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, 20, 0, 20);
            item.setFocusable(true);
            // Item colors are set only here, so after a pick the highlight stays on the old item
            // until setClarityGrade is called again; the library's dialog instead re-marks the
            // newly chosen item when the clarity changes.
            item.setTextColor(i == checkedIndex ? Color.YELLOW : Color.WHITE);
            final int index = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose(index);
                }
            });
            list.addView(item);
        }
    }

    private void choose(int index) {
        if (listener != null) {
            if (index != checkedIndex) {
                listener.onClarityChanged(index);
            } else {
                listener.onClarityNotChanged();
            }
        }
        checkedIndex = index;
        dismiss();
    }

    public void setOnClarityCheckedListener(OnClarityChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBackPressed() {
        if (listener != null) {
            listener.onClarityNotChanged();
        }
        super.onBackPressed();
    }

    public interface OnClarityChangedListener {

        void onClarityChanged(int clarityIndex);

        void onClarityNotChanged();
    }
}
