/*
 * Customer-facing menu screen for the stored site. onCreate fills the drawer header and main views
 * from the site held by ApplicationHelper, loads the logo and background with Picasso, and, when
 * online, starts GetCategoryTask to fetch categories into a horizontal list. The refresh action
 * runs SyncDeviceTask, which syncs the device and then shows cached categories or falls back to
 * GetCategoryTask. Both tasks share the site and categories fields and update views in
 * onPostExecute on the main thread. While the screen is started, promotional push messages become
 * alerts, and the menu and drawer open promotion, gallery or feedback screens or send a
 * call-waiter message.
 */
package com.pridarix.enterprise;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridarix.common.FeedbackActivity;
import com.pridarix.common.GalleryActivity;
import com.pridarix.common.PromotionActivity;
import com.pridarix.common.adapters.CategoryAdapter;
import com.pridarix.common.entity.Message;
import com.pridarix.common.helper.ActivityHelper;
import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.HelperInterface;
import com.pridarix.common.helper.MessagingHelper;
import com.pridarix.common.models.Category;
import com.pridarix.common.models.Common;
import com.pridarix.common.models.Site;
import com.pridarix.common.models.User;
import com.pridarix.common.utils.ApplicationUtil;
import com.pridarix.common.utils.HttpInvoker;
import com.pridarix.common.utils.NetworkUtil;
import com.pridarix.common.utils.PreferenceUtil;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DigitalMenuActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, HelperInterface,
View.OnClickListener{
    private Site site;
    private TextView txtSite;
    private TextView txtAddress;
    private TextView txtSiteName;
    private TextView txtSiteDesc;
    private ImageView imgLogo;
    private ImageView imgBackground;
    private RecyclerView recyclerView;
    private CategoryAdapter categoryAdapter;
    private List<Category> categories;

    /**
     * Expects the intent's "message" extra to be Message JSON, and only the "promotional" action
     * produces an alert; other actions are ignored. The receiver is registered in onStart and
     * removed in onStop, so alerts appear only while this screen is visible.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Gson gson = new Gson();
            String message = intent.getStringExtra("message");
            Message msg = gson.fromJson(message,Message.class);
            if(msg.getAction().equals("promotional")){
                ActivityHelper.showPromotionAlert(msg,DigitalMenuActivity.this);
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // The push service broadcasts under the class name of the screen on top.
        IntentFilter intentFilter = new IntentFilter(DigitalMenuActivity.class.getName());
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,intentFilter);
    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_digital_menu);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // site may be null. In that case every site-dependent step below is skipped, including the
        // category fetch, and the views keep their layout defaults.
        site = getHelper().getSite(this);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        txtSite = navigationView.getHeaderView(0).findViewById(R.id.txt_site_name);
        txtAddress = navigationView.getHeaderView(0).findViewById(R.id.txt_site_address);
        txtSiteName = findViewById(R.id.txt_site_name);
        txtSiteDesc = findViewById(R.id.txt_site_desc);
        imgLogo = findViewById(R.id.img_logo);
        imgBackground = findViewById(R.id.img_background);
        // A single Animation instance drives both arrow icons, so they blink in step.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.blinking);
        ImageView imgFastRewind = findViewById(R.id.img_fast_rewind);
        imgFastRewind.startAnimation(anim);
        ImageView imgFastForward = findViewById(R.id.img_fast_forward);
        imgFastForward.startAnimation(anim);
        recyclerView = findViewById(R.id.recycler_view);
        // Categories scroll horizontally. The adapter starts empty and is attached to the
        // RecyclerView only after categories load, in the onPostExecute of either task.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
        recyclerView.setLayoutManager(layoutManager);
        categoryAdapter = new CategoryAdapter(this,new ArrayList<Category>());
        if(site != null){
            if(site.getName() != null) {
                txtSiteName.setText(site.getName());
                txtSite.setText(getResources().getString(R.string.welcome_to) + " " + site.getName());
                getSupportActionBar().setTitle(site.getName());
            }
            // The address line is set only when both parts exist, joined by a space. If either
            // part is missing, the layout text stays.
            if(site.getAddress() != null && site.getCity() != null) {
                txtAddress.setText(site.getAddress() + " " + site.getCity());
            }
            if(site.getDesc() != null) {
                txtSiteDesc.setText(site.getDesc());
            }
            if(site.getLogo() != null) {
                String path = "http://" + getHelper().getAppDetails().getImageIp(this) + "/appimages" + site.getLogo();
                Picasso.with(this).load(path).placeholder(R.drawable.ic_launcher_round).into(imgLogo);
            }
            if(site.getBackgroundImage() != null) {
                String path1 = "http://" + getHelper().getAppDetails().getImageIp(this) + "/appimages" + site.getBackgroundImage();
                Picasso.with(this).load(path1).into(imgBackground);
            }
            // onCreate fetches from the network without checking the cache; only SyncDeviceTask
            // reads cached categories first.
            if (NetworkUtil.checkNetworkConnection(this)) {
                new GetCategoryTask().execute();
            } else {
                ApplicationUtil.showMessageNoConnection(txtSiteName, this);
            }
        }


    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer. Otherwise it finishes the activity directly instead of
        // calling super.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.digital_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Offer and call waiter use the same helpers as the matching drawer items. Refresh needs a
        // connection because it syncs the device before reloading categories.
        if(id == R.id.action_offer) {
            showPromotion();
        }else if(id == R.id.action_call_waiter){
            callWaiter();
        }else if(id == R.id.action_refresh){
            if(NetworkUtil.checkNetworkConnection(this)){
                new SyncDeviceTask().execute();
            }else{
                ApplicationUtil.showMessageNoConnection(txtAddress,this);
            }
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();

    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_menu) {

        }  else if (id == R.id.nav_offer) {
            showPromotion();
        } else if (id == R.id.nav_call_support) {
            callWaiter();
        }else if (id == R.id.nav_chef_videos) {
            showVideoGallery();
        }else if (id == R.id.nav_your_feedback) {
            showFeedback();
        }

        // The drawer is closed for every item id, and returning true marks the selection as
        // handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void showVideoGallery(){
        startActivity(new Intent(this, GalleryActivity.class));
    }

    private void showFeedback(){
        startActivity(new Intent(this, FeedbackActivity.class));
    }

    private void showPromotion(){
        startActivity(new Intent(this, PromotionActivity.class));
    }

    private void callWaiter(){
        // With no site stored there is no topic to call a waiter on, as onCreate requests nothing.
        if(getHelper().getSite(this) == null){
            return;
        }
        // A custom-layout toast gives feedback on the device before the message goes out.
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.layout_call_waiter,
                (ViewGroup) findViewById(R.id.custom_toast_container));
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
        // The message body is the table number from preferences, and the topic is the site id plus
        // "_site": site id 12 gives "12_site".
        Message message = new Message();
        message.setTitle("call waiter");
        message.setMessage(PreferenceUtil.getTable(this));
        // Reads the site again rather than the field (checked above).
        message.setTopic(getHelper().getSite(this).getId() + "_site");
        new MessagingHelper().sendCallWaiter(message);
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }

    /**
     * Syncs the device off the main thread behind a progress dialog, then prefers categories
     * cached for the site over a new request.
     */
    class SyncDeviceTask extends AsyncTask<Void,Void,Boolean>{
        private Dialog progress;


        @Override
        protected void onPreExecute() {
            progress = ApplicationUtil.getProgress(DigitalMenuActivity.this);
            progress.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            ActivityHelper.syncDevice(DigitalMenuActivity.this);
            return false;
        }

        @Override
        protected void onPostExecute(Boolean status) {
            progress.cancel();
            ApplicationUtil.showMessage(txtSiteName,getResources().getString(R.string.device_successfully_synced));
            // Reads stored categories for this site; with no site, as in onCreate, none are requested.
            if(site == null){
                return;
            }
            // Cached categories are keyed by the site id as a string, the same key GetCategoryTask
            // stores under. A non-empty cache is shown without any network call; otherwise a fetch
            // starts if a connection exists.
            categories = getHelper().getCategories(DigitalMenuActivity.this,String.valueOf(site.getId()));
                if (categories != null && categories.size() > 0) {
                    recyclerView.setAdapter(categoryAdapter);
                    categoryAdapter.swap(categories);
                } else {
                    if(NetworkUtil.checkNetworkConnection(DigitalMenuActivity.this)) {
                        new GetCategoryTask().execute();
                    }else{
                        ApplicationUtil.showMessageNoConnection(txtAddress,DigitalMenuActivity.this);
                    }
                }

        }

    }

    /**
     * Requests the site's categories and caches a non-empty result. true means the categories
     * field now holds at least one category for onPostExecute to show.
     */
    class GetCategoryTask extends AsyncTask<Void,Void,Boolean>{
        private Dialog progress;


        @Override
        protected void onPreExecute() {
            progress = ApplicationUtil.getProgress(DigitalMenuActivity.this);
            progress.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Gson gson = new Gson();
            // The request body is a Category serialized to JSON carrying the site and organisation
            // ids, posted to the categories API.
            Common common = new Common();
            common.setApi("categories");
            common.setMethod("POST");
            Category category = new Category();
            category.setSiteId(site.getId());
            category.setOrgId(site.getOrgId());
            common.setRequest(gson.toJson(category));
            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                String response = httpInvoker.loadFromNetwork(common,DigitalMenuActivity.this);
                // A null response, anything that is not a JSON array, an empty array or an
                // IOException all end in false. The helper's stored categories are therefore
                // replaced only by a non-empty list.
                if(response != null && ApplicationUtil.isValidJSONArray(response)){
                    Type typeToken = new TypeToken<List<Category>>(){}.getType();
                    categories = gson.fromJson(response,typeToken);
                    if(categories != null && categories.size() > 0) {
                        getHelper().setCategories(categories,DigitalMenuActivity.this,String.valueOf(site.getId()));
                        return true;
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
            // On failure, a device in admin mode whose license check passes is sent to
            // ConfigurationActivity and this screen finishes. Other devices stay here showing the
            // error message.
            if(status) {
                recyclerView.setAdapter(categoryAdapter);
                categoryAdapter.swap(categories);
            }else{
                ApplicationUtil.showMessage(txtSiteName,getResources().getString(R.string.error_in_loading_categories));
                if(PreferenceUtil.getDeviceMode(DigitalMenuActivity.this).equals("admin") && checkLicense()){
                    startActivity(new Intent(DigitalMenuActivity.this,ConfigurationActivity.class));
                    finish();
                }
            }
        }
    }

    /**
     * Returns false only when the stored user's license status is exactly "expired user", and in
     * that case it also opens ProfileActivity. A missing user, license or status counts as valid.
     * Because it can start an activity, GetCategoryTask calls it only after the admin-mode test,
     * through the && short circuit.
     */
    private boolean checkLicense() {
        User user = getHelper().getUser(this);
        if(user != null && user.getLicense() != null && user.getLicense().getStatus() != null){
            if(user.getLicense().getStatus().equals("expired user")){
                startActivity(new Intent(this, ProfileActivity.class));
                return false;
            }
        }
        return true;
    }
}
