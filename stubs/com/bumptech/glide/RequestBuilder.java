// Stand-in for Glide's RequestBuilder: a drawable resource id is set as it is; a file path is
// decoded as an image, or else a frame of the video is taken.
package com.bumptech.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class RequestBuilder {

    private Object model;

    public RequestBuilder load(Object model) {
        this.model = model;
        return this;
    }

    public RequestBuilder diskCacheStrategy(DiskCacheStrategy strategy) {
        return this;
    }

    public RequestBuilder skipMemoryCache(boolean skip) {
        return this;
    }

    public void into(ImageView view) {
        if (model instanceof Integer) {
            view.setImageResource((Integer) model);
            return;
        }
        String path = String.valueOf(model);
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                bitmap = retriever.getFrameAtTime();
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        view.setImageBitmap(bitmap);
    }
}
