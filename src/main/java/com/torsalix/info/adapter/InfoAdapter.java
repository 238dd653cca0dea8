/*
 * List adapter for news items: each row shows the title, the view count, a thumbnail, a formatted
 * publish time and the item's comma-separated tags. Rows are looked up by position in viewCache
 * and inflated with a GuideViewHolder tag on a miss. Tapping a row first sends a GET to the
 * click-count endpoint with the content id. Only an HTTP 200 reply opens InfoDetailActivity with
 * the id and the image string. reportClick builds a similar request that also carries a click
 * count.
 */
package com.torsalix.info.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsalix.info.Config.InfoConfig;
import com.torsalix.info.R;
import com.torsalix.info.activity.InfoDetailActivity;
import com.torsalix.info.model.Information;
import com.torsalix.info.utils.DateUtil;
import com.torsalix.info.utils.ScreenUtils;
import com.torsalix.info.widget.LineBreakLayout;
import com.itheima.roundedimageview.RoundedImageView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InfoAdapter extends BaseAdapter {
    private Context context;
    private List<Integer> readIds = new ArrayList<>();
    private List<Information.DataBean> infoList;
    private HashMap<Integer, View> viewCache = new HashMap<>();
    private List<String> tagList;
    private LayoutInflater inflater;
    private int cellWidth;
    private int imageWidth;

    public InfoAdapter(Context context, List<Information.DataBean> infoList) {
        this.context = context;
        this.infoList = infoList;
        this.inflater = LayoutInflater.from(context);
        // The thumbnail width is two fifths of the screen width. The int division runs first, so a
        // width of 1082 px gives 216 * 2 = 432.
        this.imageWidth = ScreenUtils.getScreenWidth(this.context) / 5 * 2;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both report zero rows, so a null list shows nothing
        // instead of throwing.
        if (infoList != null && infoList.size() > 0) {
            return infoList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list.
        if (infoList != null && infoList.size() > 0) {
            return infoList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        final GuideViewHolder holder;
        View convertView;
        if (viewCache.get(position) == null) {
            holder = new GuideViewHolder();
            // With a null parent, the layout_ attributes on the XML root are not applied, and the
            // list gives the row default params.
            convertView = inflater.inflate(R.layout.item_fragment_info, null);
            holder.itemLayout = convertView.findViewById(R.id.item);
            holder.adLayout = convertView.findViewById(R.id.ll_ad);
            holder.adImage = convertView.findViewById(R.id.img_ad);
            holder.dividerView = convertView.findViewById(R.id.view_line);
            holder.infoLayout = convertView.findViewById(R.id.ll_info);
            holder.infoImage = convertView.findViewById(R.id.img_info);
            holder.readingView = convertView.findViewById(R.id.tv_reading_volume);
            holder.timeView = convertView.findViewById(R.id.tv_time);
            holder.titleView = convertView.findViewById(R.id.title);
            holder.tagLayout = convertView.findViewById(R.id.item_lineBreakLayout);
            convertView.setTag(holder);
        } else {
            convertView = viewCache.get(position);
            holder = (GuideViewHolder) convertView.getTag();
        }
        holder.infoLayout.setVisibility(View.VISIBLE);
        String title = infoList.get(position).getTitle();
        holder.titleView.setText(title);
        holder.readingView.setText("浏览量: " + infoList.get(position).getClick_num());
        String image = infoList.get(position).getImg();
        // An empty image string leaves the thumbnail untouched. Values starting with "http" are
        // loaded as they are, keeping only the part before the first comma when several are
        // listed. Any other value is treated as a path and prefixed with InfoConfig.imagesBaseUrl.
        if (!image.equals("")) {
            if (image.substring(0, 4).equals("http")) {
                if (infoList.get(position).getImg().indexOf(",") != -1) {
                    // Picasso resizes the decoded image to imageWidth by 300 pixels before setting
                    // it.
                    Picasso.get().load(image.substring(0, image.indexOf(","))).resize(imageWidth, 300).into(holder.infoImage);
                } else {
                    Picasso.get().load(image).resize(imageWidth, 300).into(holder.infoImage);
                }
            } else {
                Picasso.get().load(InfoConfig.imagesBaseUrl + image).resize(imageWidth, 300).into(holder.infoImage);
            }
        }
        String date = DateUtil.formatTimeAgo(DateUtil.parseDateTime24h(infoList.get(position).getNews_date()));
        holder.timeView.setText(date);
        String tags = infoList.get(position).getTag();
        // Tags arrive as one comma-separated string, and each piece becomes a tag. String.split
        // drops trailing empty pieces, so "a,b," yields two tags. An empty string leaves
        // tagLayout's visibility as it was.
        if (!tags.equals("")) {
            holder.tagLayout.setVisibility(View.VISIBLE);
            String[] datas = tags.split(",");
            if (datas != null && datas.length > 0) {
                List<String> list = new ArrayList<>();
                for (int i = 0; i < datas.length; i++) {
                    list.add(datas[i]);
                }
                holder.tagLayout.setTags(list, true);
            }
        }
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = InfoConfig.newsBaseUrl + InfoConfig.newsClickNumPath;
                HttpParams httpParams = new HttpParams();
                httpParams.put("content_id", infoList.get(position).getContent_id(), new boolean[0]);
                // Inside the anonymous listener, tag(this) tags the request with the listener
                // object, not the adapter.
                OkGo.<String>get(url)
                        .tag(this)
                        .params(httpParams)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                int code = response.code();
                                // The detail screen opens only on HTTP 200; on error nothing opens
                                // and only a log line is written.
                                if (code == 200) {
                                    Intent intent = new Intent();
                                    intent.setClass(context, InfoDetailActivity.class);
                                    intent.putExtra("id", String.valueOf(infoList.get(position).getContent_id()));
                                    // The image is passed as the raw stored string, including any
                                    // comma-separated list.
                                    intent.putExtra("img", infoList.get(position).getImg());
                                    context.startActivity(intent);
                                }
                            }

                            @Override
                            public void onError(Response<String> response) {
                                super.onError(response);
                                Log.e("error", "错误异常" + response);
                            }
                        });
            }
        });
        return convertView;
    }

    /**
     * Reports a click count for one item. Both strings go through Integer.parseInt, so a
     * non-numeric value throws NumberFormatException before the request is sent. The success reply
     * is ignored.
     */
    private void reportClick(String contentId, String clickNum) {
        String url = InfoConfig.newsBaseUrl + InfoConfig.newsClickNumPath;
        HttpParams httpParams = new HttpParams();
        httpParams.put("content_id", Integer.parseInt(contentId), new boolean[0]);
        httpParams.put("click_num", Integer.parseInt(clickNum), new boolean[0]);
        OkGo.<String>get(url)
                .tag(this)
                .params(httpParams)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Log.e("error", "错误异常" + response);
                    }
                });
    }

    /**
     * Holds the row's child views and is stored as the row's tag.
     */
    static class GuideViewHolder {
        LinearLayout adLayout;
        RoundedImageView adImage;
        LinearLayout infoLayout;
        TextView readingView;
        TextView timeView;
        TextView titleView;
        LineBreakLayout tagLayout;
        View dividerView;
        RoundedImageView thumbImage;
        LinearLayout itemLayout;
        RoundedImageView infoImage;
    }
}
