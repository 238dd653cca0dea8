/*
 * Shows a fixed list of guide entries in a ListView. onCreate fills the list with eight titled
 * entries, each with status "0", and onActivityCreated passes the list to a GuideAdapter once the
 * view exists.
 */
package com.torsalix.info.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torsalix.info.R;
import com.torsalix.info.adapter.GuideAdapter;

import java.util.ArrayList;
import java.util.List;

public class GuideFragment extends Fragment {
    private GuideAdapter adapter;
    private List<GuideData> guides = null;
    private FragmentActivity activity;
    private ListView listView;

    /**
     * One guide entry: a title string and a status string.
     */
    public static class GuideData{
        String title;
        String status;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
    /**
     * Requires guides to be non-null, so it may be called only after onCreate has created the
     * list.
     */
    private void addGuide(String title, String status){
        GuideData data = new GuideData();
        data.setTitle(title);
        data.setStatus(status);
        guides.add(data);
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // The list is rebuilt on each onCreate, so the entries never repeat across fragment
        // creations.
        guides = new ArrayList<>();
        addGuide("1、先了解一下币圈专业名词的含义吧", "0");
        addGuide("2、对现有币种做一些简单了解", "0");
        addGuide("3、如何简单判断一个币种是否可靠", "0");
        addGuide("4、教你迅速看懂K线", "0");
        addGuide("5、数字资产交易须知", "0");
        addGuide("6、新人如何买入数字资产", "0");
        addGuide("7、如何跨平台联合交易", "0");
        addGuide("8、教你无风险套利搬砖", "0");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide, container, false);
        listView = view.findViewById(R.id.guide_RecyclerView);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so listView is already found; the adapter gets the activity
        // stored in onCreate.
        adapter = new GuideAdapter(activity,guides,0,0);
        listView.setAdapter(adapter);
    }
}
