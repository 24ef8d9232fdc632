/*
 * Configures the Universal-Image-Loader singleton with memory- and disk-cached default options.
 * Every cover, avatar and picture display is routed through displayImage. Each load variant passes
 * only its url and view on to displayImage.
 */
package com.pelverix.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelverix.model.Book;
import com.pelverix.model.User;

import java.io.File;

/** Sets up image loading (Universal-Image-Loader) and shows covers, avatars and pictures with it. */
public class AppInitializer {

    public static void init(Context context) {
        // Only the first call configures the loader; later calls leave the existing configuration
        // as it is.
        if (!ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context)
                    .defaultDisplayImageOptions(getImageOptions(0)).build());
    }

    /** Type 0: memory and disk cached. */
    public static DisplayImageOptions getImageOptions(int type) {
        // The type argument makes no difference: every call builds a new options object with both
        // caches on.
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    }

    public static void displayImage(String url, ImageView view) {
        // A null or empty url is ignored, leaving whatever the view already shows.
        if (url != null && !url.isEmpty()) ImageLoader.getInstance().displayImage(url, view, getImageOptions(0));
    }

    public static void loadImage(String url, ImageView view) {
        displayImage(url, view);
    }

    public static void loadBookCover(String url, Book book, ImageView view) {
        displayImage(url, view);
    }

    public static void displayUserIcon(String url, User user, ImageView view) {
        displayImage(url, view);
    }

    public static void loadUserIcon(String url, User user, ImageView view) {
        displayImage(url, view);
    }

    public static void loadUserAvatar(String url, User user, ImageView view) {
        displayImage(url, view);
    }

    /** The picture's copy in the cache folder when there is one, else its address. */
    public static String buildImageUri(String url, String type, String fileName) {
        File local = new File(PathUtil.getCacheDir(), fileName);
        return local.isFile() ? "file://" + local.getAbsolutePath() : url;
    }
}
