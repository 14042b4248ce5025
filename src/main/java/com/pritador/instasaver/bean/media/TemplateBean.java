/*
 * Pairs a thumbnail name with a frame name and a free flag; the constructor sets both names and
 * starts every template as free, and only setFree changes that afterwards.
 */
package com.pritador.instasaver.bean.media;

public class TemplateBean {
    public String thumbsName;
    public String frameName;
    public boolean isFree;

    public TemplateBean(String thumbsName, String frameName) {
        this.isFree = true;
        this.thumbsName = thumbsName;
        this.frameName = frameName;
    }


    public String getFrameName() {
        return this.frameName;
    }

    public String getThumbsName() {
        return this.thumbsName;
    }

    /**
     * Introspection reads isFree() and setFree as the property free, not isFree as the field is
     * named.
     */
    public boolean isFree() {
        return this.isFree;
    }

    public void setFrameName(String frameName) {
        this.frameName = frameName;
    }

    public void setFree(boolean free) {
        this.isFree = free;
    }

    public void setThumbsName(String thumbsName) {
        this.thumbsName = thumbsName;
    }


}
