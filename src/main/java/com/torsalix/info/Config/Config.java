/*
 * Holds app-wide settings as public static, non-final strings: request codes such as category ids,
 * directions and page size, full endpoint URLs, and relative API paths. Callers build a request
 * URL by appending a path to a base URL, as HeadlineDetailActivity does with apiBaseUrl +
 * textCommentPath.
 */
package com.torsalix.info.Config;

public class Config {
    public static String initialSinceId = "-1";
    /**
     * Used by HeadlineDetailActivity as the name of its SharedPreferences file.
     */
    public static String mainInfoKey = "main_info";

    public static String directionUp = "up";
    public static String directionDown = "down";

    public static String categoryPolicy = "2";
    public static String categoryEvent = "3";
    public static String categoryOpinion = "4";

    public static String pageSize = "10";

    public static String categoryAll = "0";
    public static String categoryMarket = "1";

    /**
     * Ends with a slash and the paths below start without one, so plain concatenation gives a
     * complete URL.
     */
    public static String apiBaseUrl = "https://userapi.example:5000/";
    public static String websocketUrl = "ws://www.marketnews.example:9000/ws";
    public static String serverBaseUrl = "http://www.marketnews.example:9000/";

    public static String marketTickerUrl = " http://data.marketnews.example/market/v1/ticker/";

    public static String liveListUrl = "http://www.marketnews.example:10002/news_api/v1/lives_list?max_count=20";
    public static String liveDetailsUrl = "http://www.marketnews.example:10002/news_api/v1/get_live_by_ids";

    /**
     * A complete URL with its query; shareArticle requests it as is to get the index open and last
     * values.
     */
    public static String indexTickerUrl = "http://www.marketnews.example:9000/market/v1/ticker?exchange=MARKETNEWS&symbol=INDEX_DA&market_type=INDEX";

    public static String firstClassPath = "market/v1/firstclass";
    public static String secondClassPath = "market/v1/secondclass";
    public static String tickerPath = "market/v1/ticker";

    public static String versionPath = "api/v1/version";

    /**
     * These user paths end with "?" so that a query string can follow directly.
     */
    public static String registerPath = "api/v1/users/register?";
    public static String loginPath = "api/v1/users/login?";
    public static String tokenPath = "api/v1/users/token?";
    public static String logoutPath = "api/v1/user/logout?";
    public static String smsPath = "api/v1/users/sms?";

    public static String feedbackPath = "api/v1/user/feedback";

    public static String collectionPath = "api/v1/user/collection";

    public static String userInfoPath = "api/v1/user/info";
    public static String userLikePath = "api/v1/user/like";
    public static String userCommentPath = "api/v1/user/comment";

    public static String textCommentPath = "api/v1/text/comment";

}
