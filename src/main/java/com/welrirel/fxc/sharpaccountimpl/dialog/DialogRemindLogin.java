/*
 * Shows a login reminder dialog with only the custom layout and one button. The button launches
 * the manual-login activity through an intent action, then dismisses the dialog.
 */
package com.welrirel.fxc.sharpaccountimpl.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.welrirel.fxc.sharpaccountimpl.R;

public class DialogRemindLogin extends FxcDialog {
	public DialogRemindLogin(final Context context){
		this(context,R.style.FxcDialog);
	}
	public DialogRemindLogin(final Context context,final int theme){
		super(context,theme);

		setCustomView(R.layout.fxc_remindlogindlg, context);
		mLinearLayoutTopView.setVisibility(View.GONE);
		mLinearLayoutMsgView.setVisibility(View.GONE);
		setMainLayoutWidth(720);

		setButton1Click(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.foxconn.intent.action.FXC_ACCOUNTMANUALLOGIN");
				intent.putExtra("dlg_login", true);
				// NEW_TASK allows the launch from a non-Activity context, and SINGLE_TOP reuses an
				// instance already on top.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// A failed launch, such as no activity matching the action, is only printed, and
				// the dialog still dismisses.
				try {
					context.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				DialogRemindLogin.this.dismiss();
			}
		});
	}

	@Override
	public void show(){
	  withButton1Text(mContext.getText(R.string.fxc_sharp_rightnowlogin));
	  super.show();
	}
}
