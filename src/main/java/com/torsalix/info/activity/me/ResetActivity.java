/*
 * Final step of password recovery: sets a new password and signs the user in. It receives the
 * phone number, the SMS type and the already verified code from SMSLoginActivity. resetPassword
 * applies the login screen's password rule, requires both entries to match, and PUTs the MD5
 * digest with the code to the register path. On code "0" the reply carries a token, which is
 * stored in "loginToken" exactly as a password login stores it, and the user is sent to
 * MainActivity.
 */
package com.torsalix.info.activity.me;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.torsalix.info.Config.Config;
import com.torsalix.info.R;
import com.torsalix.info.activity.MainActivity;
import com.torsalix.info.base.BaseActivity;
import com.torsalix.info.model.RegisterData;
import com.torsalix.info.utils.MD5Utils;
import com.torsalix.info.utils.StatusBarUtils;
import com.torsalix.info.utils.ToolUtil;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

/**
 * 重置密码
 */

public class ResetActivity extends BaseActivity {

    /**
     * 登录界面布局控件初始化
     */

    private EditText  passwordEdit;
    private EditText  confirmEdit;
    private Button    confirmButton;

    private String password;
    private String confirmPassword;


    /**
     * 接收参数
     */
    private Intent intent;
    private String telephone="";//手机号码
    /**
     * Holds the SMS type from SMSLoginActivity, "6" for recovery; it is sent back as smstype.
     */
    private String type="";//注册重置密码
    /**
     * The 4-character code SMSLoginActivity verified; the server gets it again with the new
     * password.
     */
    private String smsCode="";//验证码

    /**
     * 本地保存登录信息
     */
    private SharedPreferences.Editor prefsEditor;


    @Override
    protected void initLayout() {
        intent = getIntent();
        if(intent!=null){
            telephone = intent.getStringExtra("telephone");
        }
        type=intent.getStringExtra("type");
        smsCode=intent.getStringExtra("code");
        //背景色统一设置
        statusBar = new StatusBarUtils();
        StatusBarUtils.setStatusBarColor(this,R.color.color_title_bg);
    }

    @Override
    protected void registerToContainer(Bundle savedInstanceState) {
        setContentView(R.layout.activity_reset_password);
        passwordEdit=(EditText)findViewById(R.id.et_reset_password);
        confirmEdit=(EditText)findViewById(R.id.et_confirm_reset_password);
        // The confirm button reuses the btn_login id, which is the id onClick switches on.
        confirmButton=(Button)findViewById(R.id.btn_login);
        confirmButton.setOnClickListener(this);

    }

    @Override
    protected void initData() {}

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                // 提交重置密码请求
                resetPassword();
                break;
            default:
                break;

        }
    }

    /**
     * 获取界面信息，并进行转换
     */
    private void resetPassword() {
        password=passwordEdit.getText().toString();
        confirmPassword=confirmEdit.getText().toString();
        // Only md5_password goes to the server; the match check below compares the plain entries.
        String md5_password= MD5Utils.md5Hex(password);
        String md5_confirmPassword=MD5Utils.md5Hex(confirmPassword);
        boolean isAlphanumeric= ToolUtil.isAlphanumeric(password);
        // Same rule LoginActivity applies, so a password set here also passes that screen's check
        // at the next login.
        if (password.length()<6 || isAlphanumeric==false){
            ToolUtil.showToast(ResetActivity.this,"密码是字母+数字组合，长度6-18位");
        }else if(!password.equals(confirmPassword)){
            // 两次密码需相同
            ToolUtil.showToast(ResetActivity.this,"两次输入密码不一致");
        }else{
            String url = Config.apiBaseUrl+ Config.registerPath;
            HttpParams params = new HttpParams();
            params.put("areacode","086");
            params.put("telephone", telephone);
            params.put("smscode",smsCode);
            params.put("smstype",type);
            params.put("password", md5_password);
            // PUT to the same path that LoginPhoneActivity queries with GET; the SMS code and type
            // go with the new password.
            OkGo.<String>put(url)
                    .tag(this)
                    .params(params)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String okResponse = response.body();
                            Gson gson=new Gson();
                            RegisterData registerData=gson.fromJson(okResponse,RegisterData.class);
                            // On success the reply is treated like a login reply, so resetting
                            // also signs the user in; other codes show nothing.
                            if(registerData.getCode().equals("0")) {
                                SharedPreferences loginSettings = getSharedPreferences("loginToken", MODE_PRIVATE);
                                prefsEditor = loginSettings.edit();
                                prefsEditor.putString("token", registerData.getToken());// token是访问权限凭证
                                prefsEditor.putString("username", registerData.getUsername());
                                prefsEditor.putString("telephone",telephone);
                                prefsEditor.commit();// 提交Preferences修改数据

                                Bundle bundle = new Bundle();
                                bundle.putInt("index", 1);
                                Intent i = new Intent();
                                i.setClass(ResetActivity.this,MainActivity.class);
                                i.putExtra("quit","1");
                                i.putExtra("nameBundle", bundle);
                                // Clears any screens above MainActivity, and finish() removes this
                                // one, so Back skips the recovery flow.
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
    }
}
