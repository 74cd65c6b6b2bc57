/*
 * Opens one gallery item, passed as JSON in the gallery extra, according to its type. A photo is
 * loaded into the image frame from the helper's image host. Video and music both stream through
 * the VideoView from the helper's other host. A pdf is downloaded by DownloadDocuments, which
 * calls the static downloadDocuments on a background thread and then hands the file to another app
 * through a FileProvider URI. Any other type, or a missing item or type, leaves the screen as the
 * layout draws it.
 */
package com.pridarix.common;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.HelperInterface;
import com.pridarix.common.models.Gallery;
import com.pridarix.common.utils.ApplicationUtil;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ViewGalleryActivity extends AppCompatActivity implements  HelperInterface{

    private FrameLayout frameImage,frameVideo;
    private VideoView videoView;
    private ImageView imgPhoto;

    private DisplayMetrics dm;
    private MediaController mediaController;

    /**
     * Copies the body at fileUrl into one fixed file and returns it, or null if opening or copying
     * throws. The file is pridaRix/pridarix plus fileType under the external storage root, e.g.
     * ".pdf" gives pridaRix/pridarix.pdf, so every download of that type replaces the previous
     * one. It does network I/O, so it must run off the main thread, as it does inside
     * DownloadDocuments.
     */
    public static File downloadDocuments(String fileUrl,String fileType, Context context) {

        //save the file under the pridaRix folder of the external storage root
        String root= Environment.getExternalStorageDirectory().getAbsolutePath();

        File dir = new File(root, "pridaRix");

        if(!dir.exists()) {
            dir.mkdir();
        }


        File file=new File(dir,"pridarix"+fileType);
        try {
            // createNewFile returns false without error when the file already exists, and the
            // stream opened below truncates it either way; a failure here is only printed, so the
            // download is still attempted.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.d("GalleryDebug", "Connecting : "+fileUrl);
        // Timing is logged with millisecond precision, from before the connection opens to after
        // the copy ends.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        long startTime=System.currentTimeMillis();
        Log.d("GalleryDebug", "Connection start time : " + sdf.format(new Date(startTime)));
        try
        {
            URL url = new URL(fileUrl);
            HttpURLConnection ucon = (HttpURLConnection) url.openConnection();
            ucon.connect();

            //this is the variable which holds the
            //number of bytes read from the socket
            int bytesRead;

            //both streams are closed when the copy is done or fails
            try (InputStream inStream = ucon.getInputStream();
                 FileOutputStream fileStream = new FileOutputStream(file)) {

                // Reads in chunks of up to 1 MiB; read returns -1 at end of stream, which stops
                // the loop, and each chunk is written with its actual length.
                byte[] buffer = new byte[1024*1024];

                while ((bytesRead = inStream.read(buffer)) > 0)
                {

                    //write the bytes read to the output stream
                    fileStream.write(buffer, 0, bytesRead);
                }
            }
            // The response code is read only for the log, after the body has been copied.
            Log.d("GalleryDebug","Response code : "+ucon.getResponseCode());
            long end=System.currentTimeMillis();
            Log.d("GalleryDebug", "Connection end time : " + sdf.format(new Date(end)));
            long diff=end-startTime;
            Log.d("GalleryDebug", "Total time required in query : " + diff+ " milliseconds");
            return file;

            //catch some possible errors...
        }
        catch (FileNotFoundException e) {

            e.printStackTrace();
        } catch (MalformedURLException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        }

        //the download failed: there is no file to open
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activtiy_view_gallery);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String data=getIntent().getStringExtra("gallery");

        // A missing extra yields a null Gallery, which the check below turns into an empty screen.
        Gallery gallery=new Gson().fromJson(data,Gallery.class);

        frameImage=(FrameLayout)findViewById(R.id.frame_image);
        frameVideo=(FrameLayout)findViewById(R.id.frame_video);

        imgPhoto=(ImageView)findViewById(R.id.img_photo);
        videoView=(VideoView)findViewById(R.id.video_view);


        if(gallery!=null&&gallery.getType()!=null) {

            // Types are compared case-sensitively, so "Photo" or "PDF" match none of the branches.
            if(gallery.getType().equals("photo")){

                frameImage.setVisibility(View.VISIBLE);
                viewImage(gallery.getUrl());

            }else if(gallery.getType().equals("pdf")){

                // No frame is made visible for a pdf, since the document opens in another app once
                // downloaded.
                viewPDF(gallery.getUrl());

            }else if(gallery.getType().equals("video")){

                frameVideo.setVisibility(View.VISIBLE);
                viewVideo(gallery.getUrl());

            }else if(gallery.getType().equals("music")){

                // Music takes the same VideoView path as video, so audio plays in the video frame
                // with its media controller.
                frameVideo.setVisibility(View.VISIBLE);
                viewVideo(gallery.getUrl());
            }
        }
    }

    private void viewImage(String url){

        String imageURL="http://"+getHelper().getAppDetails().getImageIp(ViewGalleryActivity.this)+"/appimages"+url;

        Log.d("GalleryDebug",imageURL);

        Picasso.with(ViewGalleryActivity.this).load(imageURL).into(imgPhoto);
    }

    private void viewVideo(String url){

        // Video and PDF use getIp rather than getImageIp, so they can come from a different host
        // than photos, under the same /appimages folder.
        String videoURL="http://"+getHelper().getAppDetails().getIp(ViewGalleryActivity.this)+"/appimages"+url;
        Log.d("GalleryDebug",videoURL);

        Uri videoUri = Uri.parse(videoURL);

        mediaController = new MediaController(ViewGalleryActivity.this);

        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int height = dm.heightPixels;
        int width = dm.widthPixels;

        // The minimum size is the full display in pixels, taken from the default display's
        // metrics.
        videoView.setMinimumWidth(width);
        videoView.setMinimumHeight(height);

        videoView.setMediaController(mediaController);
        videoView.setVideoURI(videoUri);

        // start is called before the media is prepared; VideoView keeps it as the target state and
        // begins playback once preparation finishes.
        videoView.start();

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer m) {

            }
        });
    }

    private void viewPDF(String url){

        String fileURL="http://"+getHelper().getAppDetails().getIp(ViewGalleryActivity.this)+"/appimages"+url;
        Log.d("GalleryDebug",fileURL);

        DownloadDocuments downloadDocuments=new DownloadDocuments(fileURL,".pdf");
        downloadDocuments.execute();
    }

    /**
     * Shows a progress dialog, downloads on a background thread, then on the UI thread either
     * reports failure or opens the file as a PDF; the file field carries the result from
     * doInBackground to onPostExecute.
     */
    class DownloadDocuments extends AsyncTask<Void,Void,Void> {

        private String fileUrl;
        private String fileType;
        private Dialog progressDialog;
        private File file;

        public DownloadDocuments(String fileUrl,String fileType){
            this.fileUrl=fileUrl;
            this.fileType=fileType;
        }

        @Override
        protected void onPreExecute() {

            progressDialog=ApplicationUtil.getProgress(ViewGalleryActivity.this);
            progressDialog.show();

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            file=downloadDocuments(fileUrl,fileType,ViewGalleryActivity.this);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            progressDialog.cancel();

            if(file==null){
                ApplicationUtil.showMessage(imgPhoto,getResources().getString(R.string.error_in_loading_gallery));
                return;
            }

            // The authority must match a FileProvider the app declares, and the file must lie
            // under one of its configured paths, otherwise getUriForFile throws
            // IllegalArgumentException.
            Uri path = FileProvider.getUriForFile(ViewGalleryActivity.this, "com.ewineidine.android.fileprovider", file);
            Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
            pdfIntent.setDataAndType(path, "application/pdf");
            // FLAG_GRANT_READ_URI_PERMISSION lets the receiving viewer read the content URI, which
            // it could not open otherwise.
            pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try
            {
                startActivity(pdfIntent);
            }
            catch(ActivityNotFoundException e)
            {
                // Reached when no installed app handles application/pdf for this URI.
                ApplicationUtil.showMessage(imgPhoto,"No Application available to view PDF. Please install PDF viewer.");
            }
            super.onPostExecute(aVoid);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home closes the activity, matching the up arrow enabled in onCreate.
        if(item.getItemId()==android.R.id.home){
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }
}
