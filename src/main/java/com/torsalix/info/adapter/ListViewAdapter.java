/*
 * Binds a list of items to rows of two kinds: tag rows that show only a text line, and item rows
 * that show a time, an optional title, a body and buttons to like, dislike, collect, comment and
 * share. Each like or dislike is saved per item id in SharedPreferences, mirrored into the shared
 * likes list and posted to the server. Collecting posts with Basic auth built from the token and
 * updates collectedIds or, in the favorite list, removes the row. Sharing first fetches an index
 * ticker and then opens the share screen with computed change values. Click handlers pass data to
 * the request methods through fields such as selectedId, selectedPosition, shareTime and
 * shareContent, so those fields must be set before the request runs.
 */
package com.torsalix.info.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torsalix.info.Config.Config;
import com.torsalix.info.R;
import com.torsalix.info.activity.HeadlineDetailActivity;
import com.torsalix.info.activity.ImageShareActivity;
import com.torsalix.info.model.IndexMarket;
import com.torsalix.info.model.InfoData;
import com.torsalix.info.model.Like;
import com.torsalix.info.utils.DateUtil;
import com.torsalix.info.utils.ToolUtil;
import com.torsalix.info.widget.GoodView;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Rows come in two view types, tag rows and item rows. The favorite list mode (isFavoriteList)
 * changes both collection handling and how tag rows are bound.
 */
