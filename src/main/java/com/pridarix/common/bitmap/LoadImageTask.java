/*
 * Runs one image load as an AsyncTask: the URL is resolved to a bitmap on a worker thread through
 * the shared ImageCache, and the result is set on the view back on the UI thread.
 */
package com.pridarix.common.bitmap;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

public class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
    private ImageView imageView;
    private boolean detail;

    public LoadImageTask(ImageView imageView, boolean detail) {
        this.imageView = imageView;
        this.detail = detail;
    }

    /**
     * Leaves imageView null, so the loaded bitmap is never shown.
     */
    public LoadImageTask() {
        super();
    }

    @Override
    protected Bitmap doInBackground(String... uri) {
        return ImageCache.getInstance().loadBitmap(uri[0], detail);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        if (bitmap != null && imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
