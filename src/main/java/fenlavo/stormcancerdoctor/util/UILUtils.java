/*
 * Displays an image in an ImageView through the ImageLoader initialised in BaseApplication, after
 * rewriting the address with OkHttpClientManager.localUrl.
 */
package fenlavo.stormcancerdoctor.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片加载(Universal Image Loader)
 */
public class UILUtils {

    /**
     * 加载图片, 加载中、地址为空或失败时显示 defaultRes
     */
    public static void loadImg(String url, ImageView imageView, int defaultRes) {
        // The options are rebuilt on each call. Images are cached both in memory and on disk, so
        // repeat loads of one address can skip the network.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultRes)
                .showImageForEmptyUri(defaultRes)
                .showImageOnFail(defaultRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // url must be non-null because localUrl trims it. A blank string becomes "" and so gets
        // the empty-URI placeholder.
        ImageLoader.getInstance().displayImage(OkHttpClientManager.localUrl(url), imageView, options);
    }
}
