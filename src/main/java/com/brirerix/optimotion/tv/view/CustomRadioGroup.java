/*
 * Row of CustomRadioButton views built from a string array, with only one checked at a time.
 * setItems creates the buttons inside the inflated inner container and checks the first. It then
 * spaces them either with dp left margins or with equal-weight spacer views. Each button's change
 * listener records checkedIndex and unchecks the others. checkedIndex is a position in the buttons
 * list, not a view id.
 */
package com.brirerix.optimotion.tv.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.base.util.SizeUtils;
import com.brirerix.optimotion.tv.classcenter.view.CustomRadioButton;

import java.util.ArrayList;

/**
 * Describe: 单选选择按钮，可以在页面自由摆动，会自动适配平分，或者传入定位值
 */
public class CustomRadioGroup extends LinearLayout {

    private Context context;
    private ArrayList<CustomRadioButton> buttons;
    private String[] items;
    private LinearLayout container;
    /**
     * Starts at 0, which matches the first button that setItems checks.
     */
    public int checkedIndex;//当前被选中的按钮
    public CustomRadioGroup(Context context) {
        this(context, null);
    }

    public CustomRadioGroup(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomRadioGroup(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * Describe: 自动赋值，分为默认分配平均间隔和指定距离
     *
     * @param items        按钮的文字阵列
     * @param itemPosition 如果为null则用默认布局=平分，如果有值则根据每个值来分配间隔。
     */
    public void setItems(String[] items, int[] itemPosition) {
        this.items = items;
        if (items.length > 0) {
            buttons = new ArrayList<>();
            for (int i = 0; i < items.length; i++) {
                CustomRadioButton button = new CustomRadioButton(context);
                button.setTextContent(items[i]);
                // The first button starts checked with setClickSwitch(false), the same state the
                // listener gives a button when it becomes checked. The other buttons get
                // setClickSwitch(true) only when uncheckOthers runs.
                if (i == 0) {
                    button.setCheckStatus(true);
                    button.setClickSwitch(false);
                } else {
                    button.setCheckStatus(false);
                }

                buttons.add(button);
                container.addView(button);
                // addView gave the button default LinearLayout.LayoutParams, and these are edited
                // in place here.
                LayoutParams layoutParams = (LayoutParams) buttons.get(i).getLayoutParams();
                if (itemPosition != null) {
                    // itemPosition needs at least items.length entries. Each value is a left
                    // margin converted with SizeUtils.dp2px.
                    layoutParams.setMargins(SizeUtils.dp2px(itemPosition[i]), 0, 0, 0);
                } else {
                    // Spacers of width 0 and weight 1 are added only between buttons, so n buttons
                    // get n - 1 equal gaps. Three items give the order button, spacer, button,
                    // spacer, button.
                    if (i != items.length - 1) {
                        View view = new View(container.getContext());
                        container.addView(view);
                        LayoutParams layoutParams1 = (LayoutParams) view.getLayoutParams();
                        layoutParams1.width = 0;
                        layoutParams1.weight = 1;
                    }
                }
            }
            for (int i = 0; i < buttons.size(); i++) {
                // A final copy of the index is captured so that each listener refers to its own
                // button.
                final int position = i;
                buttons.get(i).setOnRbChangeListener(new CustomRadioButton.RbChangeListener() {
                    @Override
                    public void onCheckedChanged(boolean isChecked) {
                        if (isChecked) {
                            checkedIndex = position;
                            buttons.get(position).setClickSwitch(false);
                        }
                        // uncheckOthers acts only when isChecked is true, so an uncheck event
                        // leaves the other buttons unchanged.
                        uncheckOthers(position, isChecked);
                    }
                });
            }
        }
    }

    private void initView() {
        // The layout is inflated with attachToRoot set to true, so it becomes a child of this
        // group. The buttons go into its view with id ll, not into this LinearLayout directly.
        container = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.view_custom_radio_button_group, this, true).findViewById(R.id.ll);
    }

    private void uncheckOthers(int currentIndex, boolean isChecked) {
        for (int i = 0; i < buttons.size(); i++) {
            if (i != currentIndex && isChecked) {
                buttons.get(i).setCheckStatus(false);
                buttons.get(i).setClickSwitch(true);
            }
        }
    }

    /**
     * This method and setCurrentCheckedID index into buttons. They need setItems to have run with
     * at least one item and checkedIndex to be within range.
     */
    public void refreshCurrentChecked(){
        buttons.get(checkedIndex).requestContainerFocus();
    }

    /**
     * The argument is a list position. Only the button at that position is checked here; the
     * others are not unchecked by this method itself.
     */
    public void setCurrentCheckedID(int buttonId) {
        this.checkedIndex = buttonId;
        buttons.get(checkedIndex).setCheckStatus(true);
    }

    public String getCurrentCheckedID() {
        return String.valueOf(checkedIndex);
    }

}
