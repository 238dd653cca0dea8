/*
 * RecyclerView adapter that shows one text label per array entry, inflating item_tv for each.
 * Binding fills and shows the label only when labelType is 0. For other types the label keeps the
 * state the layout gives it.
 */
package com.torsalix.info.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsalix.info.R;

public class InfoLabelAdapter extends RecyclerView.Adapter {
    private String[] labels;
    private Context context;
    private int labelType;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder only returns GuideViewHolder.
        bindHolder(((GuideViewHolder) holder), position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public InfoLabelAdapter(Context context, String[] labels, int labelType) {
        this.context = context;
        this.labels = labels;
        this.labelType = labelType;
    }

    @NonNull
    public GuideViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_tv, parent, false);
        return new GuideViewHolder(view);
    }

    public void bindHolder(@NonNull GuideViewHolder holder, int position) {
        // Only type 0 sets text and visibility; no other type touches the label.
        if (labelType == 0) {
            holder.labelView.setVisibility(View.VISIBLE);
            holder.labelView.setText(labels[position]);
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty array yields zero items.
        if (labels != null && labels.length > 0) {
            return labels.length;
        }
        return 0;
    }

    static class GuideViewHolder extends RecyclerView.ViewHolder {
        TextView labelView;

        public GuideViewHolder(View view) {
            super(view);

            labelView = view.findViewById(R.id.tv_label);

        }

    }
}
