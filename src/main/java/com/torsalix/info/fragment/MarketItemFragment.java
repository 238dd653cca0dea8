/*
 * Shows one coin's market page: a header of index figures and a list of exchange tickers that
 * update live. Each resume requests the coin's trading pairs over HTTP, keyed by the title. It
 * then builds the exchange rows, binds the adapter and header, and opens a websocket that
 * subscribes to every pair. Socket messages arrive off the UI thread and go through the handler:
 * arg1 0 carries a MarketIndex for the header, and arg1 1 follows each write into the shared
 * tickerMap and asks the adapter to redraw. Pausing sends unsubscribes on the current socket,
 * destroying closes it, and sort clicks rebuild the adapter over the same list and map.
 */
package com.torsalix.info.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torsalix.info.Config.Config;
import com.torsalix.info.R;
import com.torsalix.info.adapter.MarketAdapter;
import com.torsalix.info.model.Exchange;
import com.torsalix.info.model.MarketForward;
import com.torsalix.info.model.MarketIndex;
import com.torsalix.info.model.MarketTicker;
import com.torsalix.info.model.TickerList;
import com.torsalix.info.utils.ToolUtil;
import com.google.gson.Gson;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 市场分类详情
 */
public class MarketItemFragment extends Fragment implements View.OnClickListener {
    /**
     * Set once in onCreate from getActivity() and used for colors, drawables and the adapter's
     * context, so those calls fail if the fragment had no activity then.
     */
    private FragmentActivity activity;
    // 标题（btc等
    private String title;
    // index（ viewpager enum命名
    private int position;
    // 列表
    private ListView listView;
    // 排序
    private LinearLayout riseSortLayout, lastSortLayout, volumeSortLayout;
    /**
     * Each of these is a click target next to its layout, and its right-hand drawable shows that
     * column's sort state.
     */
    private TextView riseSortText, lastSortText, volumeSortText;
    // 市场动态数据
    private TextView marketValueText, volume7dText, high7dText, lastPrice;

    /**
     * True while a column sort is chosen and false once a column is cycled back off. It is handed
     * to every new MarketAdapter together with sortMode.
     */
    private boolean sortActive;
    /**
     * 0 means unsorted; otherwise it holds one of the constants below. It persists across reloads
     * because bindCoinInfo reads it too.
     */
    private int sortMode;
    /**
     * Each column owns one pair of values. The first click sets its _ASC value, a second sets
     * _DESC, and a third returns to 0; for example, last price goes 0 -> 4 -> 3 -> 0.
     */
    private static final int SORT_VOLUME_ASC = 2, SORT_VOLUME_DESC = 1,
            SORT_LAST_ASC = 4, SORT_LAST_DESC = 3, SORT_RISE_ASC = 6, SORT_RISE_DESC = 5;

    // 标题数据
    private TextView priceLabel, coinName, coinType, headRoseText;
    // 币的图标
    private ImageView coinIcon;
    /**
     * Indexed by position in bindCoinInfo, so position must be 0 to 4 and the order must match the
     * pages that create these fragments.
     */
    private int[] coinIcons = {R.mipmap.img_market_coin_btc, R.mipmap.img_market_coin_ltc, R.mipmap.img_market_coin_eth,
            R.mipmap.img_market_coin_bch, R.mipmap.img_market_coin_etc};
    /**
     * Rebuilt on each successful load with one Exchange per row of tickerData, except rows whose
     * third column is "INDEX".
     */
    private List<Exchange> exchanges;
    private List<MarketTicker> tickers;
    /**
     * Keyed as exchange + "_" + symbol from each socket message, so a newer message for the same
     * pair replaces the older one.
     */
    private Map<String, MarketTicker> tickerMap;
    private MarketAdapter adapter;
    /**
     * Volatile because the connect callback writes it on the socket's thread, while onPause and
     * onDestroy read it on the UI thread.
     */
    private volatile WebSocket webSocket;
    /**
     * Written in onDestroy and read in the connect callback, so a connection that completes after
     * destruction can see it and close itself.
     */
    private volatile boolean destroyed;
    /**
     * Raw rows from the last load. As used here, [0] is the display exchange, [1] is sent as
     * "exchange", [2] and [3] join into the symbol, [4] is tested for "FUTURE", and [5] is sent
     * only for FUTURE rows.
     */
    private String[][] tickerData;
    private static final long TIMEOUT_MILLIS = 10 * 1000;
    private MarketIndex marketIndex;

