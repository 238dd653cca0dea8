/*
 * List adapter for guide entries, in one of two modes chosen by guideType. With type 0 each row
 * shows a title that opens GuideActivity for that position. With any other type each row shows the
 * entry's text, styled by its status string, and statuses "3" and "4" also show a fixed image
 * sized from imageSize. getView looks rows up in viewCache by position, inflates a new row with a
 * ViewHolder tag on a miss, and binds the row from guideList.
 */
package com.torsalix.info.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsalix.info.R;
import com.torsalix.info.activity.GuideActivity;
import com.torsalix.info.fragment.GuideFragment;

import java.util.HashMap;
import java.util.List;

public class GuideAdapter extends BaseAdapter {
    private Context context;
    private List<GuideFragment.GuideData> guideList;
    /**
     * Row views keyed by list position instead of recycled through convertView; getView reads from
     * it and inflates on a miss.
     */
    private HashMap<Integer, View> viewCache = new HashMap<>();
    /**
     * 0 selects the clickable title list; any other value selects the styled detail list.
     */
    private int guideType;
    /**
     * Base edge length in pixels for the square guide images; rows with status "3" or "4" use 80%
     * of it.
     */
    private int imageSize;

    public GuideAdapter(Context context, List<GuideFragment.GuideData> guideList, int guideType, int imageSize) {
        this.context = context;
        this.guideList = guideList;
        this.guideType = guideType;
        this.imageSize = imageSize;
    }

    @Override
    public int getCount() {
        return guideList.size();
    }