public class ListViewAdapter extends BaseAdapter {
	/**
	 * Rounds to the nearest pixel: 17dp at density 2.0 gives 34.0 + 0.5, which truncates to 34,
	 * and 2dp at density 1.5 gives 3.0 + 0.5, which truncates to 3.
	 */
	public static int dpToPx(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) ((dp) * scale + 0.5f);
	}
	private int unusedIndex;
	private int initialOffset = 0;
	private int maxHeight = 225;
	private boolean showDivider = true;

	private String shareTime;
	private String shareContent;
	private ImageView shareImageView;
	private Context context;
	private LayoutInflater inflater;
	private List<InfoData> items;// 信息子项
	/**
	 * Sent as the "type" parameter by both postCollection and postLikeAction.
	 */
	private String requestType = "1";
	/**
	 * The caller's list itself is kept, so the count updates that vote clicks make here are
	 * visible to the caller. Its counts are read when a row is bound.
	 */
	private List<Like> likes;
	/**
	 * Maps an item id to "+1" (liked) or "-1" (disliked). When an item is neither, its key is
	 * removed.
	 */
	SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * When true, un-collecting an item removes it from items, every item row shows as collected,
	 * and tag rows take part in the pending removal logic.
	 */
	private boolean isFavoriteList;
	private int selectedIndex;
	private Intent pendingIntent;
	/**
	 * Set by the collection click handlers just before postCollection, which sends it as "id".
	 */
	private Integer selectedId;
	/**
	 * Ids the user has collected. The collection handlers keep it current so that rebinding a row
	 * shows the right checkbox state.
	 */
	private List<Integer> collectedIds;
	/**
	 * Scratch value recomputed for each item row just before it is applied to the collection
	 * checkbox.
	 */
	private boolean collected = false;
	/**
	 * An empty token blocks collecting. Otherwise it becomes the user part of the Basic auth
	 * header.
	 */
	private String token;
	/**
	 * Set after a tag row is bound in the favorite list and cleared when an item row with an id is
	 * bound. If it is still set when the next tag row binds, no item followed the previous tag,
	 * and that tag is removed.
	 */
	private boolean pendingHeaderRemoval = false;
	/**
	 * Position of the row whose collection state was last changed. The favorite list header logic
	 * removes the entry just before it.
	 */
	private int selectedPosition;
	private PopupWindow popupWindow;
	private TextView headerTextView;
	private TextView footerTextView;
	/**
	 * onResult gets "0" after a collection request succeeds in the favorite list, and "1" when the
	 * last remaining entry has been removed.
	 */
	public interface OnListener {
		public void onResult(String type);
		boolean onKeyDown(int keyCode, KeyEvent event);
		void OnBack(View view);
	}

	private ListViewAdapter.OnListener listener;
	
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, View> viewCache = new HashMap<Integer, View>();

	/**
	 * list holds the collected ids and may be null. likes may be null or empty, in which case vote
	 * clicks update nothing in it.
	 */
	public ListViewAdapter(Context context, List<InfoData> items,
			String token, List<Integer> list, boolean isFavoriteList, ListViewAdapter.OnListener listener, List<Like> likes) {
		this.context = context;
		this.items = items;
		this.token = token;
		this.likes = likes;
		this.isFavoriteList = isFavoriteList;
		// The ids are copied, so later adds and removes here do not touch the caller's list.
		collectedIds = new ArrayList<Integer>();
		if(list != null) {
			if(list.size() > 0) {
				for(int i = 0; i < list.size(); i++) {
					collectedIds.add(list.get(i));
				}
			}
		}
		// Outside the favorite list the listener is dropped unless setListener supplies one later.
		if(this.isFavoriteList) {
			this.listener = listener;
		}
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		prefs = this.context.getSharedPreferences(
				Config.mainInfoKey, Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
	}

	/**
	 * Nothing is notified here, so the caller must call notifyDataSetChanged. A header bound from
	 * the old list leaves no removal pending in the new one.
	 */
	public void setItems(List<InfoData> items) {
		this.items = items;
		pendingHeaderRemoval = false;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		if (null != items && items.size() > 0) {
			return items.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// For a null list or an out-of-range position this returns Integer 0, not null.
		if (null != items && items.size() > 0) {
			if (position < items.size()) {
				return items.get(position);
			} else {
				return 0;
			}
		} else {
			return 0;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int i) {
		// Tag rows are not clickable. A null list, an empty list or an out-of-range index counts
		// as enabled.
		return null == items || items.size() <= 0 || i >= items.size()
				|| !items.get(i).isTag;
	}

	@Override
	public int getItemViewType(int position) {
		// 1 marks a tag row and 0 an item row, which matches the two types reported by
		// getViewTypeCount.
		if (null != items && items.size() > 0) {
			return items.get(position).isTag ? 1 : 0;
		} else {
			return 0;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

    /**
     * Caches the header's text view so a recycled header does not look it up again.
     */
    class HeaderViewHolder {
		TextView text;
    }
    /**
     * Caches every child of an item row that the binding and the click handlers use.
     */
    class ItemViewHolder {
    	TextView content;
		TextView titleText;
		TextView timeText;
		CheckBox collectionCheck;
		LinearLayout collectionButton;
		LinearLayout commentButton;
		LinearLayout shareButton;
		CheckBox goodCheck;
		CheckBox badCheck;
		LinearLayout goodButton;
		TextView goodCount;
		TextView goodLabel;
		TextView badLabel;
		TextView badCount;
		LinearLayout badButton;
		LinearLayout titleLayout;
		LinearLayout contentLayout;
		RelativeLayout bottomLayout;
		View titleLine;
		View titleLine2;
		View contentLine;
		View bottomLine;
    }
    
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Tag rows may reuse convertView. Item rows inflate list_item unless viewCache holds a
		// view for that position.
		int rowType = getItemViewType(position);
		if (rowType == 1) {
			HeaderViewHolder holder = null;
			// A recycled view from the item layout has no float_textview, so it is replaced rather
			// than cast to the wrong holder.
			if (convertView == null || convertView.findViewById(R.id.float_textview) == null) {
				convertView = inflater.inflate(R.layout.listview_header, null);
				holder = new HeaderViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.float_textview);
				convertView.setTag(holder);
			} else {
				holder = (HeaderViewHolder) convertView.getTag();
			}
			holder.text.setText(items.get(position).content);
			// Favorite list only: reaching a second tag row while pendingHeaderRemoval is still
			// true means no item row came in between.
			if (isFavoriteList) {
				if (pendingHeaderRemoval) {
					// With more than one entry, the entry just before the last collection click
					// position is removed. With exactly one entry, that entry is removed and the
					// listener hears "1", meaning the list is now empty.
					if(items != null && items.size() > 1) {
						items.remove(selectedPosition - 1);
						notifyDataSetChanged();
					} else if(items != null && items.size() == 1) {
						items.remove(0);
						notifyDataSetChanged();
						listener.onResult("1");
					}
				}
				// Stays true unless an item row with an id binds before the next tag row.
				pendingHeaderRemoval = true;
			}
		} else {
			ItemViewHolder holder = null;
			final ItemViewHolder holder1;
			if (viewCache.get(position) == null) {
				holder = new ItemViewHolder();
				convertView = inflater.inflate(R.layout.list_item, null);
				holder.content = (TextView) convertView
						.findViewById(R.id.item_content);
				holder.titleText = (TextView) convertView
						.findViewById(R.id.item_title);
				holder.timeText = (TextView) convertView
						.findViewById(R.id.item_time);
				holder.collectionCheck = (CheckBox) convertView
						.findViewById(R.id.checkbox_collection);
				holder.collectionButton = (LinearLayout) convertView
						.findViewById(R.id.ll_collection);
				holder.commentButton = (LinearLayout) convertView
						.findViewById(R.id.img_button_comment);
				holder.shareButton = (LinearLayout) convertView
						.findViewById(R.id.img_button_share);
				holder.goodCheck = (CheckBox) convertView
						.findViewById(R.id.checkbox_good);
				holder.badCheck = (CheckBox) convertView
						.findViewById(R.id.checkbox_bad);
				holder.goodButton = (LinearLayout) convertView
						.findViewById(R.id.ll_good);
				holder.goodCount = (TextView) convertView
						.findViewById(R.id.tv_good);
				holder.goodLabel = (TextView) convertView
						.findViewById(R.id.tv_good_text);
				holder.badLabel = (TextView) convertView
						.findViewById(R.id.tv_bad_text);
				holder.badCount = (TextView) convertView
						.findViewById(R.id.tv_bad);
				holder.badButton = (LinearLayout) convertView
						.findViewById(R.id.ll_bad);
				holder.titleLayout = (LinearLayout) convertView
						.findViewById(R.id.rl_title);
				holder.contentLayout = (LinearLayout) convertView
						.findViewById(R.id.rl_content);
				holder.bottomLayout = (RelativeLayout) convertView
						.findViewById(R.id.rl_bottom);
				holder.titleLine = (View) convertView
						.findViewById(R.id.view_line_title);
				holder.contentLine = (View) convertView
						.findViewById(R.id.view_line_content);
				holder.bottomLine = (View) convertView
						.findViewById(R.id.view_line_bottom);
				holder.titleLine2 = (View) convertView
						.findViewById(R.id.view_line_title2);
				convertView.setTag(holder);
			} else {
				convertView = viewCache.get(position);
				holder = (ItemViewHolder) convertView.getTag();
			}
			String time = items.get(position).created_at;
			// A 19-character "yyyy-MM-dd HH:mm:ss" value gives characters 10 to 15, which is the
			// leading space plus "HH:mm", so the seconds are dropped.
			time = time.substring(10, time.length() - 3);
			holder.timeText.setText(time);
			//设置内容字体
			String itemContent;
			// Cuts the first anchor out, from "<a" up to and including the first "</a>". For
			// example, "see <a href=x>here</a> now" becomes "see  now".
			if (items.get(position).getContent().indexOf("</a>") != -1) {
				String str = items.get(position).getContent();
				itemContent = str.substring(0, str.indexOf("<a"))
						+ str.substring(str.indexOf("</a>") + 4, str.length());
			} else {
				itemContent = items.get(position).getContent();
			}
			itemContent = ToolUtil.formatContent(itemContent);
			holder.content.setText(itemContent);
			//标题
			String title = "";
			// The text between the first 【 and the first 】 becomes the title, and one newline
			// right after 】 is dropped from the body. For example, "【T】\nBody" gives the title "T"
			// and the body "Body".
			int titleStart = itemContent.indexOf("【");
			int titleEnd = itemContent.indexOf("】");
			if (titleStart != -1 && titleEnd != -1) {
				title = itemContent.substring(titleStart + 1, titleEnd);
				itemContent = itemContent.substring(titleEnd + 1,
						itemContent.length());
				if (itemContent.length() > 0
						&& itemContent.substring(0, 1).equals("\n")) {
					itemContent = itemContent.substring(1, itemContent.length());
				}
			} else {
				holder.titleLayout.setVisibility(View.GONE);
			}
			holder.titleText.setText(title);
			holder.content.setText(itemContent);
			// Only "red" changes the colors. A null highlight_color would throw here.
			if (items.get(position).highlight_color.equals("red")) {
				holder.content.setTextColor(this.context.getResources().getColor(
						R.color.color_red_text));
				holder.titleText.setTextColor(this.context.getResources()
						.getColor(R.color.color_red_text));
			}
			// The saved vote is restored only for items with an id.
			if (items.get(position).getId() != null) {
				String value = prefs.getString(items.get(position).getId(), "");
				if (isFavoriteList) {
					// An item row with an id clears the pending tag removal, so the preceding tag
					// row survives.
					pendingHeaderRemoval = false;
				}
				// 点赞操作
				if (likes != null && likes.size() > 0) {
					for (int i = 0; i < likes.size(); i++) {
						Like l = likes.get(i);
						if (l.getId().equals(items.get(position).getId())) {
							holder.goodCount.setText(l.getPositive());
							holder.badCount.setText(l.getNegative());
						}
					}
				}
				// Only "-1" and "+1" set a checkbox. Any other non-empty value leaves both
				// checkboxes unchanged.
				if (value != null && !value.equals("")) {
					if (value.equals("-1")) {
						holder.badCheck.setChecked(true);
						holder.badCount.setTextColor(this.context.getResources()
								.getColor(R.color.item_bad_click));
						holder.badLabel.setTextColor(this.context.getResources()
								.getColor(R.color.item_bad_click));
					} else if (value.equals("+1")) {
						holder.goodCheck.setChecked(true);
						holder.goodCount.setTextColor(this.context.getResources()
								.getColor(R.color.item_good_click));
						holder.goodLabel.setTextColor(this.context.getResources()
								.getColor(R.color.item_good_click));
					}
				} else {
					holder.badCheck.setChecked(false);
					holder.goodCheck.setChecked(false);
				}
			}
			holder1 = holder;
			// Toggles the body between 4 lines and up to 50 lines. After the next layout pass it
			// resizes the content rule to the text's new height.
			holder.content.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					int oldLines = holder1.content.getMaxLines();
					int lineCount = holder1.content.getLineCount();
					// More than 4 lines means the body is expanded, so it collapses. Otherwise it
					// expands.
					if (oldLines > 4) {
						holder1.content.setMaxLines(4);
					} else {
						holder1.content.setMaxLines(50);
					}
					holder1.content.getViewTreeObserver().addOnGlobalLayoutListener(
							new OnGlobalLayoutListener() {
								@Override
								public void onGlobalLayout() {
									holder1.content.getViewTreeObserver().removeGlobalOnLayoutListener(
											this);
									int lineHeight = holder1.content.getHeight();
									LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
											dpToPx(context, 2), lineHeight);
									param.leftMargin = dpToPx(context, 17);
									param.rightMargin = dpToPx(context, 15);
									holder1.contentLine.setLayoutParams(param);
								}
							});
				}
			});
			// shareTime and shareContent must be stored before shareWithIndex runs, because its
			// callback reads them later. With a "yyyy-MM-dd HH:mm:ss" timestamp, the result is the
			// weekday name, two spaces, then "yyyy-MM-dd HH:mm".
			holder.shareButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					shareContent = items.get(position).getContent();
					shareTime = items.get(position).getCreated_at();
					String weekDay = DateUtil.weekdayName(DateUtil.parseDate(shareTime.substring(0, 10)));
					shareTime = weekDay + "  " + shareTime.substring(0, shareTime.length() -3);
					shareWithIndex();
				}
			});
			// The item goes to the detail screen as a Parcelable in a Bundle.
			// FLAG_ACTIVITY_NEW_TASK lets startActivity work even if context is not an Activity.
			holder.commentButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					InfoData info = items.get(position);
					Bundle b = new Bundle();
					b.putParcelable("info", info);
					Intent it = new Intent();
					it.setClass(context, HeadlineDetailActivity.class);
					it.putExtra("bundle", b);
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(it);
				}
			});
			// 设置CheckBox checked
			collected = false;
			// In the favorite list every row shows as collected whenever the list is non-empty.
			// Elsewhere a row is collected when its string id equals the string form of some entry
			// in collectedIds.
			if (isFavoriteList) {
				if (items != null && items.size() > 0) {
					for (int i = 0; i < items.size(); i++) {
						collected = true;
					}
				}
			} else {
				if (collectedIds != null && collectedIds.size() > 0
						&& items != null && items.size() > 0) {
					for (int j = 0; j < collectedIds.size(); j++) {
						if (items.get(position).getId()
								.equals(collectedIds.get(j).toString())) {
							collected = true;
							break;
						} else {
							collected = false;
						}
					}
				}
			}
			holder.collectionCheck.setChecked(collected);
			//选择收藏
			holder.collectionButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// An empty token means the user is not logged in.
					if (token.equals("")) {
						Toast toast = Toast.makeText(context, "请登录",
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						// Both fields must be set before postCollection, which reads selectedId,
						// and before the favorite list removal, which uses selectedPosition.
						// Integer.valueOf throws if the id is not numeric.
						selectedId = Integer.valueOf(items.get(position).getId());
						selectedPosition = position;
						// Tapping the surrounding layout does not toggle the CheckBox, so an
						// unchecked box here means the user wants to collect the item.
						if (!holder1.collectionCheck.isChecked()) {
							if (postCollection("1")) {
								Toast toast = Toast.makeText(context, "已收藏",
										Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								// postCollection always returns true as soon as the request is
								// queued, so the id is added before the server has answered.
								collectedIds.add(0, selectedId);
								holder1.collectionCheck.setChecked(true);
							}
						} else {
							// In a normal list only the id is forgotten. In the favorite list the
							// row itself is removed from items, and notifyDataSetChanged below
							// redraws the list.
							if (!isFavoriteList) {
								for (int k = 0; k < collectedIds.size(); k++) {
									if (selectedId.toString().equals(
											collectedIds.get(k).toString())) {
										collectedIds.remove(k);
										break;
									}
								}
							} else {
								pendingIntent = new Intent();
								items.remove(selectedPosition);
							}
							postCollection("0");
							notifyDataSetChanged();
							Toast toast = Toast.makeText(context, "取消收藏",
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							holder1.collectionCheck.setChecked(false);	
						}
					}
				}
			});
			// A CheckBox flips its own state before this listener runs, so isChecked already shows
			// the new state. That is why the branches are the reverse of the layout handler above.
			holder.collectionCheck.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (token.equals("")) {
						Toast toast = Toast.makeText(context, "请登录",
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						// Undoes the toggle the tap already made when no user is logged in.
						holder1.collectionCheck.setChecked(false);
					} else {
						selectedId = Integer.valueOf(items.get(position).getId());
						selectedPosition = position;
						if (holder1.collectionCheck.isChecked()) {
							if (postCollection("1")) {
								Toast toast = Toast.makeText(context, "已收藏",
										Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								collectedIds.add(0, selectedId);
							}
						} else {
							if (!isFavoriteList) {
								for (int k = 0; k < collectedIds.size(); k++) {
									if (selectedId.toString().equals(
											collectedIds.get(k).toString())) {
										collectedIds.remove(k);
										break;
									}
								}
							} else {
								pendingIntent = new Intent();
								items.remove(selectedPosition);
							}
							postCollection("0");
							notifyDataSetChanged();
							Toast toast = Toast.makeText(context, "取消收藏",
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}
				}
			});

			// A single floating "+1"/"-1" view is shared by both vote buttons of this row.
			final GoodView gv = new GoodView(context);
			gv.setTextSize(11);
			holder.goodButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passing the id through Integer turns, for example, "007" into "7". A
					// non-numeric id throws.
					String id = Integer.valueOf(items.get(position).getId())
							.toString();
					boolean goodCheck = holder1.goodCheck.isChecked();
					boolean badCheck = holder1.badCheck.isChecked();
					// The current counts are parsed from the on-screen text, so both count views
					// must hold plain integers or the click throws.
					Integer goodCount = Integer.valueOf(holder1.goodCount
							.getText().toString());
					Integer badCount = Integer.valueOf(holder1.badCount
							.getText().toString());
					// A liked item is un-liked: the request sends action "0", the count drops, and
					// the saved mark is removed.
					if (goodCheck) {
						postLikeAction("0", id);
						gv.setText("-1");
						gv.setTextColor(context.getResources().getColor(R.color.item_good_click));
						gv.show(v);
						holder1.goodCheck.setChecked(false);
						holder1.goodCount.setTextColor(context.getResources()
								.getColor(R.color.color_gray));
						holder1.goodLabel.setTextColor(context.getResources()
								.getColor(R.color.color_gray));
						// The count never goes below zero. A count of 0 stays 0.
						if (goodCount > 0) {
							goodCount--;
						}
						holder1.goodCount.setText(goodCount.toString());
						prefsEditor.remove(items.get(position).getId());
						prefsEditor.commit();
						// The matching Like entry is updated. If none matches by the last index, a
						// new entry is appended. Nothing happens when likes is null or empty.
						if (likes != null && likes.size() > 0) {
							for (int i1 = 0; i1 < likes.size(); i1++) {
								String likeId = likes.get(i1).getId();
								String itemId = items.get(position).getId();
								if (likeId.equals(itemId)) {
									likes.get(i1).setPositive("" + goodCount);
									break;
								} else if (i1 == likes.size() - 1) {
									Like like = new Like();
									like.setId(itemId);
									like.setPositive("" + goodCount);
									likes.add(like);
								}
							}
						}
					} else {
						// Liking clears any dislike. For example, with like 3 and dislike 1 while
						// dislike is checked, the counts become 4 and 0 and action "5" is sent.
						// Without a prior dislike, action "2" is sent.
						gv.setText("+1");
						gv.setTextColor(context.getResources().getColor(R.color.item_good_click));
						gv.show(v);
						holder1.goodCheck.setChecked(true);
						holder1.badCheck.setChecked(false);
						holder1.goodCount.setTextColor(context.getResources()
								.getColor(R.color.item_good_click));
						holder1.goodLabel.setTextColor(context.getResources()
								.getColor(R.color.item_good_click));
						holder1.badCount.setTextColor(context.getResources()
								.getColor(R.color.color_gray));
						holder1.badLabel.setTextColor(context.getResources()
								.getColor(R.color.color_gray));
						goodCount++;
						holder1.goodCount.setText(goodCount.toString());
						if (badCheck) {
							if (badCount > 0) {
								badCount--;
							}
							holder1.badCount.setText(badCount.toString());
							postLikeAction("5", id);
						} else {
							postLikeAction("2", id);
						}
						// The "+1" mark makes the next binding of this item show it as liked.
						prefsEditor.putString(items.get(position).getId(), "+1");
						prefsEditor.commit();
						if (likes != null && likes.size() > 0) {
							for (int i2 = 0; i2 < likes.size(); i2++) {
								String likeId = likes.get(i2).getId();
								String itemId = items.get(position).getId();
								if (likeId.equals(itemId)) {
									likes.get(i2).setPositive("" + goodCount);
									likes.get(i2).setNegative("" + badCount);
									break;
								} else if (i2 == likes.size() - 1) {
									Like like = new Like();
									like.setId(itemId);
									like.setNegative("" + badCount);
									like.setPositive("" + goodCount);
									likes.add(like);
								}
							}
						}
					}
				}
			});
			holder.badButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String id = Integer.valueOf(items.get(position).getId())
							.toString();
					boolean goodCheck = holder1.goodCheck.isChecked();
					boolean badCheck = holder1.badCheck.isChecked();
					Integer goodCount = Integer.valueOf(holder1.goodCount
							.getText().toString());
					Integer badCount = Integer.valueOf(holder1.badCount
							.getText().toString());

					// Mirrors the like handler. Un-disliking sends action "1", drops the dislike
					// count (never below 0) and removes the saved mark.
					if (badCheck) {
						postLikeAction("1", id);
						gv.setText("-1");
						gv.setTextColor(context.getResources().getColor(R.color.item_bad_click));
						gv.show(v);
						holder1.badCheck.setChecked(false);
						holder1.badCount.setTextColor(context.getResources()
								.getColor(R.color.color_gray));
						holder1.badLabel.setTextColor(context.getResources()
								.getColor(R.color.color_gray));
						if (badCount > 0) {
							badCount--;
						}
						holder1.badCount.setText(badCount.toString());
						prefsEditor.remove(items.get(position).getId());
						prefsEditor.commit();
						if (likes != null && likes.size() > 0) {
							for (int i4 = 0; i4 < likes.size(); i4++) {
								String likeId = likes.get(i4).getId();
								String itemId = items.get(position).getId();
								if (likeId.equals(itemId)) {
									likes.get(i4).setNegative("" + badCount);
									break;
								} else if (i4 == likes.size() - 1) {
									Like like = new Like();
									like.setId(itemId);
									like.setNegative("" + badCount);
									likes.add(like);
								}
							}
						}
					} else {
						// Disliking clears any like. A prior like sends action "4" and lowers the
						// like count, and otherwise action "3" is sent. The item is then saved as
						// "-1".
						gv.setText("+1");
						gv.setTextColor(context.getResources().getColor(R.color.item_bad_click));
						gv.show(v);
						holder1.badCheck.setChecked(true);
						holder1.goodCheck.setChecked(false);
						holder1.badCount.setTextColor(context.getResources()
								.getColor(R.color.item_bad_click));
						holder1.badLabel.setTextColor(context.getResources()
								.getColor(R.color.item_bad_click));
						holder1.goodCount.setTextColor(context.getResources()
								.getColor(R.color.color_gray));
						holder1.goodLabel.setTextColor(context.getResources()
								.getColor(R.color.color_gray));
						badCount++;
						holder1.badCount.setText(badCount.toString());
						if (goodCheck) {
							if (goodCount > 0) {
								goodCount--;
							}
							holder1.goodCount.setText(goodCount.toString());
							postLikeAction("4", id);
						} else {
							postLikeAction("3", id);
						}
						prefsEditor.putString(items.get(position).getId(), "-1");
						prefsEditor.commit();
						if (likes != null && likes.size() > 0) {
							for (int i3 = 0; i3 < likes.size(); i3++) {
								String likeId = likes.get(i3).getId();
								String itemId = items.get(position).getId();
								if (likeId.equals(itemId)) {
									likes.get(i3).setNegative("" + badCount);
									likes.get(i3).setPositive("" + goodCount);
									break;
								} else if (i3 == likes.size() - 1) {
									Like like = new Like();
									like.setId(itemId);
									like.setNegative("" + badCount);
									like.setPositive("" + goodCount);
									likes.add(like);
								}
							}
						}
					}
				}
			});
			
			// Like its siblings below, this listener removes itself after the first layout pass;
			// the expand/collapse click sets contentLine again from the text's new height.
			holder.contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(
					new OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							holder1.contentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							// The rule is 2dp wide, with 17dp on the left and 15dp on the right,
							// and as tall as the content block. At density 2.0 that is 4px wide,
							// with margins of 34px and 30px.
							int lineHeight = holder1.contentLayout.getHeight();
							LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
									dpToPx(context, 2), lineHeight);
							param.leftMargin = dpToPx(context, 17);
							param.rightMargin = dpToPx(context, 15);
							holder1.contentLine.setLayoutParams(param);
						}
					});
			holder.bottomLayout.getViewTreeObserver().addOnGlobalLayoutListener(
					new OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							holder1.bottomLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							// Same sizing as the content rule, but it uses RelativeLayout params
							// because bottomLayout is a RelativeLayout.
							int lineHeight = holder1.bottomLayout.getHeight();
							RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
									dpToPx(context, 2), lineHeight);
							param.leftMargin = dpToPx(context, 17);
							param.rightMargin = dpToPx(context, 15);
							holder1.bottomLine.setLayoutParams(param);
						}
					});
			holder.titleText.getViewTreeObserver().addOnGlobalLayoutListener(
					new OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							holder1.titleText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							// A multi-line title splits the title height between the two rules. A
							// 120px title block with 3 lines gives titleLine 40px and titleLine2
							// 80px plus 1dp.
							int lineCount = holder1.titleText.getLineCount();
							if (lineCount > 1) {
								int lineHeight = holder1.titleLayout.getHeight() / lineCount;
								int lineHeight2 = holder1.titleLayout.getHeight() - lineHeight;
								LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
										dpToPx(context, 2), lineHeight);
								param.leftMargin = dpToPx(context, 17);
								param.rightMargin = dpToPx(context, 15);
								holder1.titleLine.setLayoutParams(param);
								LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
										dpToPx(context, 2), lineHeight2 + dpToPx(context, 1));
								param2.leftMargin = dpToPx(context, 17);
								param2.rightMargin = dpToPx(context, 15);
								holder1.titleLine2.setLayoutParams(param2);
							} else {
								// A single-line title gets a first rule as tall as the whole title
								// block and a 1dp second rule.
								int lineHeight = holder1.titleLayout.getHeight();
								int lineHeight2 = dpToPx(context, 1);
								LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
										dpToPx(context, 2), lineHeight);
								param.leftMargin = dpToPx(context, 17);
								param.rightMargin = dpToPx(context, 15);
								holder1.titleLine.setLayoutParams(param);
								LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
										dpToPx(context, 2), lineHeight2);
								param2.leftMargin = dpToPx(context, 17);
								param2.rightMargin = dpToPx(context, 15);
								holder1.titleLine2.setLayoutParams(param2);
							}
						}
					});
		}
		return convertView;
	}

	/**
	 * Posts the collect ("1") or un-collect ("0") action for selectedId, so selectedId must be set
	 * first. The returned value is always true and says nothing about whether the server accepted
	 * the request.
	 */
	private boolean postCollection(String action) {
		final StringCallback callback = new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				// After the server answers successfully, the favorite list tells its listener "0".
				if (isFavoriteList) {		
					if (listener != null) {
						listener.onResult("0");
					}
				}
			}
			@Override
			public void onError(Response<String> response) {
				super.onError(response);
				Log.e("error", "错误异常" + response);
			}
			
		};
			String colletionUrl = Config.apiBaseUrl + Config.collectionPath;
			HttpParams params = new HttpParams();
			params.put("id", selectedId.intValue(), new boolean[0]);
			params.put("type", requestType, new boolean[0]);
			params.put("action", action, new boolean[0]);
			// Basic auth uses token as the user and "x" as the password. NO_WRAP keeps the header
			// on one line, so "abc" becomes "abc:x", which encodes to "YWJjOng=".
			String authString = token + ":x";
			String authStringEnc = new String(Base64.encode(authString.getBytes(), Base64.NO_WRAP));
			// Tagging the request with this adapter lets OkGo cancel it by tag.
			Object tag = this;
			PostRequest request = OkGo
					.<String>post(colletionUrl).tag(tag)
					.headers("Authorization", "Basic " + authStringEnc)
					.params(params);
			request.execute(callback);
			return true;
	}
	
	//获取指数信息以初始化分享图片
	public void shareWithIndex() {
		// Must be called after shareTime and shareContent are set. Both are read only when the
		// ticker response arrives, so a second share click before then overwrites them.
		StringCallback callback = new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				// Only when response.code() is 200 is the share screen opened. Any other answer does
				// nothing.
				if(response.code() == 200) {
					Gson g = new Gson();
					String s = response.body();
					IndexMarket index = g.fromJson(s, IndexMarket.class);
					// Change in percent relative to the open price. An open of 3000 and a last
					// price of 3030 give a price change of 30.0 and a rise of 1.0. An open of 0
					// produces Infinity or NaN as text.
					String rose = String.valueOf((index.getLast() - index.getOpen()) * 100.0 / index.getOpen());
					String price = String.valueOf(index.getLast() - index.getOpen());
					//获取到指数开盘价、收盘价涨跌百分比，以及涨跌幅
					Intent it = new Intent();
					it.setClass(context, ImageShareActivity.class);
					// All values are passed as strings, including the numbers, which are built by
					// string concatenation or String.valueOf.
					it.putExtra("time", shareTime);
					it.putExtra("content", shareContent);
					it.putExtra("index_last", "" + index.getLast());
					it.putExtra("index_price", price);
					it.putExtra("index_rose", rose);
					it.putExtra("index_open", "" + index.getOpen());
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(it);
				}
			};
			@Override
			public void onError(Response<String> response) {
				super.onError(response);
				Log.e("error", "错误异常" + response);
			}
		};
		Object tag = this;
		// A plain GET with no auth header and no parameters.
		String indexUrl = Config.indexTickerUrl;
		OkGo.<String>get(indexUrl).tag(tag)
		.execute(callback);
	}
	/**
	 * The only way to attach a listener outside the favorite list, since the constructor drops it
	 * there.
	 */
	public void setListener(ListViewAdapter.OnListener listener) {
		this.listener = listener;
	}
	
	//点赞、点踩操作
	public void postLikeAction(String action, String id) {
		// Sends a vote action for one item. A success is ignored and an error is only logged, so
		// the counts already shown and saved locally stay as they are either way.
		StringCallback callback = new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
			}
			@Override
			public void onError(Response<String> response) {
				super.onError(response);
				Log.e("error", "错误异常" + response);
			}	
		};
	
			String userLikeUrl = Config.apiBaseUrl + Config.userLikePath;
			HttpParams params = new HttpParams();
			// Unlike postCollection, this request has no Authorization header. Only id, type and
			// action are sent.
			params.put("id", id, new boolean[0]);
			params.put("type", requestType, new boolean[0]);
			params.put("action", action, new boolean[0]);
			Object tag = this;
			PostRequest request = OkGo
					.<String>post(userLikeUrl).tag(tag);
			request.params(params).execute(callback);
	}
}