    /**
     * Tag for the errors logged by the handler and by onClick.
     */
    private String logTag = "TAG";

    /**
     * 消息事件
     */
    private Handler handler = new Handler(new Handler.Callback() {
        // The Handler uses the looper of the thread that builds the fragment. Socket callbacks
        // post here instead of touching views directly.
        @Override
        public boolean handleMessage(Message parms) {
            // arg1 0 brings a MarketIndex in obj; arg1 1 is a refresh request whose obj is not
            // read.
            switch (parms.arg1) {
                case 0:
                    MarketIndex index = (MarketIndex) parms.obj;
                    String formatVolume = ToolUtil.formatCompactNumber(index.getVolume_7d());
                    String formatTotalMarket = ToolUtil.formatCompactNumber(index.getTotal_market_value());
                    // 计算涨跌
                    float changePercent = (index.getLast() - index.getOpen()) * 100.0F / index.getOpen();
                    // Example: open 100 and last 103.5 give (3.5 * 100) / 100 = 3.5, rounded to
                    // two places. With open 0 the float division yields infinity or NaN rather
                    // than throwing.
                    Double roundedChange = ToolUtil.roundValue(changePercent, 2, true);
                    lastPrice.setText("$ " + index.getLast());
                    high7dText.setText("$" + index.getHigh_7d());
                    volume7dText.setText(formatVolume);
                    marketValueText.setText("$" + formatTotalMarket);
                    // The texts above are already set when this runs, so if a color lookup fails
                    // here only the sign label and price color are left stale, and the failure is
                    // logged.
                    try {
                        String actualPriceText = "";
                        int actualPriceColor = 0;

                        // 判断涨跌，更新前端显示
                        if (roundedChange > 0.0) {
                            actualPriceText = "+" + roundedChange + "%";
                            actualPriceColor = activity.getResources().getColor(R.color.rose_high);
                            headRoseText.setBackgroundResource(R.drawable.btn_bg_15);

                        } else {
                            actualPriceText = roundedChange + "%";
                            actualPriceColor = activity.getResources().getColor(R.color.rose_low);
                            headRoseText.setBackgroundResource(R.drawable.btn_bg_16);
                        }
                        headRoseText.setText(actualPriceText);
                        // 更新前端
                        lastPrice.setTextColor(actualPriceColor);
                    } catch (Exception e) {
                        Log.e(logTag, "handleMessage: ", e);
                    }
                    break;
                case 1:
                    // 通知分类刷新
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;

            }
            // Returning false lets the Handler's own handleMessage run after this callback as
            // well.
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold "position" and "title", or onCreate throws.
        activity = getActivity();
        position = getArguments().getInt("position");
        title = getArguments().getString("title");
        // Created once per fragment and never cleared, so ticker entries survive pause and resume
        // and later loads overwrite them by key. The socket thread writes it while the UI thread
        // draws and sorts from it.
        tickerMap = new ConcurrentHashMap<String, MarketTicker>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_markrt, container, false);
        listView = (ListView) view.findViewById(R.id.recycler_view);

        riseSortLayout = (LinearLayout) view.findViewById(R.id.ll_rise);
        lastSortLayout = (LinearLayout) view.findViewById(R.id.ll_last);
        volumeSortLayout = (LinearLayout) view.findViewById(R.id.ll_volume);

        // The layout and its text both route to onClick, which treats either id of a column the
        // same way.
        riseSortLayout.setOnClickListener(this);
        lastSortLayout.setOnClickListener(this);
        volumeSortLayout.setOnClickListener(this);

        volumeSortText = (TextView) view.findViewById(R.id.tv_volume);
        volumeSortText.setOnClickListener(this);
        riseSortText = (TextView) view.findViewById(R.id.tv_rise);
        riseSortText.setOnClickListener(this);
        lastSortText = (TextView) view.findViewById(R.id.tv_last);
        lastSortText.setOnClickListener(this);


        // 这里是市场动态数据
        marketValueText = (TextView) view.findViewById(R.id.tv_market_value);
        volume7dText = (TextView) view.findViewById(R.id.tv_7day_volume);
        high7dText = (TextView) view.findViewById(R.id.tv_7day_high);
        lastPrice = (TextView) view.findViewById(R.id.tv_market_coin_price_number);
        priceLabel = (TextView) view.findViewById(R.id.tv_market_coin_price_text);
        coinType = (TextView) view.findViewById(R.id.tv_market_coin_type);
        coinName = (TextView) view.findViewById(R.id.tv_market_coin);
        coinIcon = (ImageView) view.findViewById(R.id.img_market_coin);
        headRoseText = (TextView) view.findViewById(R.id.tv_head_rose);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Placeholder icon until bindCoinInfo sets the coin's icon after the first successful
        // load.
        super.onActivityCreated(savedInstanceState);
        // 默认图标
        coinIcon.setBackgroundResource(R.drawable.bad_click);
    }

    /**
     * 加载交易所
     */
    private void loadExchanges() {
        // Replaced on every answer, and onResume calls this each time, so the list is rebuilt on
        // every resume; two loads in flight each fill a list of their own.
        String tickerUrl = Config.serverBaseUrl + Config.secondClassPath;
        // The title is sent as "key", so the server answers with the pairs for this coin.
        HttpParams params = new HttpParams();
        params.put("key", title, new boolean[0]);
        GetRequest<String> getRequest = OkGo.<String>get(tickerUrl).params(params);
        GetRequest<String> tickerRe = getRequest.tag(this);
        tickerRe.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String strBody = response.body();
                // If the payload has no data, exchanges stays empty, yet the list is still bound
                // and a socket is still opened.
                TickerList data = new Gson().fromJson(strBody, TickerList.class);
                exchanges = new ArrayList<Exchange>();
                tickerData = data.getData();
                if (tickerData != null && tickerData.length > 0) {
                    for (int i = 0; i < tickerData.length; i++) {
                        // Example row {"A","ex","BTC","USD",...} gives exchange1 "A" and exchange2
                        // "ex_BTC_USD". INDEX rows are left out of the list but are still
                        // subscribed later.
                        if (!tickerData[i][2].equals("INDEX")) {
                            Exchange baseVO = new Exchange();
                            baseVO.setExchange1(tickerData[i][0]);
                            // Built in the same exchange_symbol shape as the keys the socket
                            // callback puts into tickerMap.
                            String item = tickerData[i][1] + "_" + tickerData[i][2] + "_" + tickerData[i][3];
                            baseVO.setExchange2(item);
                            exchanges.add(baseVO);
                        }
                    }
                }
                // Binding comes first so the adapter exists before any arg1 1 message reaches the
                // handler, which calls it without a null check. An exception here is only printed,
                // and a failure while binding skips the subscription.
                try {
                    // 绑定数据
                    bindCoinInfo();
                    // 订阅
                    subscribeTickers();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                // On failure the previous list, adapter and socket stay as they were; only a log
                // line is written.
                super.onError(response);
                Log.e("error", "错误异常" + response);
            }
        });

    }

    /**
     * 连接websocket并订阅行情
     */
    private void subscribeTickers() throws Exception {
        final Semaphore semaphore = new Semaphore(0);
        // Connecting is asynchronous, so this method returns at once. The callback runs later,
        // when the attempt completes, and it reads whatever tickerData holds by then.
        AsyncHttpClient.getDefaultInstance().websocket(Config.websocketUrl, null, new AsyncHttpClient.WebSocketConnectCallback() {
            @Override
            public void onCompleted(Exception e, WebSocket webSocket) {
                // Stored before sending so unsubscribeTickers reaches this socket. On a failed
                // connect it is null, and every send below is skipped. The socket from the last
                // resume is closed, so each page keeps one, and one that connects after onDestroy
                // is closed too.
                WebSocket previous = MarketItemFragment.this.webSocket;
                MarketItemFragment.this.webSocket = webSocket;
                if (previous != null) {
                    previous.close();
                }
                if (destroyed) {
                    if (webSocket != null) {
                        webSocket.close();
                    }
                    return;
                }
                // Every row is subscribed, INDEX rows included. Each frame is a one-element JSON
                // array; for row [_, "ex","BTC","USD","FUTURE","q"] the object holds event
                // subscribe, channel ticker, exchange ex, symbol BTC_USD, market_type FUTURE and
                // market_subinfo q.
                if (tickerData != null && tickerData.length > 0) {
                    for (int i = 0; i < tickerData.length; i++) {
                        JSONObject param = new JSONObject();
                        try {
                            param.put("event", "subscribe");
                            param.put("channel", "ticker");
                            param.put("exchange", tickerData[i][1]);
                            String item = tickerData[i][2] + "_" + tickerData[i][3];
                            param.put("symbol", item);
                            // Comparing from the literal tolerates a null type, but each row still
                            // needs at least five columns, and FUTURE rows need six.
                            if ("FUTURE".equals(tickerData[i][4])) {
                                param.put("market_type", tickerData[i][4]);
                                param.put("market_subinfo", tickerData[i][5]);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                        String subscribe = "[" + param + "]";
                        // 1.当连接建立时，先订阅ticker
                        if (webSocket != null) {
                            webSocket.send(subscribe);
                        }
                    }
                }


                if (webSocket != null) {
                    // 处理收到的数据
                    webSocket.setStringCallback(new WebSocket.StringCallback() {
                        @Override
                        public void onStringAvailable(String s) {

                            // Messages are told apart by substring, and the order matters.
                            // Anything containing "value_7d" is treated as the index, even if it
                            // also contains "success" or "ping". A message containing "success" is
                            // ignored before the ping test runs. Only the rest are parsed as
                            // tickers.
                            if (s.indexOf("value_7d") != -1) {
                                // 市场指数
                                MarketIndex marketIndex = new Gson().fromJson(s, MarketIndex.class);
                                Message msg = new Message();
                                msg.arg1 = 0;
                                msg.obj = marketIndex;
                                // 通知Handle ,marketIndex
                                handler.sendMessage(msg);
                                // The handler works from msg.obj, so this field only keeps the
                                // latest index for the fragment.
                                MarketItemFragment.this.marketIndex = marketIndex;
                            } else if (s.indexOf("success") != -1) {
                                // 什么都不做
                            } else if (s.indexOf("ping") != -1) {
                                // 注意：所有的websocket连接，都需要服务器和客户端维持心跳包。
                                // ===========服务器发送“ping”，客户端必须用字符串“pong”进行回应
                                webSocket.send("pong");
                            } else {
                                // Forward (contract) messages carry "market_type" and are copied
                                // into a MarketTicker. last, open and volume become strings, while
                                // high, low and symbol are copied as they are.
                                if (s.indexOf("market_type") != -1) {
                                    // 子合约
                                    MarketForward forward = new Gson().fromJson(s, MarketForward.class);
                                    MarketTicker ticker = new MarketTicker();
                                    ticker.setExchange(forward.getExchange());
                                    ticker.setLast(String.valueOf(forward.getLast()));
                                    ticker.setHigh(forward.getHigh());
                                    ticker.setLow(forward.getLow());
                                    ticker.setOpen(String.valueOf(forward.getOpen()));
                                    ticker.setSymbol(forward.getSymbol());
                                    ticker.setVolume(String.valueOf(forward.getVolume()));
                                    // Same key shape as the spot branch, so both kinds share one
                                    // map and replace their own earlier entries.
                                    tickerMap.put(ticker.getExchange() + "_" + ticker.getSymbol(), ticker);
                                } else {
                                    //======================市场的实时数据单独给这个Adapter======================
                                    MarketTicker marketTicker = new Gson().fromJson(s, MarketTicker.class);
                                    // 放入map，也可以在这里对数据做一些处理
                                    tickerMap.put(marketTicker.getExchange() + "_" + marketTicker.getSymbol(), marketTicker);
                                }

                                // One refresh is posted per ticker message, so the list redraws as
                                // often as tickers arrive.
                                Message msg = new Message();
                                msg.arg1 = 1;
                                msg.obj = tickerMap;
                                // 通知Handle更新数据
                                handler.sendMessage(msg);
                            }
                            // Released for every message, whichever branch handled it.
                            semaphore.release();
                        }
                    });
                }
            }
        });
    }

    /**
     * 绑定数据
     */
    private void bindCoinInfo() {
        // 绑定Adapte数据
        adapter = new MarketAdapter(activity, exchanges, tickerMap, sortActive, sortMode);
        // The adapter shares the exchanges list and the live tickerMap, so later map writes appear
        // on notifyDataSetChanged without a new adapter. The current sort state is passed in, so a
        // reload keeps the chosen sort.
        listView.setAdapter(adapter);

        // 头部，coin图标
        coinName.setText(title);
        // A position outside 0 to 4 throws here; the exception is caught in loadExchanges, and the
        // subscription is skipped.
        coinIcon.setBackgroundResource(coinIcons[position]);

        // A null title throws on the string switch. An unknown title leaves the label text as it
        // was.
        switch (title) {
            case "BTC":
                priceLabel.setText("比特币云帆报价");
                break;
            case "LTC":
                priceLabel.setText("莱特币云帆报价");
                break;
            case "ETH":
                priceLabel.setText("以太坊云帆报价");
                break;
            case "BCH":
                priceLabel.setText("比特币现金云帆报价");
                break;
            case "ETC":
                priceLabel.setText("以太坊经典云帆报价");
                break;
            default:
                break;
        }

    }

    @Override
    public void onDestroy() {
        // The flag is set before the field is read, so a connect that finishes afterwards closes
        // its own socket in the callback.
        destroyed = true;
        // Copied once so the null check and the close act on the same socket, even if the connect
        // callback replaces the field meanwhile.
        WebSocket socket = webSocket;
        if (socket != null) {
            socket.close();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Each resume starts a new request and, on success, a new socket. The connect callback
        // closes the socket left from the previous resume.
        loadExchanges();
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        // Unsubscribing leaves the socket open; it is closed on the next connect or in onDestroy.
        unsubscribeTickers();
        super.onPause();
    }

    public void unsubscribeTickers() {
        // Uses the same rows and fields as the subscribe frames, so each unsubscribe names exactly
        // what was subscribed.
        if (tickerData != null && tickerData.length > 0) {
            for (int i = 0; i < tickerData.length; i++) {
                JSONObject param = new JSONObject();
                try {
                    param.put("event", "unsubscribe");
                    param.put("channel", "ticker");
                    param.put("exchange", tickerData[i][1]);
                    String item = tickerData[i][2] + "_" + tickerData[i][3];
                    param.put("symbol", item);
                    if ("FUTURE".equals(tickerData[i][4])) {
                        param.put("market_type", tickerData[i][4]);
                        param.put("market_subinfo", tickerData[i][5]);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                String unsubscribe = "[" + param + "]";
                // 取消订阅ticker
                if (webSocket != null) {
                    webSocket.send(unsubscribe);
                }
            }
        }
    }

    /**
     * 排序sort
     */
    @Override
    public void onClick(View view) {

        // setCompoundDrawables draws using each drawable's existing bounds, so bounds are set here
        // from the minimum size before any of them is applied.
        try {
            Drawable drawableActive = activity.getResources().getDrawable(R.mipmap.img_sort_select);
            Drawable drawableHigh = activity.getResources().getDrawable(R.mipmap.img_sort_high);
            Drawable drawableNormal = activity.getResources().getDrawable(R.mipmap.img_sort_normal);
            drawableActive.setBounds(0, 0, drawableActive.getMinimumWidth(),
                    drawableActive.getMinimumHeight());
            drawableHigh.setBounds(0, 0, drawableHigh.getMinimumWidth(),
                    drawableHigh.getMinimumHeight());
            drawableNormal.setBounds(0, 0, drawableNormal.getMinimumWidth(),
                    drawableNormal.getMinimumHeight());

            // Trace for last price: from unsorted, a click sets 4 with the active icon and resets
            // the other two icons; a second click sets 3 with the high icon; a third sets 0 with
            // the normal icon.
            switch (view.getId()) {
                case R.id.ll_last:
                case R.id.tv_last:
                    sortActive = true;
                    // Clicking a column that is not the current sort always starts it at
                    // ascending, whatever the other column's state was.
                    if (sortMode == SORT_LAST_ASC || sortMode == SORT_LAST_DESC) {
                        if (sortMode == SORT_LAST_ASC) {
                            sortMode = SORT_LAST_DESC;
                            lastSortText.setCompoundDrawables(null, null, drawableHigh, null);
                        } else if (sortMode == SORT_LAST_DESC) {
                            // Mode 0 together with sortActive false is the unsorted state. Only
                            // this column's icon changes, since the others were reset when this
                            // column became active.
                            sortMode = 0;
                            sortActive = false;
                            lastSortText.setCompoundDrawables(null, null, drawableNormal, null);
                        }
                    } else {
                        sortMode = SORT_LAST_ASC;
                        lastSortText.setCompoundDrawables(null, null, drawableActive, null);
                        riseSortText.setCompoundDrawables(null, null, drawableNormal, null);
                        volumeSortText.setCompoundDrawables(null, null, drawableNormal, null);
                    }
                    // 按last 排序
                    adapter = new MarketAdapter(activity, exchanges, tickerMap, sortActive, sortMode);
                    // A fresh adapter is built on each click so the new sort settings reach it; it
                    // still shares the same list and map.
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    break;
                case R.id.ll_rise:
                case R.id.tv_rise:
                    sortActive = true;
                    if (sortMode == SORT_RISE_ASC || sortMode == SORT_RISE_DESC) {
                        if (sortMode == SORT_RISE_ASC) {
                            sortMode = SORT_RISE_DESC;
                            riseSortText.setCompoundDrawables(null, null, drawableHigh, null);
                        } else if (sortMode == SORT_RISE_DESC) {
                            sortMode = 0;
                            sortActive = false;
                            riseSortText.setCompoundDrawables(null, null, drawableNormal, null);
                        }
                    } else {
                        sortMode = SORT_RISE_ASC;
                        riseSortText.setCompoundDrawables(null, null, drawableActive, null);
                        volumeSortText.setCompoundDrawables(null, null, drawableNormal, null);
                        lastSortText.setCompoundDrawables(null, null, drawableNormal, null);
                    }

                    // 按涨跌排序
                    adapter = new MarketAdapter(activity, exchanges, tickerMap, sortActive, sortMode);
                    // Same rebuild as the last-price column, now carrying the rise mode.
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    break;
                case R.id.ll_volume:
                case R.id.tv_volume:
                    sortActive = true;

                    if (sortMode == SORT_VOLUME_ASC || sortMode == SORT_VOLUME_DESC) {
                        if (sortMode == SORT_VOLUME_ASC) {
                            sortMode = SORT_VOLUME_DESC;
                            volumeSortText.setCompoundDrawables(null, null, drawableHigh, null);
                        } else if (sortMode == SORT_VOLUME_DESC) {
                            sortMode = 0;
                            sortActive = false;
                            volumeSortText.setCompoundDrawables(null, null, drawableNormal, null);
                        }
                    } else {
                        sortMode = SORT_VOLUME_ASC;
                        volumeSortText.setCompoundDrawables(null, null, drawableActive, null);
                        riseSortText.setCompoundDrawables(null, null, drawableNormal, null);
                        lastSortText.setCompoundDrawables(null, null, drawableNormal, null);
                    }

                    // 按交易量排序
                    adapter = new MarketAdapter(activity, exchanges, tickerMap, sortActive, sortMode);
                    // Same rebuild again, carrying the volume mode.
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            // Any failure, such as a missing adapter before the first load, is only logged, and
            // the sort fields may already have changed.
            Log.e(logTag, "onClick: ", e);
        }

    }
}
