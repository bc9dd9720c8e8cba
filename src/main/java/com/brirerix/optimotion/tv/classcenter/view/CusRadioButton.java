/*
 * An AppCompatRadioButton subclass with only the three standard view constructors, each passing
 * straight to the superclass, so it behaves exactly like its parent and can be named in layouts
 * under this package.
 */
package com.brirerix.optimotion.tv.classcenter.view;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

public class CusRadioButton extends AppCompatRadioButton {
    public CusRadioButton(Context context) {
        super(context);
    }

    public CusRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CusRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
