/*
 * Hub screen whose handlers each open one management screen (profile, category, menu, tax or
 * promotion) with an explicit Intent. The public void name(View) form is the signature Android
 * requires for click handlers named in a layout's onClick attribute, so keep it when renaming.
 */
package com.pridarix.enterprise;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class ConfigurationActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuration);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow reports android.R.id.home because onCreate enabled it, and finish() returns
        // to whichever screen started this one.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void showManageRestaurant(View v){
        startActivity(new Intent(this,ProfileActivity.class));
    }

    public void showManageCategory(View v){
        startActivity(new Intent(this,AddCategoryActivity.class));
    }

    public void showManageMenu(View v){
        startActivity(new Intent(this,AddMenuActivity.class));
    }

    public void showManageTax(View v){
        startActivity(new Intent(this,AddTaxActivity.class));
    }

    public void showManagePromotion(View v){
        startActivity(new Intent(this,AddPromotionActivity.class));
    }


}
