/*
 * Shows the splash layout and picks the next step from the boolean "isfer" in the "is" preferences
 * file. On the first run, while that flag is absent or true, a Timer counts down on the UI thread,
 * then opens MainActivity and writes the flag as false. On later runs MainActivity opens at once.
 * Both paths pass the extra "quit" = "2", use FLAG_ACTIVITY_CLEAR_TOP and finish the splash, and
 * resume and pause are reported to the MobclickAgent analytics agent.
 */
package com.torsalix.info.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.torsalix.info.R;
import com.torsalix.info.base.MyApp;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class FristActivity extends AppCompatActivity {
    /**
     * Starting at 1, with ticks at 1 s and 2 s, the first tick brings it to 0 and the second to
     * -1, so the first-run splash lasts about two seconds.
     */
    private int countdown = 1;
    Timer timer = new Timer();//实例化Timer类

    private MyApp app;

    private SharedPreferences.Editor editor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        app = (MyApp) getApplication();
        checkFirstRun();
    }

    private void checkFirstRun() {
        SharedPreferences sp = getSharedPreferences("is", MODE_PRIVATE);
        boolean isFirstRun = sp.getBoolean("isfer", true);
        // Kept as a field because the timer task later writes the flag through it.
        editor = sp.edit();
        if (isFirstRun) {
            timer.schedule(timerTask, 1000, 1000);// 1000ms后执行TimeTask的run方法
        } else {
            Intent mainIntent = new Intent();
            mainIntent.setClass(this, MainActivity.class);
            mainIntent.putExtra("quit", "2");
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainIntent);
            finish();
        }
    }

    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            // The Timer runs on its own thread, so the countdown, the activity start and finish
            // are moved onto the UI thread.
            runOnUiThread(new Runnable() { // UI thread
                @Override
                public void run() {
                    countdown--;
                    if (countdown < 0) {
                        timer.cancel();
                        Intent mainIntent = new Intent();
                        mainIntent.setClass(FristActivity.this, MainActivity.class);
                        mainIntent.putExtra("quit", "2");
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(mainIntent);
                        FristActivity.this.finish();
                        // The flag is written only after the countdown ends; leaving the splash
                        // earlier keeps it true, so the splash shows again on the next launch.
                        editor.putBoolean("isfer", false);
                        editor.commit();
                    }
                }
            });
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The splash gone, before or after its countdown, the timer and its thread go with it.
        timer.cancel();
    }
}
