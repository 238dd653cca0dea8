/*
 * Backs a RecyclerView with the rows of data plus one footer row at the end. The footer takes the
 * last position and uses FootViewHolder, which keeps no child views; other rows use
 * ItemViewHolder, and both inflate list_item. Binding sets no text. For item rows it only attaches
 * click and long-click handlers that forward to the listener, and only when a listener was set
 * before that row was bound.
 */
package com.torsalix.info.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsalix.info.R;

import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List data;
    private static final int TYPE_ITEM = 0; //普通Item View
    private static final int TYPE_FOOT = 1; //脚布局

    public RecyclerViewAdapter(Context context, List data) {
        this.context = context;
        this.data = data;
    }

    public interface OnItemClickListener {
        /**
         * item单击事件
         *
         * @param view     控件
         * @param position 位置
         */
        void onItemClick(View view, int position);

        /**
         * item长按事件
         *
         * @param view     控件
         * @param position 位置
         */
        void onItemLongClick(View view, int position);
    }

    /**
     * Read at bind time, so rows bound before setOnItemClickListener get no handlers until they
     * are bound again.
     */
    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        // An empty list gives 0, so no lone footer shows; three entries give 4, with positions 0
        // to 2 for data and 3 for the footer.
        return data.size() == 0 ? 0 : (data.size() + 1);
    }


    //最后一个位置为脚布局
    @Override
    public int getItemViewType(int position) {
        // With 3 entries, position 3 gives 3 + 1 = 4, which equals getItemCount(), so it is the
        // footer.
        if ((position + 1) == getItemCount()) {
            return TYPE_FOOT;
        } else {
            return TYPE_ITEM;
        }
    }

    //返回对应的ViewHolder实例
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_ITEM) {

            view = LayoutInflater.from(context).inflate(R.layout.list_item, parent, false);
            ItemViewHolder itemViewHolder = new ItemViewHolder(view);
            return itemViewHolder;
        } else if (viewType == TYPE_FOOT) {
            view = LayoutInflater.from(context).inflate(R.layout.list_item, parent, false);
            FootViewHolder footViewHolder = new FootViewHolder(view);
            return footViewHolder;
        }
        // getItemViewType yields only the two types above, so this line is reached only for other
        // view type values.
        return null;
    }

    //事件点击监听
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            //设置监听事件
            if (listener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The position is looked up at click time, so it stays current if rows
                        // have moved since this bind.
                        int pos = holder.getLayoutPosition();
                        listener.onItemClick(holder.itemView, pos);
                    }
                });
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        int pos = holder.getLayoutPosition();
                        listener.onItemLongClick(holder.itemView, pos);
                        // Returning false leaves the long press unconsumed, so Android may also
                        // run the click handler when the press ends.
                        return false;
                    }
                });
            }
        }
    }

    //普通Holder
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView contentText;

        public ItemViewHolder(View itemView) {
            super(itemView);
            contentText = (TextView) itemView.findViewById(R.id.item_content);
        }
    }

    //脚布局Holder
    static class FootViewHolder extends RecyclerView.ViewHolder {
        /**
         * The footer keeps only its item view, since nothing is bound to it.
         */
        public FootViewHolder(View itemView) {
            super(itemView);
        }
    }


}
