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
import com.pridarix.enterprise.fragments.tax.AddTaxFragment;
import com.pridarix.enterprise.fragments.tax.TaxListFragment;

/**
 * Manages the site's taxes: TaxListFragment in frame_tax under the tag "fragment_tax_list" (looked
 * up by AddTaxFragment and TaxListAdapter to refresh), and the tax form added over it.
 */
public class AddTaxActivity extends AppCompatActivity implements HelperInterface {

    private static final String TAG_TAX_LIST = "fragment_tax_list";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_tax);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.addtax_title);

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                updateViews();
            }
        });

        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.frame_tax, TaxListFragment.newInstance(), TAG_TAX_LIST);
            transaction.commit();
        }
    }

    /**
     * The list is hidden and the add action removed while the form is shown.
     */
    private void updateViews() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_TAX_LIST);
        if (fragment != null && fragment.getView() != null) {
            fragment.getView().setVisibility(getSupportFragmentManager().getBackStackEntryCount() > 0 ? View.GONE : View.VISIBLE);
        }
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            getMenuInflater().inflate(R.menu.menu_add_tax, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBack();
            return true;
        } else if (id == R.id.action_add_tax) {
            addAddTax();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens an empty form the way TaxListAdapter opens an edit.
     */
    private void addAddTax() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frame_tax, AddTaxFragment.newInstance(null), "fragment_add_tax");
        transaction.addToBackStack("fragment_add_tax");
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    /**
     * Closes the form, or the screen when only the list is left. AddTaxFragment calls this after a
     * save.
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
