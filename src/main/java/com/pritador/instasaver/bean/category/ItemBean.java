package com.pritador.instasaver.bean.category;

import java.io.Serializable;

/**
 * One copyable item of a category group; pro items need an unlock to copy.
 */
public class ItemBean implements Serializable {
    public String content;
    public boolean isPro;
}
