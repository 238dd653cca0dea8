/*
 * Gson target for one article's details. It holds code and a data object with the title, the body
 * as news_content, the read count, date, source and tag, all as strings. Only getters exist, so
 * Gson fills the fields directly.
 */
package com.torsalix.info.model;

/**
 * Reply of get_news_details: {"code": 0, "data": {...}}, one news article.
 */
public class InfoDetail {
    private int code;
    private DataBean data;

    public InfoDetail() {
    }

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String title;
        private String news_content;
        /**
         * read_num is a string, so any caller that needs a number must parse it.
         */
        private String read_num;
        private String news_date;
        private String source_name;
        private String tag;

        public DataBean() {
        }

        public String getTitle() {
            return title;
        }

        public String getNews_content() {
            return news_content;
        }

        public String getRead_num() {
            return read_num;
        }

        public String getNews_date() {
            return news_date;
        }

        public String getSource_name() {
            return source_name;
        }

        public String getTag() {
            return tag;
        }
    }
}
