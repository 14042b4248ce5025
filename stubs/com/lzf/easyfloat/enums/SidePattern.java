// Stand-in for EasyFloat's side pattern (com.lzf.easyfloat.enums.SidePattern): where a dragged
// window comes to rest.
package com.lzf.easyfloat.enums;

public enum SidePattern {
    DEFAULT, RESULT_HORIZONTAL
}
