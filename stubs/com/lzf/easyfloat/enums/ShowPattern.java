// Stand-in for EasyFloat's show pattern (com.lzf.easyfloat.enums.ShowPattern).
package com.lzf.easyfloat.enums;

public enum ShowPattern {
    ONLY_CURRENT, FOREGROUND, BACKGROUND, ALL_TIME
}
