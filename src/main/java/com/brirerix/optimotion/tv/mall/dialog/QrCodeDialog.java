/*
 * Full-screen dialog showing an optional title and a QR image, which is either loaded from a URL
 * or generated from text. The constructor inflates and fills the views, so the content is fixed at
 * construction; onCreate only attaches that view and stretches the transparent window. A back icon
 * closes the dialog the same way as the back key.
 */
package com.brirerix.optimotion.tv.mall.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.king.zxing.util.CodeUtils;
import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.base.util.GlideUtils;

public class QrCodeDialog extends AlertDialog {
    private String title;
    private String content;
    private boolean isImageUrl;
    private View contentView;

    public QrCodeDialog(Context context, String content, boolean isImageUrl) {
        this(context, null, content, isImageUrl);
    }

    public QrCodeDialog(Context context, String title, String content,
            boolean isImageUrl) {
        super(context);
        this.title = title;
        this.content = content;
        this.isImageUrl = isImageUrl;
        // getContext() is ready once super(context) returns, so inflation can happen here rather
        // than in onCreate.
        contentView = View.inflate(getContext(), R.layout.dialog_qrcode, null);
        initViews(contentView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
        Window window = getWindow();
        // A transparent window background lets the inflated layout, not the default dialog frame,
        // decide what is drawn.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        onWindowAttributesChanged(lp);
    }

    private void initViews(View contentView) {
        // The two-argument constructor passes null, leaving the layout's own title text in place.
        if (title != null) {
            ((TextView) contentView.findViewById(R.id.tv_title)).setText(title);
        }
        ImageView iv = contentView.findViewById(R.id.iv_qrcode);
        // true treats content as an image URL for Glide; false hands the raw string to CodeUtils.createQRCode
        // with 400.
        if (isImageUrl) {
            GlideUtils.getInstance().loadImageDefault(getContext(), content, iv);
        } else {
            iv.setImageBitmap(CodeUtils.createQRCode(content, 400));
        }

        contentView.findViewById(R.id.iv_back).setOnClickListener(v -> {
            onBackClick(v);
        });
    }

    private void onBackClick(View v) {
        // Dialog.onBackPressed cancels the dialog when it is cancelable.
        onBackPressed();
    }
}
