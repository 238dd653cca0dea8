/*
 * Signs in an already registered phone number with a password. initLayout reads the "telephone"
 * extra, registerToContainer inflates the layout and binds the views, and initData shows the
 * number, so registerToContainer must run before initData touches telephoneView. The login button
 * runs requestToken, which checks the password and sends phone:MD5(password) as HTTP Basic
 * credentials to the token endpoint. On code "0" it stores the token, username and phone in the
 * "loginToken" preferences and returns to MainActivity. The forget-password and SMS-login buttons
 * both hand the phone number to SMSLoginActivity, with type "6" or "3".
 */
package com.torsalix.info.activity.me;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torsalix.info.Config.Config;
import com.torsalix.info.R;
import com.torsalix.info.activity.MainActivity;
import com.torsalix.info.base.BaseActivity;
import com.torsalix.info.model.Token;
import com.torsalix.info.utils.MD5Utils;
import com.torsalix.info.utils.StatusBarUtils;
import com.torsalix.info.utils.ToolUtil;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

/**
 * 登录
 */

public class LoginActivity extends BaseActivity {

    Button button;

    /**
     * 登录界面布局控件初始化
     */
    private CheckBox  passwordVisibleBox;
    private TextView  telephoneView;
    private EditText  passwordEdit;
    private Button    loginButton;
    private Button    forgetPasswordButton;
    private Button    smsLoginButton;
    /**
     * Row around the show-password checkbox; tapping it flips the checkbox in code, because the
     * click lands on the row and not on the box.
     */
    private LinearLayout textTypeLayout;

    /**
     * 接收参数
     */
    private Intent intent;
    /**
     * Phone number from the previous screen; it is the user part of the Basic credentials and is
     * passed on to the SMS screens.
     */
    private String telephone="";

    /**
     * 本地保存登录信息
     */
    private SharedPreferences.Editor prefsEditor;

    /**
     * 页面初始化
     */
    @Override
    protected void initLayout() {
        intent = getIntent();
        if(intent!=null){
            telephone = intent.getStringExtra("telephone");
        }
        //背景色统一设置
        statusBar = new StatusBarUtils();
        StatusBarUtils.setStatusBarColor(this,R.color.color_title_bg);
    }

