/*
 * Displays one news flash handed over as a parcelable InfoData under "info" in the intent's
 * "bundle" extra, splitting a 【】-wrapped title from the body and formatting its creation time.
 * initLayout fills the text and id fields, registerToContainer binds the views and routes their
 * clicks to onClick, and initData reads both to fill the screen and start two requests: the
 * comment list and, with a login token, whether the article is in the user's collection. Posting a
 * comment and toggling the collection send POSTs with a Basic Authorization header built from the
 * token. Sharing first fetches the index ticker, then opens ImageShareActivity with the article
 * text and index figures. Every request is tagged with this activity.
 */
package com.torsalix.info.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torsalix.info.Config.Config;
import com.torsalix.info.R;
import com.torsalix.info.adapter.InfoDataAdapter;
import com.torsalix.info.base.BaseActivity;
import com.torsalix.info.base.MyApp;
import com.torsalix.info.model.CollectuionData;
import com.torsalix.info.model.CollectuionList;
import com.torsalix.info.model.CommentDetail;
import com.torsalix.info.model.IndexMarket;
import com.torsalix.info.model.InfoData;
import com.torsalix.info.model.Result;
import com.torsalix.info.utils.DateUtil;
import com.torsalix.info.utils.StatusBarUtils;
import com.torsalix.info.utils.ToolUtil;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.Date;
import java.util.List;

public class HeadlineDetailActivity extends BaseActivity {

    private Intent intent;
    /**
     * Stays null when the intent has no bundle or no "info" entry; then content, timeText and
     * articleId stay empty strings and initData skips the title, body and time.
     */
    private InfoData infoData;

    /**
     * Raw article text until initData unescapes it and removes the bracketed title; whatever is
     * left is what shareArticle sends as "content".
     */
    private String content = "";
    private String timeText = "";
    private String articleId = "";
    /**
     * Copied once from MyApp.token in initLayout; postComment and toggleCollection test this copy,
     * while loadCollectionState reads MyApp.token directly.
     */
    private String userToken = "";
    private String shareTime = "";
    private String highlightColor = "";

    private int suffixLength;

    private CheckBox collectionBox;
    private ImageView shareButton;

    private TextView timeView;
    private TextView contentView;
    private TextView commentView;
    private TextView commentCountView;
    private TextView titleView;

    private RecyclerView commentList;

    private InfoDataAdapter commentAdapter;
    private List<CommentDetail.DataBean.CommentBean> comments;
    private View overlayView;
    private LinearLayout commentLayout;
    private TextView commentHint;

    private RelativeLayout bottomLayout;
    private RelativeLayout bottomCommentLayout;
    private EditText commentInput;
    private Button commentButton;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;


    @Override
    protected void initLayout() {
        intent = getIntent();

        Bundle bundle = null;
        if (intent != null) {
            bundle = intent.getBundleExtra("bundle");
        }

        if (bundle != null) {
            infoData = bundle.getParcelable("info");
        }

        if (infoData != null) {
            String infoTime = infoData.getCreated_at();
            // For a 19-character created_at value, subTime takes characters 10 to 15 and dateText
            // characters 0 to 9, so the last three characters never reach the screen; the value
            // needs at least 13 characters or substring throws.
            String subTime = infoTime.substring(10, infoTime.length() - 3);
            String dateText = infoTime.substring(0, 10);
            Date date = DateUtil.parseDateOnly(dateText);

            for (int i = 0; i < subTime.length(); i++) {
                content = "" + infoData.getContent();
            }

            // Sent as the "id" parameter of every comment and collection request and matched
            // against the collection ids.
            articleId = infoData.getId();
            suffixLength = subTime.length();

            // The time line is DateUtil.formatChineseDate of the date part followed directly by
            // subTime.
            timeText = DateUtil.formatChineseDate(date) + subTime;
            // The share screen gets DateUtil's weekday name, two spaces, then created_at without
            // its last three characters.
            shareTime = DateUtil.weekdayName(date) + "  " + infoTime.substring(0, infoTime.length() - 3);

            highlightColor = infoData.getHighlight_color();
        }

        userToken = MyApp.token;

        prefs = getSharedPreferences(Config.mainInfoKey, MODE_PRIVATE);
        prefsEditor = prefs.edit();

        statusBar = new StatusBarUtils();
        statusBar.setStatusBarColor(this, R.color.color_title_bg);

    }

