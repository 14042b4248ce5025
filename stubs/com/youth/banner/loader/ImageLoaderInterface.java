// Stand-in for the youth banner library's image loader contract
// (com.youth.banner.loader.ImageLoaderInterface), which no registry here serves.
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

public interface ImageLoaderInterface<T extends View> {
    void displayImage(Context context, Object path, T imageView);

    T createImageView(Context context);
}
