/*
 * Shows InfoData entries in a RecyclerView, one list_item row each, held by a MyViewHolder. An
 * entry with isTag set reports view type 1 and gets its content text bound. Other entries report
 * type 0, and bindItemViewHolder sets no text on them.
 */
package com.torsalix.info.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.torsalix.info.R;
import com.torsalix.info.model.InfoData;

import java.util.List;

public class MyRecyclerViewAdapter extends RecyclerView.Adapter {
    private List<InfoData> items;
    private Context context;

    public MyRecyclerViewAdapter(Context context, List<InfoData> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both view types get the same layout and holder, so the cast in onBindViewHolder holds
        // for every holder made here.
        return createItemViewHolder(parent, viewType);
    }

    public MyViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((MyViewHolder) holder, position);
    }

    public void bindItemViewHolder(MyViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            //文字
            holder.contentText.setText(items.get(position).content);
        }
    }

    @Override
    public int getItemCount() {
        // items must not be null; its size is the row count.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        //根据数据判断这个位置对应的item是属于哪种类型
        return items.get(position).isTag ? 1 : 0;
    }

    public int getColumnCount() {
        return 2;
    }
}