    /**
     * Binds the views and sends clicks from share, comment label, send button, collection box and
     * overlay to onClick; initData depends on these fields being set here first.
     */
    @Override
    protected void registerToContainer(Bundle savedInstanceState) {

        setContentView(R.layout.activity_headline_detail);

        contentView = (TextView) findViewById(R.id.tv_detail_content);
        timeView = (TextView) findViewById(R.id.tv_time);
        commentView = (TextView) findViewById(R.id.tv_comment);
        commentCountView = (TextView) findViewById(R.id.tv_comment_count);
        titleView = (TextView) findViewById(R.id.tv_detail_title);
        commentList = (RecyclerView) findViewById(R.id.list_view_info_detail);
        commentLayout = (LinearLayout) findViewById(R.id.ll_comment);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom);
        bottomCommentLayout = (RelativeLayout) findViewById(R.id.rl_bottom_comment);
        commentButton = (Button) findViewById(R.id.btn_comment);
        commentInput = (EditText) findViewById(R.id.et_comment);
        overlayView = findViewById(R.id.view);
        collectionBox = (CheckBox) findViewById(R.id.img_detail_collection);
        shareButton = (ImageView) findViewById(R.id.img_detail_share);
        commentHint = (TextView) findViewById(R.id.tv_comment_hint);
        shareButton.setOnClickListener(this);
        commentView.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        collectionBox.setOnClickListener(this);
        overlayView.setOnClickListener(this);

