/*
 * Fetches the signed-in user's collection record of type "2", using the same Basic authentication
 * as the headline list. When no type "2" entry is found, it hides the recycler list and shows the
 * empty view. Loading starts only from onActivityResult, so nothing is requested when the view is
 * first created. A failed request is logged and a toast is shown.
 */
package com.torsalix.info.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.torsalix.info.Config.Config;
import com.torsalix.info.R;
import com.torsalix.info.base.MyApp;
import com.torsalix.info.model.CollectuionData;
import com.torsalix.info.model.CollectuionList;
import com.torsalix.info.utils.ToolUtil;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.util.List;

public class CollectionInfoFragment extends Fragment {
    private View rootView;
    /**
     * Null after a response that has no type "2" entry; otherwise it holds the ids of the last
     * such entry.
     */
    private List<Integer> collectionIds;
    private RecyclerView recyclerView;
    private RelativeLayout emptyLayout;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_item_info, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.RecyclerView_item_info);
        emptyLayout = rootView.findViewById(R.id.bg_kong);

        return rootView;
    }

    /**
     * Any result reloads the collection, whatever the request or result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        loadCollections();
    }

    /**
     * Signed out means an empty token, and then nothing is requested. Otherwise the token plus
     * ":x" is Base64-encoded with NO_WRAP for the Basic header.
     */
    public void loadCollections() {
        String url = Config.apiBaseUrl + Config.collectionPath;
        HttpParams params = new HttpParams();
        params.put("type", "2");
        String userInfo, credentials;

        if(MyApp.token.equals(""))
            return;

        userInfo = MyApp.token + ":x";
        // Base64 编码
        credentials = new String(Base64.encode(userInfo.getBytes(), Base64.NO_WRAP));
        OkGo.<String>get(url).tag(CollectionInfoFragment.this)
                .headers("Authorization", "Basic " + credentials)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String content = response.body();
                        CollectuionData collectuionData = new Gson().fromJson(content, CollectuionData.class);
                        // Reset first, so ids from an earlier response cannot hide an empty
                        // result.
                        collectionIds = null;
                        if(collectuionData.getDetail() != null && collectuionData.getDetail().length > 0) {
                            CollectuionList[] tmpDetail = collectuionData.getDetail();
                            // Every entry is scanned; if several have type "2", the last one wins.
                            for(int i = 0; i < tmpDetail.length; i ++) {
                                if(tmpDetail[i].getType().toString().equals("2")) {
                                    collectionIds = ToolUtil.toIntegerList(tmpDetail[i].getCollection());
                                }
                            }
                        }
                        if(collectionIds == null) {
                            // No type "2" entry: the list is hidden and the empty view is shown.
                            recyclerView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Log.e("error", "错误异常" + response);
                        ToolUtil.showToast(getActivity(), "网络加载有点慢,请稍后重试");
                    }
                });
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
