/*
 * Shows the final result of a payment: the show name, plus a success or failure icon, message,
 * colour and button label chosen from the PaymentStatus extra. It closes itself when quit is
 * clicked.
 */
package com.welrirel.fxc.sharpaccountimpl.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrirel.fxc.sharpaccountimpl.R;

public class PaymentQuitActivity extends Activity {
    TextView payment_status_text;
    TextView show_name_text;
    ImageView ok_left;
    Button btn_quit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_quit);
        payment_status_text = (TextView)findViewById(R.id.id_payment_status);
        show_name_text = (TextView) findViewById(R.id.id_show_name);
        ok_left = (ImageView) findViewById(R.id.id_ok);
        btn_quit = (Button) findViewById(R.id.id_btn_quit);

        Intent intent = getIntent();
        if(intent != null){
            // A missing extra defaults to false, so the failure look is shown unless success was
            // passed explicitly.
            boolean payStatus = intent.getBooleanExtra(ThirdPartyPaymentActivity.PaymentStatus, false);
            String showName = intent.getStringExtra(ThirdPartyPaymentActivity.PaymentShowName);
            // Passing null to setText shows empty text when no name was sent.
            show_name_text.setText(showName);
            if (payStatus) {
                ok_left.setBackgroundResource(R.drawable.ok_12);
                payment_status_text.setText(R.string.payment_buy_ok);
                payment_status_text.setTextColor(getResources().getColor(R.color.payment_buy_ok));
                btn_quit.setText(R.string.payment_ok_quit);
            } else {
                ok_left.setBackgroundResource(R.drawable.icon_false);
                payment_status_text.setText(R.string.payment_buy_fail);
                payment_status_text.setTextColor(getResources().getColor(R.color.payment_buy_fail));
                btn_quit.setText(R.string.payment_fail_quit);
            }
        }
    }

    /**
     * It is public and takes a single View parameter, the signature a layout onClick attribute
     * needs. Finishing returns to whatever lies below, since ThirdPartyPaymentActivity has already
     * finished itself.
     */
    public void ClickQuit(View ev) {
        finish();
    }
}
