/*
 * Filter dialog built on a plain AlertDialog. onCreate inflates its layout, makes the window
 * full-width and transparent, then fills three CustomRadioGroup views from string arrays. Choices
 * are not tracked while the dialog is open. They are read back only in dismiss, where the checked
 * ids of the three groups become the answers array passed to the listener.
 */
package com.brirerix.optimotion.tv.classcenter.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.view.CustomRadioGroup;

public class SelectDialog1 extends AlertDialog {

    private CustomRadioGroup typeGroup;
    private CustomRadioGroup sortGroup;
    private CustomRadioGroup modeGroup;
    private String[] answers = {"1", "1", "0"};
    private final Context context;
    private SelectDialog1.OnDismissListener listener;

    public SelectDialog1(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = View.inflate(getContext(), R.layout.dialog_class_select1, null);
        // initViews runs at the end of onCreate, so the three groups are only assigned once the
        // dialog has been created.
        setContentView(view);

        // 设置背景为透明 设置尺寸
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setBackgroundDrawable(new ColorDrawable(
                context.getResources().getColor(R.color.transparent)));
        Rect r = new Rect();
        int visibleHeight = r.height();
        window.getDecorView().getWindowVisibleDisplayFrame(r);
        window
                .setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        visibleHeight == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : visibleHeight);
        window.setWindowAnimations(R.style.DialogIOSAnim);
        window.clearFlags(
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        initViews(view);
    }

    private void onEmptyAreaClick(View view) {
        dismiss();
    }

    protected void initViews(View parentView) {
        parentView.findViewById(R.id.view_empty).setOnClickListener(this::onEmptyAreaClick);
        parentView.findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);

        typeGroup = parentView.findViewById(R.id.crg_type);
        sortGroup = parentView.findViewById(R.id.crg_sort);
        modeGroup = parentView.findViewById(R.id.crg_mode);

        // Each group gets a label array from resources together with an int array: three entries
        // for type, two each for sort and mode.
        typeGroup.setItems(context.getResources().getStringArray(R.array.classarea_filter_type),
                new int[]{122, 130, 60});
        sortGroup.setItems(context.getResources().getStringArray(R.array.classarea_filter_sort),
                new int[]{122, 130});
        modeGroup.setItems(context.getResources().getStringArray(R.array.classarea_filter_mode),
                new int[]{122, 130});

        // Only the type group has its checked state refreshed here.
        typeGroup.refreshCurrentChecked();
    }

    private void onBackClick(View view) {
        dismiss();
    }

    @Override
    public void dismiss() {
        // The ids are read only when a listener is set, and reading them needs onCreate to have
        // run first. Type and sort ids are shifted up by one while mode is passed as is: checked
        // ids "0", "1", "1" give {"1", "2", "1"}, the same 1-based type and sort codes and 0/1
        // mode code that SelectDialog produces.
        if (listener != null) {
            answers = new String[]{
                    String.valueOf(Integer.parseInt(typeGroup.getCurrentCheckedID()) + 1),
                    String.valueOf(Integer.parseInt(sortGroup.getCurrentCheckedID()) + 1),
                    modeGroup.getCurrentCheckedID()};
            // The listener runs before super.dismiss, while the dialog is still showing.
            listener.onDismissed(answers);
        }
        super.dismiss();
    }

    public void setOnDismissListener(SelectDialog1.OnDismissListener listener) {
        this.listener = listener;
    }

    public interface OnDismissListener {
        void onDismissed(String[] answers);
    }
}
