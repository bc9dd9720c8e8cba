/*
 * Filter dialog that keeps three choices (type, sort and mode) as strings in one array, and hands
 * that array to a listener on dismiss. initViews wires each radio button to write its own slot,
 * then clicks a default in each group, so after setup answers holds {"1", "1", "1"} whatever the
 * field initializer says. Tapping the empty area dismisses the dialog.
 */
package com.brirerix.optimotion.tv.classcenter.dialog;

import android.view.View;
import android.widget.RadioButton;

import com.talveno.aifitness.R;

public class SelectDialog extends CenterDialog {

    private OnDismissListener listener;
    /**
     * Slot 0 holds the type (1 to 3), slot 1 the sort (1 or 2) and slot 2 the mode (0 or 1); the
     * initial "0" in slot 2 is replaced when initViews clicks modeGroup2.
     */
    private String[] answers = {"1", "1", "0"};

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_class_select;
    }

    public interface OnDismissListener {
        void onDismissed(String[] answers);
    }

    private void onEmptyAreaClick(View view) {
        dismiss();
    }

    @Override
    protected void initViews() {
        getView().findViewById(R.id.view_empty).setOnClickListener(this::onEmptyAreaClick);

        final RadioButton typeGroup1 = getView().findViewById(R.id.rb1);
        final RadioButton typeGroup2 = getView().findViewById(R.id.rb2);
        final RadioButton typeGroup3 = getView().findViewById(R.id.rb3);

        final RadioButton sortGroup1 = getView().findViewById(R.id.rb4);
        final RadioButton sortGroup2 = getView().findViewById(R.id.rb5);

        final RadioButton modeGroup1 = getView().findViewById(R.id.rb6);
        final RadioButton modeGroup2 = getView().findViewById(R.id.rb7);

        typeGroup1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 answers[0] = "1";
            }
        });
        typeGroup2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answers[0] = "2";
            }
        });
        typeGroup3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answers[0] = "3";
            }
        });

        sortGroup1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answers[1] = "1";
            }
        });
        sortGroup2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answers[1] = "2";
            }
        });

        modeGroup1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answers[2] = "0";
            }
        });
        modeGroup2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answers[2] = "1";
            }
        });

        // These clicks check the default buttons and also run their listeners, so the array
        // matches what is shown: type 1, sort 1, mode 1. Focus then starts on the first type
        // button.
        typeGroup1.performClick();
        sortGroup1.performClick();
        modeGroup2.performClick();
        typeGroup1.requestFocus();

    }

    @Override
    public void dismiss() {
        // The listener is called even when the base dismiss skipped an unattached dialog. It
        // receives this array itself, not a copy, so a later click would change what it holds.
        super.dismiss();
        if (listener != null) {
            listener.onDismissed(answers);
        }
    }

    @Override
    protected void initData() {

    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.listener = listener;
    }
}
