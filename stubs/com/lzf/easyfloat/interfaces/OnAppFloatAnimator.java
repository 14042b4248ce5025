// Stand-in for EasyFloat's window animator (com.lzf.easyfloat.interfaces.OnAppFloatAnimator); the
// app passes null, so windows appear without animation.
package com.lzf.easyfloat.interfaces;

public interface OnAppFloatAnimator {
}
