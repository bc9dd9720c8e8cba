/*
 * EditText for D-pad navigation that opens the soft keyboard when it gains focus and closes it
 * when focus leaves. On focus loss it stores the current input type and sets TYPE_NULL, and on
 * focus gain it puts the stored type back. All three constructors install this behavior through a
 * single focus listener.
 */
package com.brirerix.optimotion.tv.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;

import com.brirerix.optimotion.tv.base.util.KeyBoardUtils;

public class TvEditTextView extends AppCompatEditText {

    /**
     * Stays TYPE_NULL until the first focus loss, so the first focus gain leaves the XML input
     * type as it is.
     */
    private int mSavedInputType = InputType.TYPE_NULL;

    public TvEditTextView(Context context) {
        super(context);
        setupFocusListener();
    }

    public TvEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupFocusListener();
    }

    public TvEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupFocusListener();
    }

    public void setupFocusListener() {
        // A view keeps only one OnFocusChangeListener, so a caller that sets its own listener
        // removes this keyboard and input-type handling.
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    if (getInputType() == InputType.TYPE_NULL && mSavedInputType != InputType.TYPE_NULL) {
                        setInputType(mSavedInputType);
                    }
                    KeyBoardUtils.openKeyboard(TvEditTextView.this);
                } else {
                    KeyBoardUtils.closeKeyboard(TvEditTextView.this);
                    // While focus is away the input type is TYPE_NULL; the previous type is
                    // set back when focus returns.
                    if (getInputType() != InputType.TYPE_NULL) {
                        mSavedInputType = getInputType();
                    }
                    setInputType(InputType.TYPE_NULL);
                }

            }
        });
    }


}
