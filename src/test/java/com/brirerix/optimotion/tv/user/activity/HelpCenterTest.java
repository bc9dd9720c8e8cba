/*
 * Opens the help center the way a viewer does and checks what it shows. A member is made sure of
 * on the server, the home screen's service view is clicked, and the activity it asks for is
 * brought up. In the list, the first row is the contact header, the second a FAQ group title and
 * the third a question. Clicking that question asks for the answer screen with the question's id,
 * and the HTML that screen's WebView loaded is checked.
 */
package com.brirerix.optimotion.tv.user.activity;

import static com.brirerix.optimotion.tv.user.activity.UserCenterTest.click;
import static com.brirerix.optimotion.tv.user.activity.UserCenterTest.home;
import static com.brirerix.optimotion.tv.user.activity.UserCenterTest.member;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.talveno.aifitness.AppHost;
import com.talveno.aifitness.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The help center from the home screen: FAQ groups, the contact header, a question's answer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.TV)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpCenterTest {

    /**
     * Reads the text of a TextView inside a row; a row without that id makes getText throw
     * NullPointerException.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void faqGroupsAndAnswer() throws Exception {
        member("Anna", 60);
        Intent open = click(home(), R.id.view_service).intent;
        Activity help = AppHost.start(open);
        // One second of app time lets the FAQ request answer and the RecyclerView attach its rows;
        // getChildAt sees only attached rows, so reading earlier finds none.
        AppHost.run(1000);
        AppHost.snapshot(help, "help-center");
        RecyclerView rows = help.findViewById(R.id.rc_view);
        View header = rows.getChildAt(0);
        assertEquals("400-000-0000", text(header, R.id.ctv_tel_value));
        assertEquals("Service hours", text(header, R.id.ctv_customer_title));
        assertEquals("Example Fitness Ltd.", text(header, R.id.ctv_fb_value));
        assertEquals("Getting started", text(rows.getChildAt(1), R.id.tv_title));
        View question = rows.getChildAt(2);
        assertEquals("How do I add a member?", text(question, R.id.tv_title_sub));

        question.findViewById(R.id.tv_title_sub).performClick();
        // The click only asks to start; Robolectric records the intent, and getNextStartedActivity
        // takes it off that record.
        Intent detail = shadowOf(help).getNextStartedActivity();
        assertEquals(HelpcenterQandADetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("id"));
        Activity answer = AppHost.start(detail);
        AppHost.run(1000);
        AppHost.snapshot(answer, "help-answer");
        WebView web = answer.findViewById(R.id.webview);
        // Robolectric's WebView keeps the last loadDataWithBaseURL call instead of rendering it,
        // so the answer is checked as the HTML string the screen passed in.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.startsWith("<p>On the home screen choose the empty head"));
    }
}
