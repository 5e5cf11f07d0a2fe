package com.norterix.utils;

import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Loads a picture into a Fresco view.
 */
public class ImageLoader2 {
    public static void load(Uri uri, SimpleDraweeView view) {
        view.setImageURI(uri);
    }
}
