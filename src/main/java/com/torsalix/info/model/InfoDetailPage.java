/*
 * Gson target for the neighbours of one article. data is a list whose elements each carry only one
 * of up or down, so the other getter returns null for that element. UpBean holds title, click
 * count, date, image, tag and content_id. DownBean inherits all of it and Information.DataBean
 * reuses UpBean too, so changing UpBean's fields changes all three shapes.
 */
package com.torsalix.info.model;

import java.util.List;

/**
 * Reply of news_page_details: {"code": 0, "data": [{"up": {...}}, {"down": {...}}]}, the
 * previous and the next article.
 */
public class InfoDetailPage {
    private int code;
    private List<DataBean> data;

    public InfoDetailPage() {
    }

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private UpBean up;
        private DownBean down;

        public DataBean() {
        }

        public UpBean getUp() {
            return up;
        }

        public DownBean getDown() {
            return down;
        }

        public static class UpBean {
            private String title;
            private String click_num;
            private String news_date;
            private String img;
            private String tag;
            /**
             * content_id is the only numeric field of the bean; every other field stays a string.
             */
            private int content_id;

            public UpBean() {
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

        /**
         * The next article, of the same shape as the previous one.
         */
        public static class DownBean extends UpBean {
        }
    }
}
