package com.pridarix.enterprise;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.HelperInterface;
import com.pridarix.enterprise.fragments.startticket.GetCustomerFragment;

/**
 * Starts a POS ticket: the customer lookup in frame_start_ticket, with the verification screen the
 * lookup adds over it. Both fragments finish this screen when they open address selection.
 */
public class StartTicketActivity extends AppCompatActivity implements HelperInterface {

    private static final String TAG_GET_CUSTOMER = "fragment_get_customer";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_ticket);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.ticket_title);

        // The verification screen is added over the lookup, so the lookup is hidden while anything
        // sits on the back stack.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                updateViews();
            }
        });

        // A recreated activity gets its fragments back from the fragment manager.
        if (savedInstanceState == null) {
            addGetCustomer();
        }
    }

    private void addGetCustomer() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The lookup is the root of this screen and is not put on the back stack: going back from
        // it closes the activity.
        transaction.add(R.id.frame_start_ticket, GetCustomerFragment.newInstance(), TAG_GET_CUSTOMER);
        transaction.commit();
    }

    private void updateViews() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_GET_CUSTOMER);
        if (fragment != null && fragment.getView() != null) {
            fragment.getView().setVisibility(getSupportFragmentManager().getBackStackEntryCount() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    /**
     * Pops the verification screen back to the lookup, or closes the screen from the lookup.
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
