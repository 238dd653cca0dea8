/*
 * Tests the login screens against the stub server. LoginPhoneActivity checks the number and routes
 * by whether it is registered. LoginActivity signs in with a password and links to the SMS
 * screens. SMSLoginActivity checks a four-digit code for type 3, and for types 5 and 6 opens
 * SetLoginActivity or ResetActivity. The register and assertSignedInAndMeTabOpens helpers are
 * shared with AccountTest, and every account register creates uses the password abc123.
 */
package com.torsalix.info.activity.me;

import android.content.Intent;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.torsalix.info.Backend;
import com.torsalix.info.R;
import com.torsalix.info.activity.MainActivity;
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
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import stubserver.Server;

import static com.torsalix.info.activity.me.MeTest.api;
import static com.torsalix.info.activity.me.MeTest.prefs;
import static com.torsalix.info.activity.me.MeTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone entry, password login, SMS code (types 3, 5, 6). */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    @Test
    public void phoneEntryRejectsBadNumbers() {
        LoginPhoneActivity a = open(LoginPhoneActivity.class, new Intent());
        // A letter in the number gives the format toast; 10 or 12 digits give the length toast.
        String[][] cases = {{"1380013800a", "号码格式错误"}, {"1380013800", "请输入11位手机号"}, {"138001380001", "请输入11位手机号"}};
        for (String[] c : cases) {
            ((EditText) a.findViewById(R.id.et_phone)).setText(c[0]);
            a.findViewById(R.id.btn_next).performClick();
            // The first argument names the failing case in the assertion message.
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Idling first lets posted starts be recorded, so null proves no bad number moved on.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void phoneEntryOpensPasswordLoginOrSmsRegistration() throws IOException {
        register("13900000012");
        LoginPhoneActivity a = open(LoginPhoneActivity.class, new Intent());
        ((EditText) a.findViewById(R.id.et_phone)).setText("13900000012");
        a.findViewById(R.id.btn_next).performClick();
        // A registered number goes to password login with the number passed along.
        Intent login = started();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("13900000012", login.getStringExtra("telephone"));

        ((EditText) a.findViewById(R.id.et_phone)).setText("13900000013");
        a.findViewById(R.id.btn_next).performClick();
        // An unregistered number goes to the SMS screen with type 5.
        Intent sms = started();
        assertEquals(SMSLoginActivity.class.getName(), sms.getComponent().getClassName());
        assertEquals("5", sms.getStringExtra("type"));
        assertEquals("13900000013", sms.getStringExtra("telephone"));
    }

    @Test
    public void passwordLoginStoresTokenAndOpensMeTab() throws IOException {
        register("13900000014");
        LoginActivity a = open(LoginActivity.class, new Intent().putExtra("telephone", "13900000014"));
        assertEquals("13900000014", ((TextView) a.findViewById(R.id.tv_telephone)).getText().toString());
        EditText password = a.findViewById(R.id.et_password);
        password.setText("abc999");
        a.findViewById(R.id.btn_login).performClick();
        Backend.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password must store no token; the "" default stands for an absent key.
        assertEquals("", prefs().getString("token", ""));

        password.setText("abc123");
        a.findViewById(R.id.btn_login).performClick();
        assertSignedInAndMeTabOpens("13900000014");
        assertTrue(a.isFinishing());
    }

    @Test
    public void passwordRuleVisibilityAndLinks() {
        LoginActivity a = open(LoginActivity.class, new Intent().putExtra("telephone", "13900000024"));
        EditText password = a.findViewById(R.id.et_password);
        // The cases are five characters, letters only and digits only, all refused before any
        // request is made.
        for (String bad : new String[]{"abc12", "abcdefg", "1234567"}) {
            password.setText(bad);
            a.findViewById(R.id.btn_login).performClick();
            assertEquals(bad, "密码是字母+数字组合，长度6-18位", ShadowToast.getTextOfLatestToast());
        }

        CheckBox box = a.findViewById(R.id.text_style_display);
        // Tapping the row toggles the checkbox: checked shows the password in plain text, and
        // unchecking masks it again.
        a.findViewById(R.id.ll_text_type).performClick();
        assertTrue(box.isChecked());
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        box.performClick();
        assertFalse(box.isChecked());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());

        // Forgotten password opens the SMS screen with type 6; the SMS login button opens it with
        // type 3.
        a.findViewById(R.id.btn_forget_password).performClick();
        Intent forgot = started();
        assertEquals(SMSLoginActivity.class.getName(), forgot.getComponent().getClassName());
        assertEquals("6", forgot.getStringExtra("type"));
        assertEquals("13900000024", forgot.getStringExtra("telephone"));
        a.findViewById(R.id.btn_sms_login).performClick();
        assertEquals("3", started().getStringExtra("type"));
    }

    @Test
    public void smsCodeSignsInWithType3() throws IOException {
        register("13900000015");
        SMSLoginActivity a = openSms("13900000015", "3");
        assertEquals("验证码登录", ((TextView) a.findViewById(R.id.tv_sms_title)).getText().toString());
        String code = Server.smsCode("13900000015", "3");
        // The wrong code is the real one plus one, wrapped at 10000 and padded to four digits, so
        // it always differs: "0412" becomes "0413" and "9999" becomes "0000".
        String wrong = String.format("%04d", (Integer.parseInt(code) + 1) % 10000);
        EditText sms = a.findViewById(R.id.et_sms);
        // After two digits the second box shows the second digit and the third box is still empty.
        // The fourth digit fills tv_code4 and submits with no button press.
        type(sms, wrong.substring(0, 2));
        assertEquals(wrong.substring(1, 2), ((TextView) a.findViewById(R.id.tv_code2)).getText().toString());
        assertEquals("", ((TextView) a.findViewById(R.id.tv_code3)).getText().toString());
        type(sms, wrong.substring(2));
        assertEquals(wrong.substring(3), ((TextView) a.findViewById(R.id.tv_code4)).getText().toString());
        Backend.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", prefs().getString("token", ""));

        // The box is cleared before the right code is typed.
        sms.setText("");
        type(sms, code);
        assertSignedInAndMeTabOpens("13900000015");
    }

    @Test
    public void smsCodeOpensSetPasswordForType5AndResetForType6() throws IOException {
        SMSLoginActivity a = openSms("13900000016", "5");
        assertEquals("注册", ((TextView) a.findViewById(R.id.tv_sms_title)).getText().toString());
        // A correct type 5 code opens the set-password screen for the same number.
        type(a.findViewById(R.id.et_sms), Server.smsCode("13900000016", "5"));
        Intent set = started();
        assertEquals(SetLoginActivity.class.getName(), set.getComponent().getClassName());
        assertEquals("13900000016", set.getStringExtra("telephone"));

        register("13900000017");
        a = openSms("13900000017", "6");
        String code = Server.smsCode("13900000017", "6");
        type(a.findViewById(R.id.et_sms), code);
        Intent reset = started();
        assertEquals(ResetActivity.class.getName(), reset.getComponent().getClassName());
        assertEquals("13900000017", reset.getStringExtra("telephone"));
        assertEquals("6", reset.getStringExtra("type"));
        // Type and code are passed on so the reset screen can use the verified code.
        assertEquals(code, reset.getStringExtra("code"));
    }

    @Test
    public void smsCountdownThenResend() throws Exception {
        SMSLoginActivity a = openSms("13900000018", "5");
        TextView time = a.findViewById(R.id.btn_time);
        // The display reads 58 after the first tick, and the button stays disabled while counting.
        Backend.waitFor(() -> time.getText().toString().equals("重新获取58"));
        assertFalse(time.isEnabled());
        Field countdown = SMSLoginActivity.class.getDeclaredField("countdown");
        countdown.setAccessible(true);
        countdown.setInt(a, 0); // skip the rest of the 59 s
        // The next tick sees zero and re-enables the button with its plain label.
        Backend.waitFor(() -> time.isEnabled());
        assertEquals("重新获取", time.getText().toString());

        // Cleared so the wait below sees only the toast from this resend.
        ShadowToast.reset();
        time.performClick();
        Backend.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        Backend.waitFor(() -> time.getText().toString().equals("重新获取58"));
        assertFalse(time.isEnabled());
    }

    private static <T extends android.app.Activity> T open(Class<T> screen, Intent intent) {
        // setClass points the caller's intent, which only carries extras, at the screen being
        // built.
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** Opens the SMS screen as LoginActivity/LoginPhoneActivity do and waits for the code to go out. */
    private static SMSLoginActivity openSms(String telephone, String type) {
        // Cleared so the send-success wait matches this screen's request and not an earlier one.
        ShadowToast.reset();
        SMSLoginActivity a = open(SMSLoginActivity.class, new Intent().putExtra("telephone", telephone).putExtra("type", type));
        Backend.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        return a;
    }

    private static void type(EditText box, String text) {
        // Appending one character at a time fires a text change per digit, as a keyboard would;
        // the code boxes and the auto-submit depend on that.
        for (char c : text.toCharArray()) {
            box.append(String.valueOf(c));
        }
    }

    static void register(String telephone) throws IOException {
        // Every account made here has password abc123, sent as its MD5 hash.
        api("POST", "api/v1/users/register", "telephone=" + telephone + "&password=" + MD5Utils.md5Hex("abc123"), null);
    }

    /** The stored sign-in, and the Me tab of the main screen the login screens start showing it. */
    static void assertSignedInAndMeTabOpens(String telephone) {
        Intent main = started();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertFalse(prefs().getString("token", "").isEmpty());
        // The default username is "用户" plus the last four digits: 13900000014 gives "用户0014".
        String name = "用户" + telephone.substring(7);
        assertEquals(name, prefs().getString("username", ""));
        assertEquals(telephone, prefs().getString("telephone", ""));
        MainActivity me = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // Idling lets the Me tab load the stored name before it is read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(name, ((TextView) me.findViewById(R.id.tv_me_user)).getText().toString());
    }

    @Test
    public void smsLoginTokenTakesTheVerifiedCodeNotAFixedPassword() throws IOException {
        register("13900002001");
        SMSLoginActivity a = openSms("13900002001", "3");
        String code = Server.smsCode("13900002001", "3");
        // The code is verified through the API first. After that, neither a fixed hashed password
        // nor the raw code may get a token, yet typing the same code in the app still signs in.
        api("POST", "api/v1/users/sms", "areacode=086&type=3&telephone=13900002001&smscode=" + code, null);
        assertFalse(api("GET", "api/v1/users/token", null, "13900002001:" + MD5Utils.md5Hex("PLACEHOLDER_SMS_LOGIN_PASSWORD")).contains("\"token\""));
        type(a.findViewById(R.id.et_sms), code);
        assertSignedInAndMeTabOpens("13900002001");
        assertFalse(api("GET", "api/v1/users/token", null, "13900002001:" + code).contains("\"token\""));
    }
}
