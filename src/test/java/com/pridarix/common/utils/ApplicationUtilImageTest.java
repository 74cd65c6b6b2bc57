/*
 * Writes blank JPEGs of given sizes into the cache directory, passes them through resizeImageFile
 * with a requested size, and checks the result. Each result is checked twice: the bitmap shown on
 * the ImageView must match the saved file's decoded bounds. NATIVE graphics mode makes Bitmap
 * encoding and decoding produce real pixels and dimensions. The test marks external storage as
 * mounted before any resize.
 */
package com.pridarix.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** ApplicationUtil.resizeImageFile: samples down by the smaller ratio, never below the asked size. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationUtilImageTest {

    private int[] resize(int width, int height, int reqWidth, int reqHeight) throws Exception {
        // The name carries the size, so each call writes its own source file.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), width + "x" + height + ".jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        File resized = ApplicationUtil.resizeImageFile(picture, reqWidth, reqHeight, view);
        // The output file's name ends in last_capture.jpg and it must not be empty.
        assertTrue(resized.getName().endsWith("last_capture.jpg") && resized.length() > 0);
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the dimensions into outWidth and outHeight, without
        // decoding pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(resized.getAbsolutePath(), bounds);
        // Both sizes are compared as "WxH" strings so a mismatch shows both at once.
        assertEquals(shown.getWidth() + "x" + shown.getHeight(), bounds.outWidth + "x" + bounds.outHeight);
        return new int[]{bounds.outWidth, bounds.outHeight};
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void resizeSamplesByTheSmallerRatio() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 1200x800 for 400x400: ratios 3 and 2, sampled by 2
        int[] size = resize(1200, 800, 400, 400);
        // 1200 / 2 = 600 and 800 / 2 = 400, neither below the 400 requested.
        assertEquals(600, size[0]);
        assertEquals(400, size[1]);
        // the promotion's 500x250 from 2000x1000: ratio 4 both ways
        size = resize(2000, 1000, 500, 250);
        assertEquals(500, size[0]);
        assertEquals(250, size[1]);
        // smaller than asked: kept as it is
        size = resize(300, 200, 400, 400);
        assertEquals(300, size[0]);
        assertEquals(200, size[1]);
    }
}
