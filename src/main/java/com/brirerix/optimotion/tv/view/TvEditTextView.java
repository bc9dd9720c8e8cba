package com.brirerix.optimotion.tv.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;

import com.brirerix.optimotion.tv.base.util.KeyBoardUtils;

/**
 * This EditText shows the soft keyboard while it has focus and hides it when focus leaves.
 */
public class TvEditTextView extends AppCompatEditText {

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
        // This replaces any focus listener set earlier. A listener set later by a caller replaces
        // this behaviour.
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    KeyBoardUtils.openKeyboard(TvEditTextView.this);
                } else {
                    KeyBoardUtils.closeKeyboard(TvEditTextView.this);
                    // After the first loss of focus the input type stays TYPE_NULL, since this
                    // class never sets it back.
                    setInputType(InputType.TYPE_NULL);
                }

            }
        });
    }


}
