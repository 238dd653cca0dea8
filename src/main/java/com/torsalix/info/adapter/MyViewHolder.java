/*
 * Keeps a row view for MyRecyclerViewAdapter and finds its item_content text view once, when the
 * holder is created.
 */
package com.torsalix.info.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torsalix.info.R;

class MyViewHolder extends RecyclerView.ViewHolder {
    public TextView contentText;

    public MyViewHolder(View itemView) {
        super(itemView);
        contentText = (TextView) itemView.findViewById(R.id.item_content);
    }
}
