/*
 * Minimal CenterDialog that inflates the class warning layout, closes when its empty area is
 * clicked and loads no data.
 */
package com.brirerix.optimotion.tv.classcenter.dialog;

import android.view.View;

import com.talveno.aifitness.R;

public class WarnClassDialog extends CenterDialog {

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_class_warn;
    }

    private void onEmptyAreaClick(View view) {
        dismiss();
    }

    @Override
    protected void initViews() {
        getView().findViewById(R.id.view_empty).setOnClickListener(this::onEmptyAreaClick);
    }

    @Override
    protected void initData() {

    }
}
