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
import com.pridarix.enterprise.fragments.addresses.AddAddressFragment;
import com.pridarix.enterprise.fragments.addresses.AddressListFragment;

/**
 * Chooses how the ticket is served: the customer's addresses (AddressListFragment, tag
 * "fragment_address_list", which the address form and the row adapter look up to refresh) with
 * take-away and dine-in, and the address form over it for a new or an edited address.
 */
public class SelectAddressActivity extends AppCompatActivity implements HelperInterface {

    private static final String TAG_ADDRESS_LIST = "fragment_address_list";
    private static final String TAG_ADD_ADDRESS = "fragment_add_address";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_address);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.address_title);

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                updateViews();
            }
        });

        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.frame_select_address, AddressListFragment.newInstance(), TAG_ADDRESS_LIST);
            transaction.commit();
        }
    }

    /**
     * The list is hidden and the add action removed while the address form is shown.
     */
    private void updateViews() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_ADDRESS_LIST);
        if (fragment != null && fragment.getView() != null) {
            fragment.getView().setVisibility(getSupportFragmentManager().getBackStackEntryCount() > 0 ? View.GONE : View.VISIBLE);
        }
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            getMenuInflater().inflate(R.menu.menu_select_address, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBack();
            return true;
        } else if (id == R.id.action_add_address) {
            addAddAddress();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens an empty address form the way SelectAddressAdapter opens an edit.
     */
    private void addAddAddress() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        transaction.add(R.id.frame_select_address, AddAddressFragment.newInstance(null), TAG_ADD_ADDRESS);
        transaction.addToBackStack(TAG_ADD_ADDRESS);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    /**
     * Closes the address form, or the screen when only the list is left. AddAddressFragment calls
     * this after a save.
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
