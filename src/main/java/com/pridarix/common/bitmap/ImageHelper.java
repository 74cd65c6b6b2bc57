/*
 * Supplies the storage side of the image cache: a hash that names each URL's file, the external
 * directory that holds those files, and a download that streams a URL's body into its file. All
 * three use the same hash and directory, so a file written by the download is the one
 * ImageCache.loadBitmap reads.
 */
package com.pridarix.common.bitmap;

import android.os.Environment;
import android.util.Log;

import com.pridarix.common.constants.AppConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ImageHelper {

    public static boolean loadImageFromNetwork(String url) {
        File directory = getCacheDir();
        String hash = getHash(url);
        File cacheFile = new File(directory, hash);
        HttpURLConnection conn = null;
        OutputStream os = null;
        try {
            Log.d("jordan", "loading form network");
            Log.d("jordan", "Downloading [" + directory + "] " + url);

            final URL aURL = new URL(url);
            conn = (HttpURLConnection) aURL.openConnection();
            final InputStream is = conn.getInputStream();

            // createNewFile returns false when the file already exists, so an existing file is
            // never overwritten and the method still reports true.
            if (cacheFile.createNewFile()) {
                os = new FileOutputStream(cacheFile);
                final byte[] buffer = new byte[256];
                int bytes = 0;
                // Copies in 256-byte chunks until read signals the end of the stream.
                while ((bytes = is.read(buffer)) > 0) {
                    os.write(buffer, 0, bytes);
                }
                os.flush();
                is.close();
                os.close();
            }
            Log.d("jordan", "Downloaded [" + directory + "] " + url);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // A download cut short must not leave a partial file that later counts as cached.
            if (os != null) {
                cacheFile.delete();
            }
            return false;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException ignored) {
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static String getHash(String imageUrl) {
        String cacheKey;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(imageUrl.getBytes(StandardCharsets.UTF_8));
            // BigInteger reads the 16-byte digest as signed, so a first byte of 0x80 or higher
            // gives a key that starts with a minus sign, and leading zero bytes are dropped, so
            // keys vary in length.
            cacheKey = new BigInteger(mDigest.digest()).toString(16);
        } catch (final NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Without MD5 the raw URL becomes both the key and the file name.
            cacheKey = imageUrl;
        }
        return cacheKey;
    }

    public static File getCacheDir() {
        boolean externalStorageAvailable = false;
        boolean externalStorageWriteable = false;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            externalStorageAvailable = externalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            externalStorageAvailable = true;
            externalStorageWriteable = false;
        } else {
            // Something else is wrong. It may be one of many other states, but
            // all we need
            // to know is we can neither read nor write
            externalStorageAvailable = externalStorageWriteable = false;
        }
        // Stays null unless external storage is mounted read-write; both callers then build their
        // File with a null parent.
        File cacheDir = null;
        if (externalStorageAvailable && externalStorageWriteable) {
            File Root = Environment.getExternalStorageDirectory();
            // The path is the external root, then PATH_DOCUMENTS, then Images; mkdirs below
            // creates any missing level.
            cacheDir = new File(Root, AppConstants.PATH_DOCUMENTS + File.separator + "Images");
        }
        if (cacheDir != null && !cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }
}
