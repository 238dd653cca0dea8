/*
 * Loads one page of news articles over HTTP and shows them in a list. onCreate keeps the host
 * activity and onCreateView inflates the layout and finds the ListView. onActivityCreated then
 * binds the adapter to infoList before loadNews starts the request, so the adapter already exists
 * when the reply arrives. On an HTTP 200 reply the parsed articles are appended to infoList and
 * the adapter is told to redraw; failures are only logged.
 */
package com.torsalix.info.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torsalix.info.Config.Config;
import com.torsalix.info.Config.InfoConfig;
import com.torsalix.info.R;
import com.torsalix.info.adapter.InfoAdapter;
import com.torsalix.info.model.Information;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * The news tab: the first page of articles, shown through InfoAdapter.
 */
public class InfoFragment extends Fragment {
    private FragmentActivity activity;
    private ListView listView;
    private InfoAdapter adapter;
    /**
     * The adapter holds this same list object. It is filled in place and never replaced, so
     * notifyDataSetChanged picks up the new rows.
     */
    private List<Information.DataBean> infoList = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info, container, false);
        listView = view.findViewById(R.id.info_listview);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new InfoAdapter(activity, infoList);
        listView.setAdapter(adapter);
        // The request starts only after the adapter is set, because onSuccess calls
        // adapter.notifyDataSetChanged.
        loadNews();
    }

    private void loadNews() {
        String url = InfoConfig.newsBaseUrl + InfoConfig.newsListPath;
        HttpParams httpParams = new HttpParams();
        httpParams.put("page", "1");
        // The page is fixed at "1"; the page size comes from Config.pageSize.
        httpParams.put("page_size", Config.pageSize);
        // tag(this) labels the request with this fragment, so OkGo can find or cancel it by that
        // tag.
        OkGo.<String>get(url)
                .tag(this)
                .params(httpParams)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Only status 200 is parsed. Any other code that reaches onSuccess leaves
                        // the list as it was.
                        if (response.code() == 200) {
                            Information information = new Gson().fromJson(response.body(), Information.class);
                            // A reply without "data" adds nothing. Rows are appended after any
                            // already in the list rather than replacing them.
                            if (information.getData() != null) {
                                infoList.addAll(information.getData());
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Log.e("error", "错误异常" + response);
                    }
                });
    }
}
