/*
 * Fills a list with one row per trading pair, showing the coin name, volume, last, high and low
 * price, and the percent change from the open price. All of these figures come from a ticker map
 * keyed by each pair's second exchange name. When built with sorting on, the constructor first
 * snapshots each pair into a TickerSort. It then computes one key per pair from the sort type,
 * sorts the keys and rebuilds the snapshot list in key order. getCount, getItem and getView read
 * that list in sorted mode and the exchange list otherwise; the order is fixed at construction,
 * while getView always takes figures from the live map.
 */
package com.torsalix.info.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torsalix.info.R;
import com.torsalix.info.model.Exchange;
import com.torsalix.info.model.MarketTicker;
import com.torsalix.info.model.TickerSort;
import com.torsalix.info.utils.ToolUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MarketAdapter extends BaseAdapter {

    /**
     * Pairs in their given order; the constructor sizes the key array from it even when sort is
     * false, so it must not be null.
     */
    private List<Exchange> exchanges;
    private final LayoutInflater inflater;
    /**
     * Keyed by a pair's second exchange name; the constructor reads it once for sort keys, and
     * getView reads it again on every bind.
     */
    private Map<String, MarketTicker> tickers;
    private final Context context;
    /**
     * Set once in the constructor; it decides whether rows come from sortedTickers or straight
     * from exchanges.
     */
    private boolean sorted = false;
    //1成交量降序2成交量升序3价格降序4价格升序5涨跌幅降序6涨跌幅升序
    private int sortType;

    /**
     * In sorted mode, holds one TickerSort snapshot per matched pair, in display order.
     */
    private List<TickerSort> sortedTickers;

    /**
     * A sort type outside 1 to 6 matches no branch of the rebuild loop, so sortedTickers ends
     * empty and a sorted list shows no rows.
     */
    public MarketAdapter(Context context, List<Exchange> exchanges, Map<String, MarketTicker> tickers,
                         boolean sort, int sortType) {
        this.context = context;
        this.exchanges = exchanges;
        this.tickers = tickers;
        this.sorted = sort;
        this.sortType = sortType;

        sortedTickers = new ArrayList<>();

        // A pair with no ticker keeps the default key 0, so it sorts next to any real zero values.
        double[] sortKeys = new double[exchanges.size()];
        if (sorted) {
            for (int i = 0; i < this.exchanges.size(); i++) {
                TickerSort tickerSort = new TickerSort();

                tickerSort.setExchange1(this.exchanges.get(i).getExchange1());
                tickerSort.setExchange2(this.exchanges.get(i).getExchange2());
                String e2 = this.exchanges.get(i).getExchange2();
                boolean contain = this.tickers.containsKey(e2);
                // Read once: the socket thread may replace the entry while this runs, and each key
                // below must come from the same ticker as the values stored with it.
                MarketTicker ticker = this.tickers.get(e2);

                if (contain) {
                    // Prices arrive as text, and Double.parseDouble throws NumberFormatException
                    // on text that is not a number. With last 110 and open 100, the stored rose is
                    // (110 - 100) * 100 / 100 = 10.0.
                    double price = Double.parseDouble(ticker.getLast());
                    double open = Double.parseDouble(ticker.getOpen());
                    tickerSort.setLast(price);
                    tickerSort.setVolume(ticker.getVolume());
                    // This must stay the same expression as the one used for types 5/6 below,
                    // because rows are found again by exact equality with this stored value.
                    tickerSort.setRose((price - open) * 100 / open);
                }

                sortedTickers.add(tickerSort);

                // Types 1 and 2 key on volume, 3 and 4 on last price, and 5 and 6 on rose; each
                // pair of types gives the two directions, applied after sorting.
                switch (sortType) {
                    case 1:
                    case 2:
                        if (contain) {
                            sortKeys[i] = Double.parseDouble(ticker.getVolume());
                        }
                        break;
                    case 3:
                    case 4:
                        if (contain) {
                            sortKeys[i] = Double.parseDouble(ticker.getLast());
                        }
                        break;
                    case 5:
                    case 6:
                        if (contain) {
                            double price = Double.parseDouble(ticker.getLast());
                            double open = Double.parseDouble(ticker.getOpen());
                            sortKeys[i] = (price - open) * 100 / open;
                        }
                        break;
                }
            }
            // Sorts sortKeys in place, so the returned array is not needed. For volumes 5, 20 and
            // 12, the keys become 5, 12, 20.
            sortAscending(sortKeys);

            List<TickerSort> tempSortedTickers = new ArrayList<>();
            // For each sorted key, the first row with an equal key is copied and taken out, so rows
            // sharing a key each appear once. A row matching no key is left out.
            for (int i = 0; i < this.exchanges.size(); i++) {
                // The inner list shrinks as rows are taken, and the break after each removal stops
                // j from running on over the shortened list. In the volume example, key 5 takes
                // the first row, key 12 the third and key 20 the second.
                for (int j = 0; j < sortedTickers.size(); j++) {

                    if (sortType == 1 || sortType == 2) {
                        // Volume is stored as text, so it is parsed back to compare; a pair with no
                        // ticker has no volume and keeps the key 0.
                        if (sortKeys[i] == (sortedTickers.get(j).getVolume() == null ? 0 : Double.parseDouble(sortedTickers.get(j).getVolume()))) {
                            TickerSort tickerSortTemp = new TickerSort();
                            tickerSortTemp.setExchange1(sortedTickers.get(j).getExchange1());
                            tickerSortTemp.setExchange2(sortedTickers.get(j).getExchange2());
                            tickerSortTemp.setRose(sortedTickers.get(j).getRose());
                            tickerSortTemp.setLast(sortedTickers.get(j).getLast());
                            tickerSortTemp.setVolume(sortedTickers.get(j).getVolume());
                            tempSortedTickers.add(tickerSortTemp);
                            sortedTickers.remove(j);
                            break;
                        }
                    } else if (sortType == 3 || sortType == 4) {
                        // Exact double equality holds for a matched pair because the key and the
                        // stored last were parsed from the same ticker's text.
                        if (sortKeys[i] == sortedTickers.get(j).getLast()) {
                            TickerSort tickerSortTemp = new TickerSort();
                            tickerSortTemp.setExchange1(sortedTickers.get(j).getExchange1());
                            tickerSortTemp.setExchange2(sortedTickers.get(j).getExchange2());
                            tickerSortTemp.setRose(sortedTickers.get(j).getRose());
                            tickerSortTemp.setLast(sortedTickers.get(j).getLast());
                            tickerSortTemp.setVolume(sortedTickers.get(j).getVolume());
                            tempSortedTickers.add(tickerSortTemp);
                            sortedTickers.remove(j);
                            break;
                        }
                    } else if (sortType == 5 || sortType == 6) {
                        if (sortKeys[i] == sortedTickers.get(j).getRose()) {
                            TickerSort tickerSortTemp = new TickerSort();
                            tickerSortTemp.setExchange1(sortedTickers.get(j).getExchange1());
                            tickerSortTemp.setExchange2(sortedTickers.get(j).getExchange2());
                            tickerSortTemp.setRose(sortedTickers.get(j).getRose());
                            tickerSortTemp.setLast(sortedTickers.get(j).getLast());
                            tickerSortTemp.setVolume(sortedTickers.get(j).getVolume());
                            tempSortedTickers.add(tickerSortTemp);
                            sortedTickers.remove(j);
                            break;
                        }
                    }
                }
            }

            sortedTickers = tempSortedTickers;

            // Keys were sorted ascending, so the odd types reverse the list to descending. In the
            // volume example, type 1 shows 20, 12, 5 and type 2 shows 5, 12, 20.
            if (sortType == 1 || sortType == 3 || sortType == 5) {
                Collections.reverse(sortedTickers);
            }
        }
        inflater = LayoutInflater.from(context);
    }

    /**
     * 升序排序
     */
    private double[] sortAscending(double[] values) {
        // Bubble sort: each pass over the indices below i moves the largest remaining value to
        // index i - 1, and the break stops j + 1 from reaching i. For 3, 1, 2, the first pass
        // gives 1, 3, 2 and then 1, 2, 3, and later passes swap nothing; empty or single-value
        // arrays pass through unchanged.
        int len = values.length;
        for (int i = len; i > 0; i--) {
            for (int j = 0; j < i; j++) {
                if (j + 1 >= i) {
                    break;
                }
                if (values[j] > values[j + 1]) {
                    double temp = values[j];
                    values[j] = values[j + 1];
                    values[j + 1] = temp;
                }
            }
        }
        return values;
    }

    @Override
    public int getCount() {
        // Counts the list that getView reads in the current mode; a null or empty list counts as
        // 0.
        if (sorted) {
            return sortedTickers != null && sortedTickers.size() > 0 ? sortedTickers.size() : 0;
        } else {
            return exchanges != null && exchanges.size() > 0 ? exchanges.size() : 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns a TickerSort in sorted mode and an Exchange otherwise, so callers must cast by
        // mode. An empty list gives null, while a position past the end of a non-empty list throws
        // from List.get.
        if (sorted) {
            return sortedTickers != null && sortedTickers.size() > 0 ? sortedTickers.get(position) : null;
        } else {
            return exchanges != null && exchanges.size() > 0 ? exchanges.get(position) : null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder kept as the row's tag saves six findViewById calls when ListView hands back a
        // used row.
        View rowView = convertView;
        ViewHolder holder;
        // reuse views
        if (rowView == null) {
            holder = new ViewHolder();
            rowView = LayoutInflater.from(context).inflate(R.layout.fragment_markrt_item, parent, false);
            holder.roseView = (TextView) rowView.findViewById(R.id.tv_rose);
            holder.lowPriceView = (TextView) rowView.findViewById(R.id.tv_low_price);
            holder.highPriceView = (TextView) rowView.findViewById(R.id.tv_high_price);
            holder.lastPriceView = (TextView) rowView.findViewById(R.id.tv_last_price);
            holder.priceTextView = (TextView) rowView.findViewById(R.id.tv_market_coin_price_text);
            holder.marketCoinView = (TextView) rowView.findViewById(R.id.tv_market_coin);
            rowView.setTag(holder);

        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        String e1;
        String e2;

        // Only the pair names come from the row source; every figure below is read again from
        // tickers, so it can differ from the value the row was sorted by.
        if (sorted) {
            e2 = sortedTickers.get(position).getExchange2();
            e1 = sortedTickers.get(position).getExchange1();
        } else {
            e1 = exchanges.get(position).getExchange1();
            e2 = exchanges.get(position).getExchange2();
        }

        holder.marketCoinView.setText(e1);
        boolean contain;

        // Rows whose pair has no ticker are blanked as a new row is, so a recycled row does not keep
        // the texts of the row it last showed.
        if (tickers != null && tickers.size() > 0) {
            contain = tickers.containsKey(e2);
            if (contain) {

                String value = ToolUtil.formatCompactNumber(String.valueOf(ToolUtil.roundValue(Double.parseDouble(tickers.get(e2).getVolume()), 2, true)));

                holder.priceTextView.setText("成交量：" + value + "个");

                double last = Double.parseDouble(tickers.get(e2).getLast());

                Double temp = ToolUtil.roundValue(last, 2, true);
                holder.lastPriceView.setText("$ " + temp);

                temp = ToolUtil.roundValue(tickers.get(e2).getHigh(), 2, true);
                holder.highPriceView.setText("高 $" + temp);

                temp = ToolUtil.roundValue(tickers.get(e2).getLow(), 2, true);
                holder.lowPriceView.setText("低 $" + temp);

                int color;
                String rose;
                double open = Double.parseDouble(tickers.get(e2).getOpen());
                // Uses the same percent-change formula as the sort key, then passes it to
                // roundValue. With last 95 and open 100, the change is -5.0 and takes the else
                // branch.
                temp = ToolUtil.roundValue((last - open) * 100 / open, 2, true);
                // Only a strictly positive change gets the plus sign, rose_high and btn_bg_5; a
                // change of zero goes to the else branch with rose_low, btn_bg_4 and no plus sign.
                if (temp > 0) {
                    color = context.getResources().getColor(R.color.rose_high);
                    rose = "+" + temp + "%";
                    holder.roseView.setBackgroundResource(R.drawable.btn_bg_5);
                } else {
                    color = context.getResources().getColor(R.color.rose_low);
                    rose = temp + "%";
                    holder.roseView.setBackgroundResource(R.drawable.btn_bg_4);
                }

                holder.roseView.setText(rose);
                // Only the last-price text is tinted; the rose view shows its direction through
                // its background.
                holder.lastPriceView.setTextColor(color);
            } else {
                holder.priceTextView.setText("");
                holder.lastPriceView.setText("");
                holder.highPriceView.setText("");
                holder.lowPriceView.setText("");
                holder.roseView.setText("");
                holder.roseView.setBackgroundResource(R.drawable.btn_bg_5);
            }
        }

        return rowView;
    }

    /**
     * Caches the six text views of one inflated row; getView stores it as the row's tag and reads
     * it back on reuse.
     */
    public class ViewHolder {
        TextView marketCoinView;
        TextView priceTextView;
        TextView lastPriceView;
        TextView highPriceView;
        TextView lowPriceView;
        TextView roseView;
    }
}