        // Sending stays disabled until the TextWatcher added in initData sees non-empty input.
        commentButton.setEnabled(false);

    }

    @Override
    protected void initData() {
        // Both the title split and the time fill are skipped when initLayout found no InfoData.
        if (!content.equals("")) {

            // Unescaping first means the bracket search, the displayed text and the shared text
            // all use the same decoded string.
            content = ToolUtil.unescapeHtml(content);

            // The title is wrapped in 【】 inside the content
            int start = content.indexOf("【");
            int end = content.indexOf("】");

            // Example: "【T】\nbody" gives title "T" and content "body"; without both brackets the
            // whole text goes into the title view in normal style at size 15 and the body view is
            // left untouched.
            if (start != -1 && end != -1) {
                String title = content.substring(start + 1, end);

                content = content.substring(end + 1, content.length());
                if (content.length() > 0) {
                    String firstChar = content.substring(0, 1);

                    // Only one newline right after the closing bracket is removed; any further
                    // blank lines stay in the body.
                    if (firstChar.equals("\n")) {
                        content = content.substring(1, content.length());
                    }
                }

                titleView.setText(title);
                contentView.setText(content);
            } else {
                titleView.setText(content);
                titleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                titleView.setTextSize(15);
            }
        }

        if (!timeText.equals("")) {
            timeView.setText(timeText);
        }

        // Comments load without login; loadCollectionState sends nothing when no token is set.
        loadComments();

        loadCollectionState();

        // Any non-empty text, spaces included, colours and enables the send button, and clearing
        // the field greys and disables it again.
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().equals("")) {
                    commentButton.setTextColor(getResources().getColor(R.color.color_yellow));
                    commentButton.setEnabled(true);
                } else {
                    commentButton.setTextColor(getResources().getColor(R.color.color_gray));
                    commentButton.setEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Fetches the article's comments (type "1") without authorization and rebuilds the adapter on
     * every successful reply, which is how postComment refreshes the list. Only an HTTP 200 with
     * body code 0 changes the screen; other replies leave it as it was.
     */
    private void loadComments() {
        GetRequest request;
        String url = Config.apiBaseUrl + Config.textCommentPath;

        HttpParams parameters = new HttpParams();
        parameters.put("id", articleId);
        parameters.put("type", "1");

        request = OkGo.<String>get(url);
        request.tag(this);
        request.params(parameters);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String str = response.body();
                Gson gson = new Gson();
                if (response.code() == 200) {
                    CommentDetail commentDetail = gson.fromJson(str, CommentDetail.class);
                    if (commentDetail.getCode() == 0) {
                        String totalComment = "全部评论(" + commentDetail.getData().getTotal() + ")";
                        // With a total of zero the heading still shows "(0)", and the hint and
                        // list keep their current visibility.
                        if (commentDetail.getData().getTotal() != 0) {
                            commentHint.setVisibility(View.GONE);
                            commentList.setVisibility(View.VISIBLE);
                        }
                        commentCountView.setText(totalComment);
                        comments = commentDetail.getData().getComment();

                        // A new adapter replaces any earlier one, so repeated loads show the fresh
                        // list instead of appending rows.
                        commentAdapter = new InfoDataAdapter(HeadlineDetailActivity.this, comments);

                        commentList.setHasFixedSize(true);
                        commentList.setNestedScrollingEnabled(false);
                        commentList.setFocusable(false);
                        commentList.setLayoutManager(new LinearLayoutManager(HeadlineDetailActivity.this));
                        commentList.setAdapter(commentAdapter);
                    }
                }
            }

            // Failures are only logged; the heading and list keep their previous content.
            public void onError(Response<String> response) {
                super.onError(response);

                Log.e("error", "错误异常" + response);
            }
        });
    }

    /**
     * Sends the typed comment for this article. Empty text returns silently and a missing token
     * shows a login toast, both before any request; the input is cleared only after the server
     * answers code 0, so a failed post keeps the draft for another try.
     */
    private void postComment() {
        String url = Config.apiBaseUrl + Config.userCommentPath;
        String commentText = commentInput.getText().toString();

        if (commentText.equals("")) {
            return;
        }

        HttpParams parameters = new HttpParams();
        parameters.put("id", articleId);
        parameters.put("type", "1");
        parameters.put("comment", commentText);

        if (userToken.equals("")) {
            ToolUtil.showToast(this, "请登录");
            return;
        } else {
            // Basic auth with the token as user name and "x" as password
            String tokenPair = userToken + ":x";
            String credentials = new String(Base64.encode(tokenPair.getBytes(), Base64.NO_WRAP));

            PostRequest request = OkGo.<String>post(url);
            request.tag(this);
            request.headers("Authorization", "Basic " + credentials);
            request.params(parameters);
            request.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    String str = response.body();
                    Gson gson = new Gson();

                    if (response.code() == 200) {
                        Result result = gson.fromJson(str, Result.class);

                        if (result.getCode().toString().equals("0")) {
                            ToolUtil.showToast(HeadlineDetailActivity.this, "评论成功");
                            // Reloading rebuilds the list so the new comment and the new total
                            // appear.
                            loadComments();
                            commentInput.setText("");
                        }
                    }
                }

                public void onError(Response<String> response) {
                    super.onError(response);

                    Log.e("error", "错误异常" + response);
                }
            });
        }
    }


    /**
     * The comment label opens the input bar over an overlay, tapping the overlay closes it, and
     * send posts and closes it at once without waiting for the reply; share and the collection box
     * hand off to their own methods.
     */
    @Override
    public void onClick(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        switch (view.getId()) {
            case R.id.tv_comment:
                overlayView.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                bottomCommentLayout.setVisibility(View.VISIBLE);
                commentInput.setFocusable(true);
                commentInput.setFocusableInTouchMode(true);
                commentInput.setSelectAllOnFocus(true);
                commentInput.requestFocus();
                // toggleSoftInput shows the keyboard when it is hidden; if it is already showing,
                // this call hides it instead.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                // A draft kept from an earlier opening stays, and the caret goes to its end so
                // typing continues it.
                String inputText = commentInput.getText().toString();
                if (inputText.equals("")) {
                    commentInput.setSelection(0);
                } else {
                    int inputLength = commentInput.getText().length();
                    commentInput.setSelection(inputLength);
                }

                break;

            case R.id.view:
                overlayView.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                bottomCommentLayout.setVisibility(View.GONE);
                commentInput.setFocusable(false);
                commentInput.setFocusableInTouchMode(false);
                imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
                break;

            case R.id.btn_comment:
                // postComment reads the input before the bar closes; the field itself is not
                // cleared here.
                postComment();
                overlayView.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                bottomCommentLayout.setVisibility(View.GONE);
                commentInput.setFocusable(false);
                commentInput.setFocusableInTouchMode(false);
                imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
                break;

            case R.id.img_detail_share:
                shareArticle();
                break;

            case R.id.img_detail_collection:
                toggleCollection();
                break;
        }

    }

    /**
     * The CheckBox has already flipped its own state when onClick runs, so isChecked is the state
     * the user asked for: checked sends action "1", unchecked sends "0". Without a token the box
     * is forced back to unchecked and nothing is sent.
     */
    private void toggleCollection() {
        if (userToken.equals("")) {
            Toast toast = Toast.makeText(this, "请登录", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            collectionBox.setChecked(false);

            return;
        }

        // The toast follows the server's answer (setCollection).
        if (collectionBox.isChecked()) {
            setCollection("1");
        } else {
            setCollection("0");
        }

    }

    /**
     * Sends the add ("1") or remove ("0") action for this article and settles the box on the
     * answer: success shows a toast for that action, while a non-200 status, a body code other
     * than 0 or a network error sets the box to the opposite of the action, undoing the click.
     * Example: a failed "1" leaves the box unchecked.
     */
    private boolean setCollection(final String action) {
        String url = Config.apiBaseUrl + Config.collectionPath;
        HttpParams parameters = new HttpParams();

        parameters.put("id", articleId);
        parameters.put("type", "1");
        parameters.put("action", action);
        String tokenPair = userToken + ":x";
        String credentials = new String(Base64.encode(tokenPair.getBytes(), Base64.NO_WRAP));

        PostRequest request = OkGo.<String>post(url);
        request.tag(this);
        request.headers("Authorization", "Basic " + credentials);
        request.params(parameters);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String str = response.body();
                Gson gson = new Gson();
                // The short-circuit && means the body is parsed only for an HTTP 200.
                if (response.code() == 200 && gson.fromJson(str, Result.class).getCode().toString().equals("0")) {
                    Toast toast = Toast.makeText(HeadlineDetailActivity.this, action.equals("1") ? "已收藏" : "取消收藏", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    collectionBox.setChecked(!action.equals("1"));
                }
            }

            public void onError(Response<String> response) {
                super.onError(response);

                Log.e("error", "错误异常" + response);
                collectionBox.setChecked(!action.equals("1"));
            }
        });

        return true;
    }

    /**
     * Asks for the user's type "1" collection with both "from" and "end" set to articleId, and
     * only when MyApp.token is non-null and non-empty; otherwise nothing is sent and the box is
     * left as it is.
     */
    public void loadCollectionState() {
        String url = Config.apiBaseUrl + Config.collectionPath;
        HttpParams parameters = new HttpParams();

        parameters.put("from", articleId);
        parameters.put("end", articleId);
        parameters.put("type", "1");

        if (MyApp.token != null) {
            if (!MyApp.token.equals("")) {
                String tokenPair = MyApp.token + ":x";
                String credentials = new String(Base64.encode(tokenPair.getBytes(), Base64.NO_WRAP));

                GetRequest request = OkGo.<String>get(url);
                request.tag(this);
                request.headers("Authorization", "Basic " + credentials);
                request.params(parameters);
                request.execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.code() == 200) {
                            String str = response.body();
                            Gson gson = new Gson();
                            CollectuionData collectionData = gson.fromJson(str, CollectuionData.class);

                            // Only detail entries of type "1" are scanned. Within an entry each
                            // non-matching id unchecks the box until a match checks it and stops
                            // that entry's scan, so a later type "1" entry without this id can
                            // uncheck it again.
                            if (collectionData.getDetail() != null && collectionData.getDetail().length > 0) {
                                CollectuionList[] collectionLists = collectionData.getDetail();
                                for (int i = 0; i < collectionLists.length; i++) {
                                    String type = collectionLists[i].getType().toString();
                                    if (type.equals("1")) {
                                        Integer[] ids = collectionLists[i].getCollection();

                                        for (int j = 0; j < ids.length; j++) {
                                            String idText = ids[j].toString();

                                            if (idText.equals(articleId)) {
                                                collectionBox.setChecked(true);
                                                break;
                                            } else {
                                                collectionBox.setChecked(false);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    public void onError(Response<String> response) {
                        super.onError(response);

                        Log.e("error", "错误异常" + response);
                    }
                });
            }
        }
    }

    /**
     * Fetches the index ticker first and opens ImageShareActivity only after that request
     * succeeds, so nothing opens when the ticker request fails.
     */
    public void shareArticle() {
        GetRequest request;
        request = OkGo.<String>get(Config.indexTickerUrl);
        request.tag(this);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String str = response.body();
                Gson gson = new Gson();
                IndexMarket indexMarket = gson.fromJson(str, IndexMarket.class);

                // Example: open 100 and last 102 give a difference of 2 and a rise of 2.0, the
                // change as a percentage of open.
                String diffPrice = String.valueOf(indexMarket.getLast() - indexMarket.getOpen());

                String roseValue = String.valueOf((indexMarket.getLast() - indexMarket.getOpen()) * 100.0 / indexMarket.getOpen());

                Intent intent = new Intent();
                intent.setClass(HeadlineDetailActivity.this, ImageShareActivity.class);
                intent.putExtra("time", shareTime);
                // The highlight colour is passed under the key "is_hot".
                intent.putExtra("is_hot", highlightColor);
                intent.putExtra("content", content);
                intent.putExtra("index_last", indexMarket.getLast() + "");
                intent.putExtra("index_price", diffPrice);
                intent.putExtra("index_rose", roseValue);
                intent.putExtra("index_open", indexMarket.getOpen() + "");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

            public void onError(Response<String> response) {
                super.onError(response);

                Log.e("error", "错误异常" + response);
            }
        });
    }

    /**
     * Hides the keyboard in case the comment bar was still open when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
    }
}
