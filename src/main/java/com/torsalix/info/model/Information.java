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

    /**
     * One article, of the same shape as the neighbour pages of news_page_details.
     */
    public static class DataBean extends InfoDetailPage.DataBean.UpBean {
    }
}
