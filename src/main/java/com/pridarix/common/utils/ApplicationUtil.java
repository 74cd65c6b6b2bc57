/*
 * Static helpers shared by the app: JSON validity checks, keyboard and Snackbar UI, money rounding
 * with BigDecimal, time-window and elapsed-time checks on date strings, image file creation and
 * downscaling, a four-hour catalog refresh timer, and runtime permission requests. The class keeps
 * no state except the logging TAG. The refresh timer persists through PreferenceUtil. The date
 * helpers catch their own parse errors and return false or 0, so a caller cannot tell a malformed
 * string from a negative answer.
 */
package com.pridarix.common.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.app.ActivityCompat;

import com.pridarix.common.R;
import com.pridarix.common.bitmap.ImageHelper;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.zip.Adler32;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationUtil {
    private static String TAG = ApplicationUtil.class.getSimpleName();

    /**
     * Only a JSON object passes; array text such as "[1]" fails here but passes isValidJSONArray.
     */
    public static boolean isValidJSON(String json) {
        try {
            new JSONObject(json);
        } catch (JSONException ex) {
            return false;
        }
        return true;
    }

    public static boolean isValidJSONArray(String json) {
        try {
            new JSONArray(json);
        } catch (JSONException ex) {
            return false;
        }
        return true;
    }

    /**
     * Does nothing when no view in the activity has focus, since the window token comes from the
     * focused view.
     */
    public static void hideKeyboard(Activity mActivity) {
        View view = mActivity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    /**
     * True when the text parses as a number for Double.valueOf; empty text does not.
     */
    public static boolean isNumber(String text) {
        try {
            Double.valueOf(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The file path of a picked image, read from its MediaStore DATA column; null when the query
     * gives no cursor, no row or no path. The cursor is always closed.
     */
    public static String getImagePath(Context context, Uri uri) {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            return cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * True when either the GPS provider or the network provider is enabled.
     */
    public static boolean isLocationOn(Context context) {
        boolean gpsEnabled = false;
        boolean networkEnabled = false;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return (gpsEnabled || networkEnabled);
    }

    /**
     * BigDecimal.valueOf goes through the double's shortest decimal text, then CEILING rounds
     * toward positive infinity at two places: 12.341 gives 12.35, and -1.239 gives -1.23. A null
     * argument throws NullPointerException on unboxing.
     */
    public static BigDecimal toAmount(Double dVal) {
        BigDecimal result = BigDecimal.valueOf(dVal);
        result = result.setScale(2, RoundingMode.CEILING);
        return result;
    }

    /**
     * new BigDecimal(double) keeps the exact binary value before HALF_UP rounding to a whole
     * number; 2.5 is exact in binary and gives 3.
     */
    public static BigDecimal toWholeAmount(Double dVal) {
        BigDecimal result = new BigDecimal(dVal);
        result = result.setScale(0, RoundingMode.HALF_UP);
        return result;
    }

    /**
     * The current time is formatted and reparsed with the same "hh:mm a" pattern, so all three
     * dates carry only hour, minute and AM/PM on the same base day and compare fairly. Comparisons
     * are strict, so the exact start or end minute counts as outside. For example, start "10:00
     * PM" and end "02:00 AM" put end before start; a current time of 11:30 PM is after start, so
     * it counts as in range. Any parse error returns false.
     */
    public static boolean checkRestaurantTimeInterval(String start, String end) {
        boolean isTimeInRange = false;

        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm a");
            String currentDateandTime = simpleDateFormat.format(new Date());


            SimpleDateFormat df = new SimpleDateFormat("hh:mm a");

            Date current = df.parse(currentDateandTime);
            //convert date to specified output format
            Log.e("dev_log", "current time : " + df.format(current));

            Date startTime = df.parse(start);
            //convert date to specified output format
            Log.e("dev_log", "start time : " + df.format(startTime));


            Date endTime = df.parse(end);
            //convert date to specified output format
            Log.e("dev_log", "end time : " + df.format(endTime));


            // An end before the start is a window that runs past midnight.
            if (endTime.before(startTime) ? current.after(startTime) || current.before(endTime)
                    : current.after(startTime) && current.before(endTime)) {
                isTimeInRange = true;
                Log.e("dev_log", "Valid time  : " + df.format(current) + " Restaurant is open");
            } else {
                Log.e("dev_log", "Invalid time  : " + df.format(current) + " Restaurant is closed");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTimeInRange;
    }

    /**
     * Uses the default-locale medium date format. Because the difference is absolute, a date in
     * the future counts too. Whole days are truncated and must exceed 1: 47 hours gives 1 day and
     * returns false, while 48 hours gives 2 and returns true. A parse failure returns false.
     */
    public static boolean isValidDeleteInterval(String createDate) {
        boolean isValidTime = false;

        try {
            DateFormat sdf = DateFormat.getDateInstance();
            Date myDate = sdf.parse(createDate);
            Date date = new Date(System.currentTimeMillis());

            long difference = Math.abs(date.getTime() - myDate.getTime());
            long seconds = difference / 1000;
            long minutes = seconds / 60;
            long hours = minutes / 60;
            long days = hours / 24;
            Log.d("dev_log", "date difference for notifications : " + days);

            if (days > 1) {
                isValidTime = true;
            }


        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isValidTime;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss.S" and returns the absolute gap in whole minutes; 90 seconds
     * gives 1. An unparseable string returns 0.
     */
    public static long getDeliveryInterval(String createDate) {
        long minutes = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
            Date myDate = sdf.parse(createDate);
            Date date = new Date(System.currentTimeMillis());

            long difference = Math.abs(date.getTime() - myDate.getTime());
            long seconds = difference / 1000;
            minutes = seconds / 60;
            Log.d("dev_log", "time difference in min for delivery boy : " + minutes);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return minutes;
    }

    /**
     * Returns 0 both when the state is not found and when it is the first entry, so the two cases
     * look the same to the caller.
     */
    public static int getStatePosition(String stateName, Context context) {
        String[] states = context.getResources().getStringArray(R.array.state_array);
        for (int i = 0; i < states.length; i++) {
            String state = states[i];
            if (state.equals(stateName)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Joins the four fields with "|" (for example "T1|U1|S1|10.00"), runs Adler-32 over the
     * platform-default-charset bytes, and returns the unsigned 32-bit result as decimal text. The
     * order and format of the fields must match wherever the value is checked.
     */
    public static String getChecksum(String txnId, String userId, String subId, String amount) throws Exception {

        String payload = txnId + "|" + userId + "|" + subId + "|" + amount;

        Adler32 adler = new Adler32();
        adler.update(payload.getBytes());
        return String.valueOf(adler.getValue());
    }

    public static void showMessage(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * The Snackbar action opens the system Settings screen from the given activity.
     */
    public static void showMessageNoConnection(View view, final Activity activity) {
        Snackbar.make(view, activity.getResources().getString(R.string.no_connection), Snackbar.LENGTH_LONG)
                .setAction(activity.getResources().getString(R.string.action_settings), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
                    }
                }).show();
    }

    /**
     * The dialog cannot be cancelled by the user and is returned unshown; the caller must show it
     * and dismiss it.
     */
    public static Dialog getProgress(Activity activity) {
        Dialog dialog = new AppCompatDialog(activity, R.style.AppDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_progress);
        dialog.setCancelable(false);
        return dialog;

    }

    /**
     * Matches only a process whose name equals the package name and whose importance is
     * FOREGROUND. A null process list counts as not in the foreground.
     */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * On API 23 and later this returns null when there are no app tasks or the first task has no
     * top activity. Older versions read the top activity of the first running task.
     */
    public static String getActivityName(Context context) {
        String activityName = null;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Only the first app task is inspected
            Iterator<ActivityManager.AppTask> iterator = am.getAppTasks().iterator();
            if (iterator.hasNext()) {
                ActivityManager.AppTask appTask = iterator.next();
                if (appTask.getTaskInfo().topActivity != null) {
                    return appTask.getTaskInfo().topActivity.getClassName();
                }
            }
        } else {
            ComponentName topActivity = am.getRunningTasks(1).get(0).topActivity;
            activityName = topActivity.getClassName();
        }
        return activityName;
    }

    /**
     * createTempFile puts a random part between the "JPEG_timestamp_" prefix and ".jpg". If
     * getExternalFilesDir returns null, Java falls back to the system temp directory.
     */
    public static File createImageFile(Context context) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";

        return File.createTempFile(imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)      /* directory */
        );
    }

    /**
     * Decodes twice: the first pass reads only the bounds, and the second pass decodes at the
     * chosen sample size and shows the result in the ImageView, which means the call must run on
     * the UI thread. For example, a 4000x3000 image with a 800x800 request gives ratios 5 and 3,
     * so inSampleSize is 3; BitmapFactory treats values below 1 as 1 and may round others down to
     * a power of two. The downscaled image is then written as JPEG at quality 100 to a timestamped
     * file in ImageHelper's cache directory.
     */
    public static File resizeImageFile(File file, int reqWidth, int reqHeight, ImageView imageView) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        Bitmap bitmap = null;

        // Calculate inSampleSize
        final int width = options.outWidth;
        final int height = options.outHeight;


        // Calculate ratios of height and width to requested height and width
        final int widthRatio = width / reqWidth;
        final int heightRatio = height / reqHeight;

        // Choose the smallest ratio as inSampleSize value, this will guarantee a final image
        // with both dimensions larger than or equal to the requested height and width.
        final int inSampleSize = Math.min(widthRatio, heightRatio);

        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        options.inPurgeable = true;
        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        imageView.setImageBitmap(bitmap);

        File fileRef = new File(ImageHelper.getCacheDir(), new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "last_capture.jpg");
        Log.i(TAG, "" + fileRef);
        // An existing file with the same name is removed so the write starts from an empty file.
        if (fileRef.exists()) {
            fileRef.delete();
        }

        // A failed write is only logged; the File is still returned, so callers may receive a path
        // to an empty or partial file.
        try (FileOutputStream out = new FileOutputStream(fileRef)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileRef;
    }

    /**
     * Returns false, meaning the catalog should be refreshed, when no positive timestamp is stored
     * or when 4 or more whole hours have passed. Each false result also resets the stored
     * timestamp, which starts a new window. For example, a timestamp 3h59m old gives hours = 3 and
     * returns true. Calling this method is therefore not free of side effects.
     */
    public static boolean isValidCacheInterval(Context context) {
        boolean isValid = true;

        Long appCacheInterval = PreferenceUtil.getCacheInterval(context);

        if (appCacheInterval == null || appCacheInterval <= 0) {
            PreferenceUtil.setCacheInterval(context);
            isValid = false;
            Log.d("dev_log", "interval reached update catalog");
        } else {
            long millis = System.currentTimeMillis() - appCacheInterval;
            long hours = millis / (1000 * 60 * 60);

            if (hours >= 4) {
                PreferenceUtil.setCacheInterval(context);
                isValid = false;
                Log.d("dev_log", "interval reached update catalog");
            } else {
                Log.d("dev_log", "interval not reached yet no need to update catalog");
            }
        }
        return isValid;
    }

    /**
     * Returns false immediately while the permission request is still pending. The answer arrives
     * in the activity's onRequestPermissionsResult under request code 101.
     */
    public static boolean checkStoragePermission(Activity activity) {
        if ((ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) ||
                (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            return false;
        }
        return true;
    }

    /**
     * Uses the same request code 101 as checkStoragePermission, so the result handler cannot tell
     * the two requests apart by code; it has to look at the permissions array it receives.
     */
    public static boolean checkStorageLocationsPermission(Activity activity) {
        if ((ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) ||
                (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) ||
                (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) ||
                (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 101);
            return false;
        }
        return true;
    }

}
