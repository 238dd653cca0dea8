/*
 * Feeds a ListView with one row per InfoData entry, setting each row's text from its content. It
 * handles two row layouts, a header and a plain item, but getItemViewType returns 0 for every
 * position, so each row takes the item branch. Before reusing a recycled view, getView checks that
 * the view holds the id of the wanted layout, and it inflates a new view when it does not.
 */
package com.torsalix.info.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torsalix.info.R;
import com.torsalix.info.model.InfoData;

import java.util.List;

public class MyAdapter extends BaseAdapter {
    private List<InfoData> data;
    private Context context;
    private LayoutInflater inflater;

    public MyAdapter(Context context, List<InfoData> data) {
        this.context = context;
        this.data = data;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // data must not be null; its size is the row count.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types give ListView separate recycle pools for the header and item layouts.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // With 0 for every position, the header branch in getView is never taken.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (getItemViewType(position) == 1) {
            //大标题
            final HeaderViewHolder mHeaderViewHolder;
            // A recycled view of the other layout carries a different holder in its tag, so it is
            // replaced here instead of being cast.
            if (convertView == null || convertView.findViewById(R.id.float_textview) == null) {
                convertView = inflater.inflate(R.layout.listview_header, null);
                mHeaderViewHolder = new HeaderViewHolder();
                mHeaderViewHolder.titleView = (TextView) convertView.findViewById(R.id.float_textview);
                convertView.setTag(mHeaderViewHolder);
            } else {
                mHeaderViewHolder = (HeaderViewHolder) convertView.getTag();
            }
            mHeaderViewHolder.titleView.setText(data.get(position).content);
        } else {
            //类型
            final ItemViewHolder mItemViewHolder;
            if (convertView == null || convertView.findViewById(R.id.item_content) == null) {
                convertView = inflater.inflate(R.layout.list_item, null);
                mItemViewHolder = new ItemViewHolder();
                mItemViewHolder.contentText = (TextView) convertView.findViewById(R.id.item_content);
                convertView.setTag(mItemViewHolder);
            } else {
                mItemViewHolder = (ItemViewHolder) convertView.getTag();
            }
            mItemViewHolder.contentText.setText(data.get(position).content);
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

}
