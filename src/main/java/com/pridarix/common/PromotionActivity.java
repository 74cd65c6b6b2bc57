/*
 * Shows the current site's promotions as swipeable pages, fetching them when none are cached.
 * onCreate takes the site from the ApplicationHelper singleton and asks it for promotions keyed by
 * the site id. A non-empty list goes straight into a CustomPagerAdapter. Otherwise
 * GetPromotionTask posts a request, stores the parsed list back in the helper and attaches the
 * adapter when done. Between onStart and onStop a local broadcast receiver turns incoming messages
 * into promotion alerts.
 */
package com.pridarix.common;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pridarix.common.bitmap.ImageCache;
import com.pridarix.common.entity.Message;
import com.pridarix.common.helper.ActivityHelper;
import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.HelperInterface;
import com.pridarix.common.models.Common;
import com.pridarix.common.models.Promotion;
import com.pridarix.common.models.Site;
import com.pridarix.common.utils.ApplicationUtil;
import com.pridarix.common.utils.HttpInvoker;
import com.pridarix.common.utils.NetworkUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

public class PromotionActivity extends AppCompatActivity implements HelperInterface{

    /**
     * Shared by onCreate, GetPromotionTask and the adapter; the task assigns it on its background
     * thread and getCount reads its size, which is why an adapter is only attached after a
     * non-empty check.
     */
    private List<Promotion> promotions;
    private ViewPager viewPager;
    /**
     * Set once in onCreate; its id is both the cache key, as a string (id 7 becomes "7"), and part
     * of the request body, and its org id is sent too.
     */
    private Site site;

    //Received notifications for Promotions
    private BroadcastReceiver broadcastReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The extra named message is expected to hold a Message serialized as JSON; a fresh
            // Gson parses it on each broadcast.
            String message=intent.getStringExtra("message");
            Message messageResponse =new Gson().fromJson(message, Message.class);

            //Show alert for promotion
            ActivityHelper.showPromotionAlert(messageResponse,PromotionActivity.this);
        }
    };

    /**
     * The filter's action is this class's fully qualified name, so only local broadcasts sent with
     * that exact action reach the receiver, and only while the activity is started.
     */
    @Override
    protected void onStart() {
        super.onStart();

        //Register receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,new IntentFilter(PromotionActivity.class.getName()));
    }

    /**
     * Pairs with the registration in onStart, so each start adds the receiver once and each stop
     * removes it again.
     */
    @Override
    protected void onStop() {
        //Unregister receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The site must be non-null here, since its id is read right after and again by the task.
        site=getHelper().getSite(this);

        viewPager = (ViewPager)findViewById(R.id.viewpager);
        promotions=getHelper().getPromotions(this,String.valueOf(site.getId()));

        // A null cache and an empty cache both fall through to the network; with no connection
        // only a message is shown and the pager stays without an adapter.
        if(promotions!=null&&promotions.size()>0){

            viewPager.setAdapter(new CustomPagerAdapter(PromotionActivity.this));
            viewPager.setCurrentItem(0);
        }else{
            //Check Internet Connection
            if (NetworkUtil.checkNetworkConnection(PromotionActivity.this)) {
                //Get Promotions
                new GetPromotionTask().execute();
            } else {
                //Display Message for No Internet Connection
                ApplicationUtil.showMessageNoConnection(viewPager, PromotionActivity.this);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow enabled in onCreate arrives as android.R.id.home and closes the screen; the
        // item is still passed on to super.
        if(item.getItemId()==android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }

    //Custom PagerAdapter
    class CustomPagerAdapter extends PagerAdapter {

        private Context context;

        public CustomPagerAdapter(Context context) {
            this.context=context;
        }

        @Override
        public int getCount() {

            return promotions.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            return view == object;
        }

        @Override
        public float getPageWidth(int position) {
            return super.getPageWidth(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false so the page is added to the container exactly once, by the
            // addView call at the end of this method.
            View view  = layoutInflater.inflate(R.layout.layout_promotion_row, container, false);

            Promotion rowItem=promotions.get(position);

            ImageView imgPromotion=(ImageView)view.findViewById(R.id.img_promotion);

            TextView txtPromotion=(TextView)view.findViewById(R.id.txt_promotion);
            TextView txtPromotionDesc=(TextView)view.findViewById(R.id.txt_promotion_desc);

            //Card View
            CardView cardView=(CardView)view.findViewById(R.id.card_view);

            if(rowItem.getName()!=null) {
                txtPromotion.setText(rowItem.getName());
            }

            // GONE rather than INVISIBLE, so a promotion without a description takes up no space
            // on its card.
            if(rowItem.getDescription()!=null){
                txtPromotionDesc.setVisibility(View.VISIBLE);
                txtPromotionDesc.setText(rowItem.getDescription());
            }else{
                txtPromotionDesc.setVisibility(View.GONE);
            }

            if(rowItem.getBackgroundImage()!=null){

                String imageURL="http://"+getHelper().getAppDetails().getImageIp(PromotionActivity.this)+"/appimages"+rowItem.getBackgroundImage();

                ImageCache.loadImage(imageURL,imgPromotion);
            }

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // Removes the same view that instantiateItem added and returned as this page's key
            // object.
            container.removeView((CardView) object);
        }
    }

    //Get Promotions
    class GetPromotionTask extends AsyncTask<Void,Void,Boolean>{

        private Dialog progress;

        @Override
        protected void onPreExecute() {

            //Show Progress Dialog
            progress=ApplicationUtil.getProgress(PromotionActivity.this);
            progress.show();

            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            Gson gson=new Gson();

            // The request is a Common envelope naming the promotions API and POST, whose request
            // field carries a Promotion serialized as JSON with only the site and org ids set.
            Common commonRequest=new Common();
            commonRequest.setApi("promotions");
            commonRequest.setMethod("POST");

            Promotion promotionRequest=new Promotion();
            promotionRequest.setSiteId(site.getId());
            promotionRequest.setOrgId(site.getOrgId());

            commonRequest.setRequest(gson.toJson(promotionRequest));

            HttpInvoker httpInvoker=new HttpInvoker();

            try {

                String response=httpInvoker.loadFromNetwork(commonRequest, PromotionActivity.this);

                // Only a non-null response that is a valid JSON array is parsed; any other body
                // ends in false, as does an IOException.
                if(response!=null&&ApplicationUtil.isValidJSONArray(response)){

                    Type type = new TypeToken<List<Promotion>>(){}.getType();

                    // Writes the activity's field, which the adapter created in onPostExecute will
                    // read.
                    promotions=gson.fromJson(response,type);

                    if(promotions!=null&&promotions.size()>0){

                        //Store in helper
                        getHelper().setPromotions(promotions, PromotionActivity.this, String.valueOf(site.getId()));
                        return true;
                    }
                }

            } catch (IOException e) {
                // The error is only printed; the task then reports false and onPostExecute shows
                // the error message.
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            //Cancel Progress Dialog
            progress.cancel();

            //Read back from helper
            List<Promotion> promotions=getHelper().getPromotions(PromotionActivity.this,String.valueOf(site.getId()));

            // A false result or an empty read-back shows one combined empty-or-error message
            // instead of a pager.
            if(result&&promotions!=null&&promotions.size()>0){

                viewPager.setAdapter(new CustomPagerAdapter(PromotionActivity.this));
                viewPager.setCurrentItem(0);
            }else{
                ApplicationUtil.showMessage(viewPager,getResources().getString(R.string.empty_or_error_in_loading_promotions));
            }
        }
    }
}
