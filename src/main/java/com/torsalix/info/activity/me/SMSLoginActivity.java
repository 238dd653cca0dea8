/*
 * Runs the SMS-code step for three flows chosen by the "type" extra: "3" login, "5" register, "6"
 * password recovery. initData sets the title and requests a code at once; the reply starts a
 * one-second countdown that keeps the resend button disabled. Each character typed into smsEdit is
 * mirrored into four boxes, and at four characters the code is POSTed for checking. A verified
 * code either trades phone:code for a token via Basic auth (login), opens SetLoginActivity
 * (register), or opens ResetActivity with the code (recovery). One Timer is shared by
 * requestSmsCode, the countdown task, the resend handler and onDestroy.
 */
package com.torsalix.info.activity.me;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torsalix.info.Config.Config;
import com.torsalix.info.R;
import com.torsalix.info.activity.MainActivity;
import com.torsalix.info.base.BaseActivity;
import com.torsalix.info.model.Phone;
import com.torsalix.info.model.Token;
import com.torsalix.info.utils.StatusBarUtils;
import com.torsalix.info.utils.ToolUtil;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 短信验证码登录/注册/找回密码
 */

public class SMSLoginActivity extends BaseActivity {

    /**
     * 短信注册界面控件
     */
    private EditText smsEdit;
    private Button passwordLoginButton;
    private Button timeButton;

    private TextView codeView1;
    private TextView codeView2;
    private TextView codeView3;
    private TextView codeView4;
    /**
     * At field initialization the four codeViewN fields are still null, so this array starts as
     * four nulls; registerToContainer fills the array slots, and only the array is used
     * afterwards.
     */
    private TextView[] codeViews={codeView1,codeView2,codeView3,codeView4};

    private TextView titleView;
    private TextView phoneView;

    /**
     * 接收参数
     */
    private Intent intent;
    private String telephone="";
    /**
     * initData calls equals on this value, so the starting intent must carry a "type" extra.
     */
    private String loginType;//短信类型：3登录 5注册 6找回密码
    private String serverMessage="";//服务器返回消息

    /**
     * 本地保存登录信息
     */
    private SharedPreferences.Editor prefsEditor;

    /**
     * Seconds shown on the resend button; each tick subtracts one before displaying.
     */
    private int countdown=59;
    /**
     * A cancelled Timer cannot schedule again, so it is replaced with a new instance, not reused,
     * for each resend.
     */
    private Timer timer;


    @Override
    protected void initLayout() {

        intent = getIntent();
        if(intent!=null){
            telephone = intent.getStringExtra("telephone");
            loginType=intent.getStringExtra("type");
        }
        // Created here because initData's requestSmsCode schedules onto it, so initLayout must run
        // first.
        timer=new Timer();
        //背景色统一设置
        statusBar = new StatusBarUtils();
        StatusBarUtils.setStatusBarColor(this,R.color.color_title_bg);
    }

    @Override
    protected void registerToContainer(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login_sms);
        smsEdit=(EditText)findViewById(R.id.et_sms);
        codeViews[0]=(TextView)findViewById(R.id.tv_code1);
        codeViews[1]=(TextView)findViewById(R.id.tv_code2);
        codeViews[2]=(TextView)findViewById(R.id.tv_code3);
        codeViews[3]=(TextView)findViewById(R.id.tv_code4);
        timeButton=(Button)findViewById(R.id.btn_time);
        titleView=(TextView)findViewById(R.id.tv_sms_title);
        phoneView=(TextView)findViewById(R.id.tv_sms_telephone);
        passwordLoginButton=(Button)findViewById(R.id.btn_password_login);
        passwordLoginButton.setOnClickListener(this);//密码登录

        smsEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
            @Override
            public void afterTextChanged(Editable s) {//逐位显示验证码，输满4位后校验
                // Each length writes the newest character into slot length-1 and clears the next
                // slot, so deleting from "123" to "12" blanks the third box; lengths above 4 match
                // no branch.
                if(s.length()==0){
                    codeViews[0].setText("");
                }
                if(s.length()==1) {
                    codeViews[1].setText("");
                    codeViews[0].setText(s.toString().substring(s.length()-1,s.length()));
                }
                if(s.length()==2) {
                    codeViews[1].setText(s.toString().substring(s.length()-1,s.length()));
                    codeViews[2].setText("");
                }
                if(s.length()==3) {
                    codeViews[2].setText(s.toString().substring(s.length()-1,s.length()));
                    codeViews[3].setText("");
                }
                if(s.length()==4) {
                    codeViews[3].setText(s.toString().substring(s.length()-1,s.length()));

                    // Fires every time the length reaches 4, including after deleting back to 3
                    // and retyping.
                    verifySmsCode(s.toString());
                }
            }
        });
    }

    @Override
    protected void initData() {
        phoneView.setText(telephone);
        if (loginType.equals("3")){//短信验证码登录
            titleView.setText("验证码登录");
            //输入错误的密码可以进入密码登录页面输入
            passwordLoginButton.setVisibility(View.VISIBLE);
        }else if(loginType.equals("5")){//未注册，先注册
            titleView.setText("注册");
        }else if (loginType.equals("6")){//找回登录密码
            titleView.setText("找回登录密码");
        }
        // A code is requested every time the screen opens, before the user can type anything.
        requestSmsCode();
    }

    /**
     * 获取验证码
     */
    private void requestSmsCode() {
        // The same path serves both steps: GET sends a code here, and verifySmsCode POSTs to check
        // one.
        String url = Config.apiBaseUrl+ Config.smsPath;
        HttpParams params = new HttpParams();
        params.put("areacode","086");
        params.put("telephone", telephone);
        params.put("type",loginType);
        OkGo.<String>get(url)
                .tag(this)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String okResponse = response.body();
                        Gson gson=new Gson();
                        Phone phone=gson.fromJson(okResponse,Phone.class);
                        // Code "0" shows a success toast; any other code shows the server's
                        // message.
                        if (phone.getCode().equals("0")){
                            serverMessage=phone.getMessage();
                            ToolUtil.showToast(SMSLoginActivity.this,"发送成功");
                        }else {
                            ToolUtil.showToast(SMSLoginActivity.this,phone.getMessage());
                        }
                        // 倒计时，结束前无法再次发送
                        timer.schedule(newCountdownTask(),1000,1000);
                        // The countdown is scheduled on both branches above, so the resend button
                        // appears disabled even when sending failed.
                        timeButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Log.e("error", "错误异常"+response);
                    }
                });
    }

    private void verifySmsCode(String smsCode){
        String url = Config.apiBaseUrl+ Config.smsPath;
        HttpParams params = new HttpParams();
        params.put("areacode","086");
        params.put("telephone", telephone);
        params.put("type",loginType);
        params.put("smscode",smsCode);
        OkGo.<String>post(url)// 请求方式和请求url
                .tag(this)// 请求的 tag, 主要用于取消对应的请求
                .params(params)// 添加请求参数
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String okResponse = response.body();
                        Gson gson=new Gson();
                        int status=response.code();
                        // Verification is expected to come back as HTTP 201; any other status, for
                        // example 200, is shown to the user as the bare number.
                        if(status==201) {
                            Phone phone=gson.fromJson(okResponse,Phone.class);
                            //验证码正确，按类型跳转
                            if (phone.getCode().equals("0")){
                                // loginType holds one value, so at most one of these three checks
                                // fires.
                                if(loginType.equals("3")){
                                    //验证码登录，返回token
                                    loginWithBasicAuth(smsCode);
                                }
                                if (loginType.equals("5")){
                                    //输入验证码后跳转到设置密码页面，然后提交
                                    Intent i = new Intent();
                                    i.setClass(SMSLoginActivity.this,SetLoginActivity.class);
                                    i.putExtra("telephone", telephone);
                                    startActivity(i);
                                }
                                if(loginType.equals("6")){
                                    //找回登录密码
                                    Intent i = new Intent();
                                    i.setClass(SMSLoginActivity.this,ResetActivity.class);
                                    i.putExtra("telephone", telephone);
                                    i.putExtra("type","6");
                                    i.putExtra("code",smsCode);
                                    startActivity(i);
                                }
                            }else {
                                //验证码错误
                                ToolUtil.showToast(SMSLoginActivity.this,"验证码错误");
                            }
                        }else {
                            // Shows the status as text, e.g. "400".
                            String responseStatus=String.valueOf(response.code());
                            ToolUtil.showToast(SMSLoginActivity.this,responseStatus);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Log.e("error", "错误异常"+response);
                    }
                });
    }

    /**
     * 倒计时
     */
    private TimerTask newCountdownTask() { return new TimerTask() {
        @Override
        public void run() {
            // TimerTask runs on the timer's own thread, and views may only be changed on the UI
            // thread, hence runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    timeButton.setEnabled(Boolean.FALSE);
                    // Starting from 59, the first tick shows 58 after one second; the 60th tick
                    // takes it to -1, which cancels the timer and restores the label, so the
                    // button is enabled again after about 60 seconds.
                    countdown--;
                    timeButton.setText("重新获取"+countdown);
                    timeButton.setTextColor(getResources().getColor(R.color.color_gray));
                    if (countdown<0){
                        timer.cancel();
                        timeButton.setText("重新获取");
                        timeButton.setTextColor(getResources().getColor(R.color.color_text));
                        timeButton.setEnabled(Boolean.TRUE);
                    }
                }
            });
        }
    };}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further ticks from touching this screen's views after it closes.
        timer.cancel();//关闭页面时停止倒计时
    }

    /**
     * 处理验证码登录，通过 HTTP Basic Auth 的方式认证手机号和刚校验通过的验证码，返回 token
     */
    private void loginWithBasicAuth(String smsCode) {
        String url = Config.apiBaseUrl+Config.tokenPath;
        // The verified code takes the place of the password here and is sent as typed, not hashed
        // as in LoginActivity; for example, "12345678901:1234".
        String login=telephone+":"+smsCode;
        String credentials=new String (Base64.encode(login.getBytes(),Base64.NO_WRAP));
        OkGo.<String>get(url)
                .tag(this)
                .headers("Authorization","Basic "+credentials)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String okResponse = response.body();
                        Gson gson=new Gson();
                        Token token=gson.fromJson(okResponse,Token.class);
                        // Any code other than "0" leaves the user on this screen with no message.
                        if(token.getCode().equals("0")) {
                            SharedPreferences loginSettings = getSharedPreferences("loginToken", MODE_PRIVATE);
                            prefsEditor = loginSettings.edit();
                            prefsEditor.putString("token", token.getToken());// token是访问权限凭证
                            prefsEditor.putString("username", token.getUsername());
                            prefsEditor.putString("telephone",telephone);
                            prefsEditor.commit();// 提交Preferences修改数据

                            Bundle bundle = new Bundle();
                            bundle.putInt("index", 1);
                            Intent i = new Intent();
                            i.setClass(SMSLoginActivity.this,MainActivity.class);
                            i.putExtra("quit","1");
                            i.putExtra("nameBundle", bundle);
                            // Same stored keys and return path as a password login, so
                            // MainActivity sees identical state either way.
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            finish();
                        }
                    }
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Log.e("error", "错误异常"+response);
                    }
                });
    }





    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_time:
                //重新获取验证码：上一轮的计时器已取消，任务也不能再次排程
                countdown=59;
                timer=new Timer();
                requestSmsCode();
                break;
            case R.id.btn_password_login:
                // Switches to password login for the same number; this button is shown only in
                // login mode.
                Intent intent=new Intent();
                intent.setClass(SMSLoginActivity.this,LoginActivity.class);
                intent.putExtra("telephone",telephone);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
