package com.brirerix.optimotion.tv.base.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talveno.aifitness.R;

/**
 * Small floating "loading" dialog. Its layout is set once by the application (layoutId); the first
 * TextView in it shows the message, and is hidden when there is none.
 */
public class LoadingDialog extends android.app.Dialog {

    /** Layout of the dialog, set by MyApplication.onCreate. */
    public static int layoutId;

    private TextView messageView;
    private String message;

    public LoadingDialog(@NonNull Context context) {
        super(context, R.style.TransparentDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View content = View.inflate(getContext(), layoutId, null);
        setContentView(content);
        messageView = findTextView(content);
        setMessage(message);
    }

    public void setMessage(String message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
            messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        }
    }

    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
