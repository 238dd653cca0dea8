/*
 * Robolectric tests for ImageShareActivity, the share card. setUp starts the stub backend,
 * installs the three share-target packages and marks external storage as mounted so the card image
 * can be written. open() passes the text, time and index extras a headline row would send,
 * computing the change and percentage from the last and opening values, and then idles the main
 * looper so the card can finish its posted work. The tests cover a falling and a rising index, the
 * four share buttons, the storage permission flow behind btn_qq, and a card without an index.
 */
package com.torsalix.info.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.TextView;

import com.torsalix.info.Backend;
import com.torsalix.info.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static com.torsalix.info.activity.InfoDetailActivityTest.installShareTargets;
import static com.torsalix.info.activity.InfoDetailActivityTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The share card. */
@RunWith(RobolectricTestRunner.class)
public class ImageShareActivityTest {

    /**
     * The storage permission btn_qq must hold; it is granted, compared with the recorded request,
     * and denied as each case needs.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /** The system's permission dialog (PackageManager.ACTION_REQUEST_PERMISSIONS). */
    private static final String ASK = "android.content.pm.action.REQUEST_PERMISSIONS";

    @Before
    public void setUp() {
        Backend.start();
        installShareTargets();
        // Without a mounted state the card could not write its image to external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void cardShowsFallingIndexAndEachButtonSharesTheCapturedCard() {
        // Granting storage first lets btn_qq share straight away, without a permission request in
        // the loop below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Last 1490.1234 against open 1498.2 gives a change of −8.0766, shown as "-8.08", and
        // −8.0766 × 100 / 1498.2 ≈ −0.539, shown as "-0.54 %".
        ImageShareActivity card = open(1490.1234, 1498.2);
        assertEquals("行情速递", text(card, R.id.tv_share_title));
        assertEquals("主流币种普遍回调，比特币跌破6400美元后企稳。", text(card, R.id.tv_share_content));
        assertEquals("星期三  2024-06-05 09:30", text(card, R.id.tv_share_time));
        assertEquals("1490.12 点", text(card, R.id.tv_index_last));
        assertEquals("-8.08", text(card, R.id.tv_index_price));
        assertEquals("-0.54 %", text(card, R.id.tv_index_rose));
        int down = card.getResources().getColor(R.color.item_bad_click);
        assertEquals(down, ((TextView) card.findViewById(R.id.tv_index_rose)).getCurrentTextColor());
        assertEquals(R.drawable.share_index_down,
                shadowOf(card.findViewById(R.id.img_share).getBackground()).getCreatedFromResId());

        // The arrays line up by index: each button, the package its intent must name and the toast
        // it must show. getNextStartedActivity removes each intent, so every pass reads the one
        // its own click started.
        int[] buttons = {R.id.btn_seesion, R.id.btn_timeline, R.id.btn_qq, R.id.btn_weibo};
        String[] targets = {"com.tencent.mm", "com.tencent.mm", "com.tencent.mobileqq", "com.sina.weibo"};
        String[] results = {"成功了", "成功了", "分享成功", "分享成功"};
        for (int i = 0; i < buttons.length; i++) {
            card.findViewById(buttons[i]).performClick();
            assertEquals(results[i], ShadowToast.getTextOfLatestToast());
            Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(targets[i], sent.getPackage());
        }
        // the card QQ got, saved where QQ reads it
        Bitmap saved = BitmapFactory.decodeFile(new File(Environment.getExternalStorageDirectory(), "xingwenzixun/xingwen_share").getPath());
        // The saved bitmap is as wide as img_scrollView, which shows that the file holds a capture
        // of that view.
        assertEquals(card.findViewById(R.id.img_scrollView).getWidth(), saved.getWidth());
        assertTrue(card.isFinishing());
    }

    @Test
    public void qqAsksForStorageAndOffersSettingsWhenRefusedForGood() {
        // 1523.4 − 1498.2 is a rise, shown with a plus sign and a space as "+ 25.2"; no permission
        // is granted here.
        ImageShareActivity card = open(1523.4, 1498.2);
        assertEquals("+ 25.2", text(card, R.id.tv_index_price));
        ShadowActivity shadow = shadowOf(card);

        card.findViewById(R.id.btn_qq).performClick();
        assertArrayEquals(STORAGE, shadow.getLastRequestedPermission().requestedPermissions);
        // Robolectric records the permission request as a started activity with this action;
        // taking it here leaves the share intent as the next one read.
        assertEquals(ASK, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Robolectric does not answer a permission request itself, so the test grants the
        // permission and delivers the result to the activity directly.
        card.onRequestPermissionsResult(shadow.getLastRequestedPermission().requestCode, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertEquals("com.tencent.mobileqq", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getPackage());

        // refused with "don't ask again": the system answers at once and gives no rationale
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        ImageShareActivity again = open(1523.4, 1498.2);
        again.findViewById(R.id.btn_qq).performClick();
        assertEquals(ASK, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        // A second card gets a denied result after the permission was denied; the activity then
        // shows a dialog whose positive button leads to settings.
        again.onRequestPermissionsResult(shadowOf(again).getLastRequestedPermission().requestCode, STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(settings.isShowing());
        assertEquals("去设置", settings.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Showing the dialog starts nothing; no settings screen or share intent is started unless
        // the user presses the button.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Opens the card as the share button of a headline row does, with the index then. */
    private static ImageShareActivity open(double last, double open) {
        // index_price is last − open and index_rose is that change as a percentage of open, each
        // passed as the string form of a double.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageShareActivity.class)
                .putExtra("time", "星期三  2024-06-05 09:30")
                .putExtra("content", "【行情速递】\n主流币种普遍回调，比特币跌破6400美元后企稳。")
                .putExtra("index_last", "" + last)
                .putExtra("index_price", String.valueOf(last - open))
                .putExtra("index_rose", String.valueOf((last - open) * 100.0 / open))
                .putExtra("index_open", "" + open);
        ImageShareActivity card = Robolectric.buildActivity(ImageShareActivity.class, intent).setup().get();
        // Idling 100 ms of the looper's clock runs the work the card posts while it starts up.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return card;
    }

    /** Opened without the index: the card shows no index and still shares. */
    @Test
    public void cardWithoutIndexShowsNone() {
        // Only time and content are passed; the card must leave index_last empty and still share.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageShareActivity.class)
                .putExtra("time", "星期三  2024-06-05 09:30").putExtra("content", "【行情速递】\n主流币种普遍回调。");
        ImageShareActivity card = Robolectric.buildActivity(ImageShareActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("行情速递", text(card, R.id.tv_share_title));
        assertEquals("", text(card, R.id.tv_index_last));
        card.findViewById(R.id.btn_seesion).performClick();
        assertEquals("成功了", ShadowToast.getTextOfLatestToast());
    }
}
