package com.pridarix.enterprise;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.HelperInterface;
import com.pridarix.enterprise.fragments.promotion.AddPromotionFragment;
import com.pridarix.enterprise.fragments.promotion.PromotionListFragment;

/**
 * Manages the site's promotions: PromotionListFragment in frame_promotion under the tag
 * "fragment_promotion_list" (looked up by AddPromotionFragment and PromotionListAdapter to
 * refresh), and the promotion form added over it.
 */
public class AddPromotionActivity extends AppCompatActivity implements HelperInterface {

    private static final String TAG_PROMOTION_LIST = "fragment_promotion_list";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_promotion);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.addpromo_title);

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                updateViews();
            }
        });

        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.frame_promotion, PromotionListFragment.newInstance(), TAG_PROMOTION_LIST);
            transaction.commit();
        }
    }

    /**
     * The list is hidden and the add action removed while the form is shown.
     */
    private void updateViews() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_PROMOTION_LIST);
        if (fragment != null && fragment.getView() != null) {
            fragment.getView().setVisibility(getSupportFragmentManager().getBackStackEntryCount() > 0 ? View.GONE : View.VISIBLE);
        }
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            getMenuInflater().inflate(R.menu.menu_add_promotion, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBack();
            return true;
        } else if (id == R.id.action_add_promotion) {
            addAddPromotion();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens an empty form the way PromotionListAdapter opens an edit.
     */
    private void addAddPromotion() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frame_promotion, AddPromotionFragment.newInstance(null), "fragment_add_promotion");
        transaction.addToBackStack("fragment_add_promotion");
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    /**
     * Closes the form, or the screen when only the list is left. AddPromotionFragment calls this
     * after a save.
     */
    public void onBack() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }
}
