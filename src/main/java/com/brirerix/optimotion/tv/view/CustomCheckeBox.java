/*
 * Focusable, checkable frame whose only child is an image, and that image's background shows both
 * the checked and the focused state. setChecked and onFocusChanged pick from the same four
 * drawables, so the picture follows whichever state changed. Clicks toggle the state only if the
 * view was already clickable when it was constructed.
 */
package com.brirerix.optimotion.tv.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talveno.aifitness.R;

public class CustomCheckeBox extends FrameLayout implements View.OnClickListener, Checkable {

    private boolean checked;
    private ImageView checkImage;

    public CustomCheckeBox(Context context) {
        this(context, null);
    }

    public CustomCheckeBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomCheckeBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //让子view超出容器的部分可见
        setClipChildren(false);
        setClipToPadding(false);
        //初始化子view
        checkImage = new ImageView(context);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        checkImage.setLayoutParams(layoutParams);

        addView(checkImage);
        // The click listener is attached only when the view is clickable at this point, which the
        // super constructor takes from the XML attributes. Making the view clickable later does
        // not attach it.
        if (isClickable()) {
            setOnClickListener(this);
        }
        // Sets the initial background for the unchecked state.
        setChecked(false);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // When focused, checked uses checkbox_selectstate and unchecked uses checkbox_select. When
        // unfocused, checked uses checkbox_unselect and unchecked uses selector_check_box.
        // setChecked applies the same mapping using isFocused().
        if (gainFocus) {
            if (isChecked()) {
                checkImage.setBackgroundResource(R.drawable.checkbox_selectstate);
            } else {
                checkImage.setBackgroundResource(R.drawable.checkbox_select);
            }
        } else {
            if (isChecked()) {
                checkImage.setBackgroundResource(R.drawable.checkbox_unselect);
            } else {
                checkImage.setBackgroundResource(R.drawable.selector_check_box);
            }
        }
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        if (isFocused()) {
            if (isChecked()) {
                checkImage.setBackgroundResource(R.drawable.checkbox_selectstate);
            } else {
                checkImage.setBackgroundResource(R.drawable.checkbox_select);
            }
        } else {
            if (isChecked()) {
                checkImage.setBackgroundResource(R.drawable.checkbox_unselect);
            } else {
                checkImage.setBackgroundResource(R.drawable.selector_check_box);
            }
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        // The value is flipped first and then passed to setChecked, because only setChecked
        // updates the background.
        checked = !checked;
        setChecked(checked);
    }

    @Override
    public void onClick(View v) {
        setChecked(!checked);
    }
}
