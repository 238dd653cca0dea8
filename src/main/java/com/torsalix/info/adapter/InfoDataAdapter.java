/*
 * RecyclerView adapter for comments: each item shows a CommentBean's text, the commenter's name
 * and a formatted time. onCreateViewHolder and onBindViewHolder delegate to createHolder and
 * bindHolder, which work on the concrete InfoDataViewHolder type.
 */
package com.torsalix.info.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsalix.info.R;
import com.torsalix.info.model.CommentDetail;
import com.torsalix.info.utils.DateUtil;

import java.util.List;

public class InfoDataAdapter extends RecyclerView.Adapter {
    private List<CommentDetail.DataBean.CommentBean> commentList;
    private Context context;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates holders only through createHolder,
        // which returns InfoDataViewHolder.
        bindHolder(((InfoDataViewHolder) holder), position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public InfoDataAdapter(Context context, List<CommentDetail.DataBean.CommentBean> comment) {
        this.context = context;
        this.commentList = comment;
    }

    @NonNull
    public InfoDataViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the parent and attachToRoot false, so the item gets the RecyclerView's
        // layout params; RecyclerView attaches it itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false);
        return new InfoDataViewHolder(view);
    }

    public void bindHolder(@NonNull InfoDataViewHolder holder, int position) {
        holder.contentView.setText(commentList.get(position).getText());
        // Each comment needs a non-null user, since the name is read from it directly.
        holder.nameView.setText(commentList.get(position).getUser().getName());
        String date = DateUtil.formatTimeAgo(DateUtil.parseDateTime24h(commentList.get(position).getTime()));
        holder.timeView.setText(date);
    }

    @Override
    public int getItemCount() {
        // A null or empty list yields zero items.
        if (commentList != null && commentList.size() > 0) {
            return commentList.size();
        }
        return 0;
    }

    public static class InfoDataViewHolder extends RecyclerView.ViewHolder {
        TextView timeView;
        TextView contentView;
        TextView nameView;
        ImageView headImage;

        /**
         * Child views are looked up once per holder, so binding does no view searches.
         */
        public InfoDataViewHolder(View view) {
            super(view);

            timeView = view.findViewById(R.id.tv_time);
            contentView = view.findViewById(R.id.tv_content);
            nameView = view.findViewById(R.id.tv_name);
            headImage = view.findViewById(R.id.img_Head);


        }

    }
}
