package com.pritador.instasaver.bean.imagetag;

/**
 * One hashtag found for an image: its name (without "#") and its media count.
 */
public class ItemBean {
    public String tagName;
    public int tagMediaCount;

    public ItemBean(String tagName, int tagMediaCount) {
        this.tagName = tagName;
        this.tagMediaCount = tagMediaCount;
    }
}
