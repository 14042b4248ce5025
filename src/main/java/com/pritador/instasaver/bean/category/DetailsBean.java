package com.pritador.instasaver.bean.category;

import java.util.List;

/**
 * A category asset (tags.json, caption.json, bios.json): groups of items, one tab per group.
 */
public class DetailsBean {
    public List<DataBean> data;

    public static class DataBean {
        public String title;
        public List<ItemBean> list;
    }
}
