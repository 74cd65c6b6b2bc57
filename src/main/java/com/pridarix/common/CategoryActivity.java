package com.pridarix.common;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.pridarix.common.fragment.CategoryFragment;
import com.pridarix.common.models.Category;
import com.google.gson.Gson;

/**
 * Browses the site's categories: "category" (JSON) holds the top categories in its categories and
 * "position" the one tapped. Deeper levels are added over R.id.frame_category by
 * SubCategoryAdapter, each on the back stack, so Back goes up one level.
 */
public class CategoryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            Integer position = getIntent().getIntExtra("position", 0);
            Category category = new Gson().fromJson(getIntent().getStringExtra("category"), Category.class);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.frame_category, CategoryFragment.newInstance(position, 0, category), "fragment_category");
            transaction.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
