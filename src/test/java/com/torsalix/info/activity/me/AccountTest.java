/*
 * Tests registration through SetLoginActivity and password reset through ResetActivity. Each
 * screen is opened directly with the intent the SMS screen would send, and outcomes are checked
 * both on the device and against the stub server. Server-side checks go through MeTest.api, and
 * sign-in checks go through LoginTest's shared helpers. Each test uses its own phone number, so
 * accounts made by one test cannot affect another.
 */
package com.torsalix.info.activity.me;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.torsalix.info.Backend;
import com.torsalix.info.R;
import com.torsalix.info.utils.MD5Utils;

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

import static com.torsalix.info.activity.me.LoginTest.assertSignedInAndMeTabOpens;
import static com.torsalix.info.activity.me.LoginTest.register;
import static com.torsalix.info.activity.me.MeTest.api;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registration and password reset. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    @Test
    public void registrationCreatesAccountAndSignsIn() throws IOException {
        // Opened directly, skipping the SMS code step that would normally come first.
        SetLoginActivity a = openSetPassword("13900000019");
        ((EditText) a.findViewById(R.id.et_set_password)).setText("pass123");
        ((CheckBox) a.findViewById(R.id.checkbox)).setChecked(true);
        a.findViewById(R.id.btn_register).performClick();
        assertSignedInAndMeTabOpens("13900000019");
        // Proves the server stored pass123: a token request with its MD5 hash must succeed.
        assertTrue(canLogIn("13900000019", "pass123"));
    }

    @Test
    public void registrationRefusesBadPasswordAndUntickedAgreement() throws IOException {
        SetLoginActivity a = openSetPassword("13900000020");
        EditText password = a.findViewById(R.id.et_set_password);
        // The cases are too short (4 characters), letters only and digits only; all three must
        // give the same rule toast.
        for (String bad : new String[]{"ab12", "abcdefg", "1234567"}) {
            password.setText(bad);
            ((CheckBox) a.findViewById(R.id.checkbox)).setChecked(true);
            a.findViewById(R.id.btn_register).performClick();
            // The first argument names the failing case in the assertion message.
            assertEquals(bad, "密码是字母+数字组合，长度6-18位", ShadowToast.getTextOfLatestToast());
        }
        password.setText("pass123");
        ((CheckBox) a.findViewById(R.id.checkbox)).setChecked(false);
        a.findViewById(R.id.btn_register).performClick();
        assertEquals("请同意示例服务协议", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Idling first lets any posted start be recorded, so null means none of the refused
        // attempts moved on.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The lookup for this number must still carry the quoted "13" in its reply after the
        // refused attempts.
        assertTrue(api("GET", "api/v1/users/register?telephone=13900000020", null, null).contains("\"13\""));
    }

    @Test
    public void resetSetsNewPasswordAndSignsIn() throws IOException {
        ResetActivity a = openReset("13900000021");
        ((EditText) a.findViewById(R.id.et_reset_password)).setText("new456");
        ((EditText) a.findViewById(R.id.et_confirm_reset_password)).setText("new456");
        // On the reset screen the confirm button has the id btn_login.
        a.findViewById(R.id.btn_login).performClick();
        assertSignedInAndMeTabOpens("13900000021");
        assertTrue(canLogIn("13900000021", "new456"));
    }

    @Test
    public void resetRefusesBadOrMismatchedPasswords() throws IOException {
        ResetActivity a = openReset("13900000022");
        EditText password = a.findViewById(R.id.et_reset_password);
        EditText confirm = a.findViewById(R.id.et_confirm_reset_password);
        password.setText("abcdefg");
        confirm.setText("abcdefg");
        a.findViewById(R.id.btn_login).performClick();
        assertEquals("密码是字母+数字组合，长度6-18位", ShadowToast.getTextOfLatestToast());
        password.setText("new456");
        confirm.setText("new457");
        a.findViewById(R.id.btn_login).performClick();
        assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The abc123 password set by register still works, so neither refused attempt reached the
        // server.
        assertTrue(canLogIn("13900000022", "abc123"));
    }

    /** As SMSLoginActivity opens it after a type 5 code. */
    private static SetLoginActivity openSetPassword(String telephone) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetLoginActivity.class).putExtra("telephone", telephone);
        return Robolectric.buildActivity(SetLoginActivity.class, intent).setup().get();
    }

    /** A registered user (password abc123) who asked for a type 6 code, opened as SMSLoginActivity does. */
    private static ResetActivity openReset(String telephone) throws IOException {
        // register gives the account the password abc123. The type 6 request makes the server
        // issue a code, and Server.smsCode reads that code back for the intent.
        register(telephone);
        api("GET", "api/v1/users/sms?areacode=086&type=6&telephone=" + telephone, null, null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResetActivity.class).putExtra("telephone", telephone)
                .putExtra("type", "6").putExtra("code", Server.smsCode(telephone, "6"));
        return Robolectric.buildActivity(ResetActivity.class, intent).setup().get();
    }

    private static boolean canLogIn(String telephone, String password) throws IOException {
        // The auth value is the telephone, a colon, then the MD5 of the password. Success is
        // judged by a "token" key in the reply.
        return api("GET", "api/v1/users/token", null, telephone + ":" + MD5Utils.md5Hex(password)).contains("\"token\"");
    }
}
