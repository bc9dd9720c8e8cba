/*
 * A LinearLayout that inflates view_custom_radio_button into itself and drives three inner views:
 * a container, a radio button and a label. The constructor reads the custom_radio_button
 * attributes first and builds the views second, because initViews relies on the fields that
 * readAttributes fills. Clicks on the container toggle the radio button, each checked change is
 * forwarded to an optional RbChangeListener, and focus on the container swaps the label color.
 */
package com.brirerix.optimotion.tv.classcenter.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.base.util.SizeUtils;

public class CustomRadioButton extends LinearLayout {
    private LinearLayout container;
    private RadioButton radioButton;
    private TextView label;

    private String text;
    private int textMarginLeft;
    private int paddingHorizontal;
    private int paddingVertical;
    private int textSize;
    private int checkedTextColor;
    private int uncheckedTextColor;
    private int radioSize;
    private boolean checked;

    public CustomRadioButton(Context context) {
        this(context,null);
    }

    public CustomRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CustomRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context,attrs);
        initViews(context);
    }

    private void initViews(Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.view_custom_radio_button,this,true);
        radioButton = view.findViewById(R.id.rb);
        label = view.findViewById(R.id.tv);
        container = findViewById(R.id.cl);
        // Text size is applied only together with non-empty text, so a layout without text keeps
        // the label's inflated size.
        if (!TextUtils.isEmpty(text)){
            label.setText(text);
            label.setTextSize(textSize);
        }
        // Set before the checked-change listener is attached below, so the initial state never
        // reaches any listener.
        radioButton.setChecked(checked);
        radioButton.setWidth(radioSize);
        radioButton.setHeight(radioSize);


        // The cast assumes the label sits in a LinearLayout, since LayoutParams here is
        // LinearLayout.LayoutParams; its inflated top, right and bottom margins are replaced with
        // zero.
        LayoutParams params = (LayoutParams) label.getLayoutParams();
        params.setMargins(textMarginLeft,0,0,0);
        label.setLayoutParams(params);
        container.setPadding(paddingHorizontal,paddingVertical,paddingHorizontal,paddingVertical);
        container.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Uses checkedTextColor while the container has focus and uncheckedTextColor
                // otherwise; the radio button's checked state plays no part.
                label.setTextColor(v.hasFocus()?checkedTextColor:uncheckedTextColor);
            }
        });

        container.setOnClickListener(new RadioOnClickListener());
        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Fires only when the state actually changes, including changes made through
                // setCheckStatus or the container click; a null listener is skipped.
                if (rbChangeListener!=null)rbChangeListener.onCheckedChanged(isChecked);
            }
        });

    }


    private RbChangeListener rbChangeListener;
    public void setOnRbChangeListener(RbChangeListener l){
        this.rbChangeListener = l;
    }

    public interface RbChangeListener{
        void onCheckedChanged(boolean isChecked);
    }

    private class RadioOnClickListener implements OnClickListener{
        @Override
        public void onClick(View v) {
            // Toggles rather than only checking, so, unlike a plain RadioButton, a second click
            // unchecks it.
            radioButton.setChecked(!radioButton.isChecked());
        }
    }

    private void readAttributes(Context context,AttributeSet attrs) {
        // Attributes are read by raw index 0 to 8 into the styleable array, so the order of the
        // custom_radio_button entries must stay fixed. Sizes use getInteger, so they are taken as
        // plain pixel numbers while the defaults are converted from dp; the text size default of
        // 42 is passed to setTextSize, which treats it as sp.
        TypedArray vTypedArray = context.obtainStyledAttributes(attrs, R.styleable.custom_radio_button);
        textMarginLeft = vTypedArray.getInteger(7,SizeUtils.dp2px(20));
        paddingHorizontal = vTypedArray.getInteger(2,SizeUtils.dp2px(20));
        paddingVertical = vTypedArray.getInteger(3,SizeUtils.dp2px(10));
        textSize = vTypedArray.getInteger(1,42);
        radioSize = vTypedArray.getInteger(4,SizeUtils.dp2px(50));
        checkedTextColor = vTypedArray.getColor(6,context.getResources().getColor(R.color.common_white_ffffff));
        uncheckedTextColor = vTypedArray.getColor(8,context.getResources().getColor(R.color.common_gray_99eee));
        checked = vTypedArray.getBoolean(5,false);
        text = vTypedArray.getString(0);
        vTypedArray.recycle();
    }

    public boolean isChecked(){
        return radioButton.isChecked();
    }

    public void setCheckStatus(boolean checked){
        radioButton.setChecked(checked);
    }

    public void setClickSwitch(boolean clickSwitch){
        // Both views are switched together so neither the container nor the radio button itself
        // can toggle the state while clicks are off.
        container.setClickable(clickSwitch);
        radioButton.setClickable(clickSwitch);
    }

    public void requestContainerFocus(){
        container.requestFocus();
    }

    public void setTextMarginLeft(int textMarginLeft) {
        this.textMarginLeft = textMarginLeft;
        LayoutParams params = (LayoutParams) label.getLayoutParams();
        params.setMargins(textMarginLeft,0,0,0);
        label.setLayoutParams(params);
    }

    public void setContainerPadding(int paddingHorizontal, int paddingVertical) {
        this.paddingHorizontal = paddingHorizontal;
        this.paddingVertical = paddingVertical;
        container.setPadding(paddingHorizontal,paddingVertical,paddingHorizontal,paddingVertical);
    }

    public void setTextContent(String content){
        label.setText(content);
    }
}
