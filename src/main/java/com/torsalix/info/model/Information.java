package com.torsalix.info.model;

import java.util.List;

/**
 * A news list reply: {"data": [article, ...]}.
 */
public class Information {
    private List<DataBean> data;

    public Information() {
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String title;
        private String click_num;
        private String news_date;
        private String img;
        private String tag;
        private int content_id;

        public DataBean() {
        }

        public String getTitle() {
            return title;
        }

        public String getClick_num() {
            return click_num;
        }

        public String getNews_date() {
            return news_date;
        }

        public String getImg() {
            return img;
        }

        public String getTag() {
            return tag;
        }

        public int getContent_id() {
            return content_id;
        }
    }
}
