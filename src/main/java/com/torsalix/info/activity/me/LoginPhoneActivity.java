/*
 * First screen of sign-in: takes a phone number and asks the server whether it is registered.
 * checkPhone accepts only an 11-character all-digit string and then sends a GET to the register
 * endpoint with the number. A reply of HTTP 200 with code "13" opens SMSLoginActivity in register
 * mode (type "5"), and code "10" opens LoginActivity for password login. Any other code or status
 * does nothing on screen, and network errors are only logged.
 */
package com.torsalix.info.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.torsalix.info.Config.Config;
import com.torsalix.info.R;
import com.torsalix.info.base.BaseActivity;
import com.torsalix.info.model.PhoneExist;
import com.torsalix.info.utils.StatusBarUtils;
import com.torsalix.info.utils.ToolUtil;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

/**
 * 用户登录
 */

public class LoginPhoneActivity extends BaseActivity {

    /**
     * 手机输入框
     */
    private EditText phoneEdit;
    private Button nextButton;

    /**
     * Number from the most recent tap on Next; the response callback reads this field when the
     * reply arrives.
     */
    private String phone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initLayout() {

        statusBar = new StatusBarUtils();
        StatusBarUtils.setStatusBarColor(this,R.color.color_title_bg);

    }

    @Override
    protected void registerToContainer(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login_phone);
        phoneEdit=(EditText)findViewById(R.id.et_phone);
        nextButton=(Button)findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    /**
     * 手机号码检测，并往底层获取用户登录/注册状态
     */
    private void checkPhone() {
        phone=phoneEdit.getText().toString();
        // matches needs the whole string to be digits and at least one of them, so an empty field
        // or "1234 567890" fails here; "1234567890" passes this check and is then rejected for
        // having 10 digits.
        if  (phone.matches("[0-9]+")==false) {//[0-9]表示用0到9的数字
            ToolUtil.showToast(LoginPhoneActivity.this,"号码格式错误");
        } else if (phone.length()!=11) {
            ToolUtil.showToast(LoginPhoneActivity.this,"请输入11位手机号");
        } else {
            // The same path is used with PUT by ResetActivity; here a GET only asks about
            // registration status.
            String url = Config.apiBaseUrl+Config.registerPath;
            /**
             * service check : 服务器检查手机号是否已经注册过
             */
            HttpParams params = new HttpParams();
            params.put("areacode","086");
            params.put("telephone", phone);
            OkGo.<String>get(url)// 请求方式和请求url
                    .tag(this) // 请求的 tag, 主要用于取消对应的请求
                    .params(params)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            //获取信息成功
                            String message=response.body();
                            Gson gson=new Gson();
                            int status=response.code();
                            // Only HTTP 200 is parsed; other success statuses are ignored.
                            if(status==200) {
                                PhoneExist phoneExist=gson.fromJson(message,PhoneExist.class);
                                //未注册，跳转短信验证码注册
                                if (phoneExist.getCode().equals("13")){
                                    Intent i = new Intent();
                                    i.setClass(LoginPhoneActivity.this,SMSLoginActivity.class);
                                    i.putExtra("type", "5"); //服务器type定义的注册
                                    i.putExtra("telephone",phone);
                                    startActivity(i);
                                //已注册，跳转密码登录界面
                                }else if(phoneExist.getCode().equals("10")){
                                    Intent i = new Intent();
                                    i.setClass(LoginPhoneActivity.this,LoginActivity.class);
                                    i.putExtra("telephone",phone);
                                    startActivity(i);
                                }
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

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_next:
                checkPhone();
                break;
            case R.id.et_phone:
                String tel = phoneEdit.getText().toString();
                if (!tel.equals("")) {
                    phoneEdit.setSelection(tel.length());// 光标定位末尾
                }
            default:
                break;
        }
    }
}