    @Override
    public Object getItem(int position) {
        return guideList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup group) {
        final ViewHolder holder;
        // The convertView the list passes in is not used; the row comes from the cache or from a
        // fresh inflate.
        View convertView = null;
        if (viewCache.get(position) == null) {
            holder = new ViewHolder();
            // Inflating with the parent but attachToRoot false gives the row the parent's layout
            // params without adding it to the group; the list adds it itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_guide_recyclerview, group, false);
            holder.titleView = convertView.findViewById(R.id.tv_Item_Guide);
            holder.dividerView = convertView.findViewById(R.id.guide_line);
            holder.contentView = convertView.findViewById(R.id.tv_Activity_Guide);
            holder.contentLayout = convertView.findViewById(R.id.ll_bg);
            holder.imageView = convertView.findViewById(R.id.item_img_guide);
            convertView.setTag(holder);
        } else {
            convertView = viewCache.get(position);
            holder = (ViewHolder) convertView.getTag();
        }
        if (guideType == 0) {
            holder.titleView.setText(guideList.get(position).getTitle());
            holder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, GuideActivity.class);
                    // position is final so the anonymous listener can capture it; GuideActivity
                    // receives the row index as "type".
                    intent.putExtra("type", position);
                    context.startActivity(intent);
                }
            });
            // Hides the divider under the last title so the list ends without a trailing line.
            if (position == guideList.size() - 1) {
                holder.dividerView.setVisibility(View.GONE);
            }
        } else {
            // Detail rows use the color_while background and hide the title and divider, showing
            // only the content text.
            holder.contentLayout.setBackgroundColor(context.getResources().getColor(R.color.color_while));
            holder.titleView.setVisibility(View.GONE);
            holder.dividerView.setVisibility(View.GONE);
            holder.contentView.setVisibility(View.VISIBLE);
            String content = guideList.get(position).getTitle();
            // Status "0" styles only the lead-in up to and including the first full-width colon
            // "：". For example, for "Note：text" indexOf returns 4, endIndex is 5, and the spans
            // cover "Note：".
            if (guideList.get(position).getStatus().equals("0")) {
                SpannableStringBuilder builder = new SpannableStringBuilder(content);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.color_text_454545));
                BackgroundColorSpan bgColorSpan = new BackgroundColorSpan(
                        context.getResources().getColor(R.color.color_while));
                StyleSpan styleSpan = new StyleSpan(Typeface.BOLD); // 字体（加粗）
                // AbsoluteSizeSpan without the dip flag sets 40 pixels, so the heading size does
                // not scale with screen density.
                AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(40);//字号
                int startIndex = 0;
                int endIndex = content.indexOf("：") + 1;
                builder.setSpan(sizeSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(bgColorSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(styleSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The color span is EXCLUSIVE_INCLUSIVE, so text inserted right at its end would
                // take the color; the other spans would not extend.
                builder.setSpan(colorSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                holder.contentView.setText(builder);
            } else if (guideList.get(position).getStatus().equals("1")) {
                // Status "1" is plain body text at 15sp in color_text, with no spans.
                holder.contentView.setTextSize(15);
                holder.contentView.setTextColor(context.getResources().getColor(R.color.color_text));
                holder.contentView.setText(content);
            } else if (guideList.get(position).getStatus().equals("2")) {
                SpannableStringBuilder builder = new SpannableStringBuilder(content);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.color_text));
                BackgroundColorSpan bgColorSpan = new BackgroundColorSpan(
                        context.getResources().getColor(R.color.color_while));
                StyleSpan styleSpan = new StyleSpan(Typeface.BOLD); // 字体（加粗）
                AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(40);//字号
                int startIndex = 0;
                // Status "2" styles the whole string as a heading, not just a prefix.
                int endIndex = content.length();
                builder.setSpan(sizeSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(bgColorSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(styleSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(colorSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                holder.contentView.setText(builder);
            } else if (guideList.get(position).getStatus().equals("3")) {
                SpannableStringBuilder builder = new SpannableStringBuilder(content);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.color_text));
                BackgroundColorSpan bgColorSpan = new BackgroundColorSpan(
                        context.getResources().getColor(R.color.color_while));
                StyleSpan styleSpan = new StyleSpan(Typeface.BOLD); // 字体（加粗）
                AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(40);//字号
                int startIndex = 0;
                int endIndex = content.indexOf("：") + 1;
                builder.setSpan(sizeSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(bgColorSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(styleSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(colorSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                holder.contentView.setText(builder);
                holder.imageView.setVisibility(View.VISIBLE);
                holder.imageView.setBackgroundResource(R.mipmap.guide1);
                // A square of 80% of imageSize, truncated to int: imageSize 500 gives 400, and 333
                // gives 266.
                int imgSize = (int) (imageSize * 0.8);
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(imgSize, imgSize);
                imageParams.gravity = Gravity.CENTER_HORIZONTAL;
                // Replaces the layout params from the layout file with the computed square size.
                holder.imageView.setLayoutParams(imageParams);
            } else if (guideList.get(position).getStatus().equals("4")) {
                SpannableStringBuilder builder = new SpannableStringBuilder(content);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.color_text));
                BackgroundColorSpan bgColorSpan = new BackgroundColorSpan(
                        context.getResources().getColor(R.color.color_while));
                StyleSpan styleSpan = new StyleSpan(Typeface.BOLD); // 字体（加粗）
                AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(40);//字号
                int startIndex = 0;
                int endIndex = content.indexOf("：") + 1;
                builder.setSpan(sizeSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(bgColorSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(styleSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(colorSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                holder.contentView.setText(builder);
                holder.imageView.setVisibility(View.VISIBLE);
                holder.imageView.setBackgroundResource(R.mipmap.guide2);
                int imgSize = (int) (imageSize * 0.8);
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(imgSize, imgSize);
                imageParams.gravity = Gravity.CENTER_HORIZONTAL;
                holder.imageView.setLayoutParams(imageParams);
            }
        }

        return convertView;
    }

    /**
     * Keeps the row's child views as the row's tag, so a cached row is bound without calling
     * findViewById again.
     */
    public static class ViewHolder {
        TextView titleView;
        TextView contentView;
        LinearLayout contentLayout;
        View dividerView;
        ImageView imageView;
    }
}
