/*
 * Screen where a user sets a password for the phone number given in the launching intent and
 * registers it. initLayout reads that number, registerToContainer inflates the layout and wires
 * the click listeners, and onClick dispatches by view id. register validates the password and the
 * agreement box, then posts the MD5 of the password with the number. On a "0" result code it
 * stores the returned token in shared preferences before switching to MainActivity. The
 * phoneNumber field carries the number from initLayout to the request and to the stored
 * preferences.
 */
package com.torsalix.info.activity.me;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.torsalix.info.Config.Config;
import com.torsalix.info.R;
import com.torsalix.info.activity.MainActivity;
import com.torsalix.info.base.BaseActivity;
import com.torsalix.info.model.Phone;
import com.torsalix.info.model.RegisterData;
import com.torsalix.info.utils.MD5Utils;
import com.torsalix.info.utils.StatusBarUtils;
import com.torsalix.info.utils.ToolUtil;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

public class SetLoginActivity extends BaseActivity {
    private CheckBox passwordVisibleBox;
    private Button bnRegister;
    private EditText passwordEdit;
    /**
     * Set in the registration success callback from the "loginToken" preferences.
     */
    private SharedPreferences.Editor editor;
    private CheckBox agreement;
    /**
     * Starts empty, then replaced in initLayout by the "telephone" extra, which is null when the
     * intent lacks that extra.
     */
    private String phoneNumber = "";
    private Intent intent;

    @Override
    protected void initData() {

    }

    @Override
    protected void initLayout() {

        intent = getIntent();
        if (intent != null) {
            phoneNumber = intent.getStringExtra("telephone");
        }
        statusBar = new StatusBarUtils();
        statusBar.setStatusBarColor(this, R.color.color_title_bg);
    }

    @Override
    protected void registerToContainer(Bundle saveInstanceState) {
        // setContentView must run before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_set_password);
        passwordVisibleBox = findViewById(R.id.text_style_display);
        agreement = findViewById(R.id.checkbox);
        passwordEdit = findViewById(R.id.et_set_password);
        bnRegister = findViewById(R.id.btn_register);
        // The activity itself is the listener, so both clicks route through the switch in onClick.
        passwordVisibleBox.setOnClickListener(this);
        bnRegister.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Moves the cursor to the end of any existing text; empty text is skipped.
            case R.id.et_set_password:
                String content = passwordEdit.getText().toString();
                if (!content.equals("")) {
                    passwordEdit.setSelection(content.length());
                }
                break;
            case R.id.text_style_display:
                // A CheckBox has already flipped its checked state when its click listener runs,
                // so isChecked here is the state the user just chose.
                if (passwordVisibleBox.isChecked()) {
                    //设置EditText的显示方式为可见密码
                    passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    //设置EditText的显示方式为隐藏密码
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                break;
            // Toggles the box by hand and sets the matching input type, keeping the box and the
            // field's visibility in step.
            case R.id.ll_text_type:
                if (passwordVisibleBox.isChecked()) {
                    passwordVisibleBox.setChecked(false);
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    passwordVisibleBox.setChecked(true);
                    passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                break;
            case R.id.btn_register:
                register();
                break;
        }
    }

    /**
     * The password must be at least 6 characters and pass ToolUtil.isAlphanumeric. The agreement
     * box is checked only after that, so a bad password shows the format toast even when the box
     * is unchecked. The hash is computed before validation but sent only when both checks pass.
     */
    private void register() {
        String password = passwordEdit.getText().toString();
        String md5 = MD5Utils.md5Hex(password);
        boolean isAlphanumeric = ToolUtil.isAlphanumeric(password);
        if (password.length() >= 6 && isAlphanumeric) {
            if (!agreement.isChecked()) {
                ToolUtil.showToast(SetLoginActivity.this, "请同意示例服务协议");
                return;
            }
            String url = Config.apiBaseUrl + Config.registerPath;
            HttpParams httpParams = new HttpParams();
            // The request carries a fixed area code, the phone number from the intent and the MD5
            // hex of the password, not the plain password.
            httpParams.put("areacode", "086", new boolean[0]);
            httpParams.put("telephone", phoneNumber, new boolean[0]);
            httpParams.put("password", md5, new boolean[0]);
            // tag(this) tags the request with this activity, so OkGo can cancel requests by that
            // tag.
            OkGo.<String>post(url)
                    .tag(this)
                    .params(httpParams)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String data = response.body();
                            RegisterData registerData = new Gson().fromJson(data, RegisterData.class);
                            String code = registerData.getCode();
                            // A code of "0" means registration succeeded; any other code is a
                            // failure, and the same body is parsed again as Phone to show its
                            // message.
                            if (code.equals("0")) {
                                SharedPreferences preferences = getSharedPreferences("loginToken", Context.MODE_PRIVATE);
                                editor = preferences.edit();
                                editor.putString("token", registerData.getToken());
                                editor.putString("username", registerData.getUsername());
                                editor.putString("telephone", phoneNumber);
                                // commit writes synchronously, so the token, username and
                                // telephone are on disk before MainActivity is started.
                                editor.commit();
                                Bundle bundle = new Bundle();
                                bundle.putInt("index", 1);

                                Intent intent1 = new Intent();
                                intent1.setClass(SetLoginActivity.this, MainActivity.class);
                                intent1.putExtra("quit", "1");
                                intent1.putExtra("nameBundle", bundle);
                                // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
                                // MainActivity in the task, and finish closes this screen, so it
                                // is not left on the back stack.
                                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent1);
                                finish();
                            } else {
                                ToolUtil.showToast(SetLoginActivity.this, new Gson().fromJson(data, Phone.class).getMessage());
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            // Network or HTTP failures log the response and show a retry toast,
                            // and the user stays on this screen.
                            super.onError(response);
                            Log.e("error", "错误异常" + response);
                            ToolUtil.showToast(SetLoginActivity.this, "网络加载有点慢,请稍后重试");
                        }
                    });
        } else {
            ToolUtil.showToast(this, "密码是字母+数字组合，长度6-18位");
        }
    }
}
