package com.torsalix.info.model;

import java.util.List;

/**
 * Reply of lives_list and get_live_by_ids: {"data": [InfoData, ...]}.
 */
public class Info {
    private List<InfoData> data;

    public Info() {
    }

    public List<InfoData> getData() {
        return data;
    }
}