    @Override
    protected void registerToContainer(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below, or every lookup finds no
        // view.
        setContentView(R.layout.activity_login);
        passwordVisibleBox=(CheckBox)findViewById(R.id.text_style_display);
        passwordVisibleBox.setOnClickListener(this);
        textTypeLayout=(LinearLayout)findViewById(R.id.ll_text_type);
        textTypeLayout.setOnClickListener(this);
        passwordEdit=(EditText)findViewById(R.id.et_password);

        loginButton=(Button)findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);
        forgetPasswordButton=(Button)findViewById(R.id.btn_forget_password);
        forgetPasswordButton.setOnClickListener(this);
        smsLoginButton=(Button)findViewById(R.id.btn_sms_login);
        smsLoginButton.setOnClickListener(this);
        telephoneView=(TextView)findViewById(R.id.tv_telephone);

    }

    @Override
    protected void initData() {
        // Relies on registerToContainer having already bound telephoneView.
        telephoneView.setText(telephone);
    }

    /**
     * 使用HTTP Basic Auth方式认证请求app-access-token
     */
    private void requestToken() {
        String url = Config.apiBaseUrl+Config.tokenPath;
        String password=passwordEdit.getText().toString();
        // 确保密码至少6位，且为字母数字组合
        boolean isAlphanumeric= ToolUtil.isAlphanumeric(password);
        if (password.length()<6 || isAlphanumeric==false){
            ToolUtil.showToast(LoginActivity.this,"密码是字母+数字组合，长度6-18位");
        }else {
            // The server receives the MD5 digest from MD5Utils, never the typed text, so
            // ResetActivity must hash new passwords the same way.
            String md5_password=MD5Utils.md5Hex(password);
            String login=telephone+":"+md5_password;
            // NO_WRAP keeps line breaks out of the header value; for example, "a:b" encodes to
            // "YTpi" and is sent as "Basic YTpi".
            String credentials=new String (Base64.encode(login.getBytes(),Base64.NO_WRAP));
            OkGo.<String>get(url)
                    .tag(this)
                    .headers("Authorization","Basic "+credentials)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String okResponse = response.body();
                            // Failed authentication comes back as this plain-text body rather than
                            // JSON, so it is matched before the body reaches Gson.
                            if(okResponse.equals("Unauthorized Access")){
                                Toast toast = Toast.makeText(LoginActivity.this, "密码错误", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }else {
                                Gson gson=new Gson();
                                Token token=gson.fromJson(okResponse,Token.class);
                                // Only code "0" signs the user in; any other code leaves the user
                                // on this screen with no message.
                                if(token.getCode().equals("0")) {
                                    // Same preference file and keys that ResetActivity and
                                    // SMSLoginActivity write, so every login path leaves the same
                                    // stored state.
                                    SharedPreferences loginSettings = getSharedPreferences("loginToken", MODE_PRIVATE);
                                    prefsEditor = loginSettings.edit();
                                    prefsEditor.putString("token", token.getToken());// token是访问权限凭证
                                    prefsEditor.putString("username", token.getUsername());
                                    prefsEditor.putString("telephone",telephone);
                                    // commit writes synchronously, so the values are saved before
                                    // the next screen starts.
                                    prefsEditor.commit();// 提交Preferences修改数据

                                    Bundle bundle = new Bundle();
                                    // The same "index" and "quit" extras are used by every login
                                    // path that returns to MainActivity.
                                    bundle.putInt("index", 1);
                                    Intent i = new Intent();
                                    i.setClass(LoginActivity.this,MainActivity.class);
                                    i.putExtra("quit","1");
                                    i.putExtra("nameBundle", bundle);
                                    // CLEAR_TOP removes any screens above an existing
                                    // MainActivity, and finish() below removes this one, so Back
                                    // does not return to the login flow.
                                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(i);
                                    finish();
                                }
                            }
                        }
                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            Log.e("error", "错误异常"+response);
                            // Network failures only show a retry toast; the password field is left
                            // as typed.
                            ToolUtil.showToast(LoginActivity.this,"网络加载有点慢,请稍后重试");
                        }
                    });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_text_type:
                //界面文字点击切换
                if (passwordVisibleBox.isChecked()) {
                    passwordVisibleBox.setChecked(false);
                    //密码不可见
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    passwordVisibleBox.setChecked(true);
                    passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                break;
            // The checkbox has already toggled itself when this runs, so only the input type is
            // synced, unlike the row case above, which also toggles the box.
            case R.id.text_style_display:
                //复选框已自行切换状态，只同步输入类型
                if (passwordVisibleBox.isChecked()) {
                    passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                break;
            case R.id.btn_login:
                // 通过 HTTP Basic Auth 的方式认证用户名和密码，返回 token
                requestToken();
                break;
            case R.id.btn_forget_password: {
                //忘记密码，跳转到短信验证码界面找回密码
                Intent intent=new Intent();
                intent.setClass(LoginActivity.this,SMSLoginActivity.class);
                intent.putExtra("telephone",telephone);
                // SMSLoginActivity uses this type to send a reset code and, once verified,
                // forwards to ResetActivity.
                intent.putExtra("type","6");//重新设置密码
                startActivity(intent);
                break;
            }
            case R.id.btn_sms_login: {
                //短信验证码登录，返回token
                Intent intent=new Intent();
                intent.setClass(LoginActivity.this,SMSLoginActivity.class);
                intent.putExtra("type", "3"); //服务器type定义的登录
                intent.putExtra("telephone",telephone);
                startActivity(intent);
                break;
            }
            case R.id.et_password:
                String password = passwordEdit.getText().toString();
                if (!password.equals("")) {
                    passwordEdit.setSelection(password.length());// 光标定位末尾
                }
                break;
            default:
                break;

        }
    }
}
