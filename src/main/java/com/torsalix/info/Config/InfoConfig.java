/*
 * Holds the news service's base URL, the web and image hosts, and the news API paths, which are
 * meant to follow newsBaseUrl because it ends with a slash.
 */
package com.torsalix.info.Config;

public class InfoConfig {
    public static String newsBaseUrl = "http://www.marketnews.example:10002/";

    public static String newsWebUrl = "http://www.marketnews.example/news/";

    public static String imagesBaseUrl = "http://images.marketnews.example";

    public static String newsBannerListPath = "news_api/v1/news_banner_list";
    public static String newsListPath = "news_api/v1/get_news_list";
    public static String newsDetailsPath = "news_api/v1/get_news_details";
    public static String newsPageDetailsPath = "news_api/v1/news_page_details";
    public static String newsClickNumPath = "news_api/v1/news_click_num";

}
