package com.pridarix.enterprise;

import androidx.fragment.app.Fragment;

import com.pridarix.enterprise.fragments.startticket.GetCustomerFragment;

/**
 * Starts a POS ticket: the customer lookup in frame_start_ticket, with the verification screen the
 * lookup adds over it (the lookup is hidden while anything sits on the back stack; back pops the
 * verification screen, or closes the screen from the lookup). Both fragments finish this screen
 * when they open address selection. There is no add action.
 */
public class StartTicketActivity extends ListFormActivity {

    private static final String TAG_GET_CUSTOMER = "fragment_get_customer";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_start_ticket;
    }

    @Override
    protected int getTitleId() {
        return R.string.ticket_title;
    }

    @Override
    protected int getContainerId() {
        return R.id.frame_start_ticket;
    }

    @Override
    protected String getListTag() {
        return TAG_GET_CUSTOMER;
    }

    /**
     * The lookup is the root of this screen and is not put on the back stack: going back from it
     * closes the activity.
     */
    @Override
    protected Fragment newListFragment() {
        return GetCustomerFragment.newInstance();
    }
}
