/*
 * Lets the signed-in user type feedback and post it with the stored token as Basic credentials.
 * initLayout reads the token from preferences, registerToContainer wires the submit button to
 * onClick, and submitFeedback checks the text, posts it and closes the screen only when the server
 * accepts it.
 */
package com.torsalix.info.activity.me;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torsalix.info.Config.Config;
import com.torsalix.info.R;
import com.torsalix.info.base.BaseActivity;
import com.torsalix.info.model.FeedbackData;
import com.torsalix.info.utils.StatusBarUtils;
import com.torsalix.info.utils.ToolUtil;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

public class FeedbackActivity extends BaseActivity {
    private EditText feedbackInput;
    private TextView submitButton;
    private String content;

    private StatusBarUtils statusBarUtils;

    //用户token登录账户的信息
    private SharedPreferences loginPrefs;
    private SharedPreferences.Editor loginEdit;
    /**
     * Read once in initLayout; empty when no token is stored.
     */
    private String token;

    @Override
    protected void initLayout() {
        //初始化sharedpreferences
        loginPrefs = getSharedPreferences("loginToken", Context.MODE_PRIVATE);
        if (loginPrefs != null) {
            token=loginPrefs.getString("token", "");
        }

        statusBarUtils=new StatusBarUtils();
        statusBarUtils.setStatusBarColor(this,R.color.color_title_bg);
    }

    @Override
    public void onClick(View v) {
        // Only the submit button is registered with this listener.
        switch (v.getId()){
            case R.id.btn_submit:
                submitFeedback();
                break;
        }
    }

    @Override
    protected void registerToContainer(Bundle savedInstanceState) {
        setContentView(R.layout.activity_me_feedback);
        feedbackInput=findViewById(R.id.et_feedback);
        submitButton=findViewById(R.id.btn_submit);
        // Routes taps to this activity's onClick, which dispatches on the view id.
        submitButton.setOnClickListener(this);
    }

    /*提交反馈意见*/
    private void submitFeedback(){
        content=feedbackInput.getText().toString();
        // Only an exactly empty string is rejected; text of spaces is not trimmed and is sent.
        if(content.equals("")){
            ToolUtil.showToast(FeedbackActivity.this,"反馈意见不能为空");
        }else {
            String url = Config.apiBaseUrl + Config.feedbackPath;
            HttpParams params = new HttpParams();
            params.put("content", content,new boolean[0]);
            // The token is the user name and x the password, encoded with NO_WRAP so the header
            // stays on one line; an empty token still sends a header, with an empty user name.
            String input=token+":x";
            String encodedString = "Basic " + new String(Base64.encode(input.getBytes(),Base64.NO_WRAP));
            OkGo.<String>post(url)
                    .tag(this)
                    .headers("Authorization",encodedString)
                    .params(params)//多种方式参数
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String s = response.body();
                            final Gson gson=new Gson();
                            // The screen closes only on HTTP 200 with a body code of 0. Any other
                            // code leaves it open with no message, and onError only logs.
                            if (response.code()==200) {//成功
                               FeedbackData feedbackData= gson.fromJson(s,FeedbackData.class);
                               if (feedbackData.getCode().equals("0")){
                                   ToolUtil.showToast(FeedbackActivity.this,"反馈成功");
                                   finish();
                               }
                            }

                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            Log.e("error","错误异常"+response);
                        }

                    });
        }

    }

    @Override
    protected void initData() {

    }
}
