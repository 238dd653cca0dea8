/*
 * Adapter that reports no rows: getCount returns 0 and getItem returns null for any position.
 * getView reuses a recycled row when one is given. Otherwise it inflates fragment_markrt_item and
 * stores an empty ViewHolder as the row's tag.
 */
package com.torsalix.info.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torsalix.info.R;
import com.torsalix.info.model.MarketTicker;

import java.util.Map;

public class InformationAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final Context context;
    private boolean hasData = false;
    private Map<String, MarketTicker> tickerMap;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when the list supplies no recycled row.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_markrt_item, parent, false);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        return convertView;
    }

    public InformationAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // Always zero, so a list backed by this adapter shows no rows.
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
    }
}
