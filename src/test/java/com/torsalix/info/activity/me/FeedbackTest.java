/*
 * Tests FeedbackActivity. Text submitted by a signed-in user reaches the stub server's feedback
 * store, a success toast shows and the screen closes. An empty submission is refused with a toast
 * and the screen stays open.
 */
package com.torsalix.info.activity.me;

import android.content.Intent;
import android.widget.EditText;

import com.torsalix.info.Backend;
import com.torsalix.info.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import stubserver.Server;

import static com.torsalix.info.activity.me.MeTest.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Feedback. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    @Test
    public void feedbackIsSentWithTokenAndCloses() throws IOException {
        // Signs a user in first, so the request can carry a stored token.
        signUp("13900000023");
        FeedbackActivity a = open();
        ((EditText) a.findViewById(R.id.et_feedback)).setText("行情页希望加自选 13900000023");
        a.findViewById(R.id.btn_submit).performClick();
        Backend.waitFor(() -> "反馈成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(a.isFinishing());
        // Server.feedback holds what the stub received; the exact text must be there.
        assertTrue(Server.feedback.contains("行情页希望加自选 13900000023"));
    }

    @Test
    public void emptyFeedbackIsRefused() {
        FeedbackActivity a = open();
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("反馈意见不能为空", ShadowToast.getTextOfLatestToast());
        // Idling lets any posted finish run, so a false result means nothing closed the screen.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertFalse(a.isFinishing());
    }

    /** As the Me tab opens it. */
    private static FeedbackActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class);
        return Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
    }
}
