/*
 * Loads the image gallery of the current site and lists it. onCreate reads the site and prepares a
 * RecyclerView and adapter, then starts GetGalleryTask only when a network is present. The task
 * posts the site and organisation ids to the "galleries" API and parses the JSON array into
 * Gallery objects. Back on the main thread it attaches the adapter and swaps in the result or an
 * empty list.
 */
package com.pridarix.common;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridarix.common.adapters.GalleryAdapter;
import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.HelperInterface;
import com.pridarix.common.models.Common;
import com.pridarix.common.models.Gallery;
import com.pridarix.common.models.Site;
import com.pridarix.common.utils.ApplicationUtil;
import com.pridarix.common.utils.HttpInvoker;
import com.pridarix.common.utils.NetworkUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends AppCompatActivity implements HelperInterface {

    private GalleryAdapter galleryAdapter ;
    private Site site ;
    private RecyclerView recyclerView ;
    private TextView txtEmpty ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        site = getHelper().getSite(this);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view) ;
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        txtEmpty = (TextView) findViewById(R.id.txt_empty) ;
        // The adapter is built here with an empty list but only attached to the RecyclerView in
        // onPostExecute, so without a connection the RecyclerView stays without an adapter.
        galleryAdapter = new GalleryAdapter(this, new ArrayList<Gallery>(), txtEmpty);

        if(NetworkUtil.checkNetworkConnection(this)) {
            new GetGalleryTask().execute();
        } else {
            // The no-connection message is anchored to txtEmpty and no load is attempted; nothing
            // in this activity retries later.
            ApplicationUtil.showMessageNoConnection(txtEmpty, this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }


    /**
     * Fetches the gallery once; galleries is written in doInBackground and read in onPostExecute,
     * which AsyncTask runs after it on the main thread.
     */
    class GetGalleryTask extends AsyncTask<Void, Void, Boolean> {

        private List<Gallery> galleries ;
        private Dialog progress ;

        @Override
        protected void onPreExecute() {
            progress = ApplicationUtil.getProgress(GalleryActivity.this);
            progress.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Gson gson = new Gson() ;
            Common com = new Common() ;
            com.setApi("galleries");
            com.setMethod("POST");
            Gallery gall = new Gallery() ;
            gall.setSiteId(site.getId());
            gall.setOrgId(site.getOrgId());

            com.setRequest(gson.toJson(gall));

            HttpInvoker http = new HttpInvoker() ;
            try {
                String response = http.loadFromNetwork(com, GalleryActivity.this);
                // The body must parse as a JSON array before Gson is used; an empty array, a
                // non-array body, a null body or an IOException all end in false.
                if(response != null && ApplicationUtil.isValidJSONArray(response)) {
                    Type type = new TypeToken<List<Gallery>>() {}.getType();
                    galleries = gson.fromJson(response, type);
                    if(galleries != null && galleries.size() > 0) {
                        return true ;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean status) {
            progress.cancel();
            if(status) {
                recyclerView.setAdapter(galleryAdapter);
                galleryAdapter.swap(galleries);
            } else {
                recyclerView.setAdapter(galleryAdapter);
                galleryAdapter.swap(new ArrayList<Gallery>());
                ApplicationUtil.showMessage(txtEmpty, getResources().getString(R.string.error_in_loading_gallery));
            }
        }

    }
}
