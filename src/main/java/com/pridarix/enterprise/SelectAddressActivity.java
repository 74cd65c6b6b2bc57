package com.pridarix.enterprise;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pridarix.enterprise.fragments.addresses.AddAddressFragment;
import com.pridarix.enterprise.fragments.addresses.AddressListFragment;

/**
 * Chooses how the ticket is served: the customer's addresses (AddressListFragment, tag
 * "fragment_address_list", which the address form and the row adapter look up to refresh) with
 * take-away and dine-in, and the address form over it for a new or an edited address.
 * AddAddressFragment calls onBack() after a save.
 */
public class SelectAddressActivity extends ListFormActivity {

    private static final String TAG_ADDRESS_LIST = "fragment_address_list";
    private static final String TAG_ADD_ADDRESS = "fragment_add_address";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_address;
    }

    @Override
    protected int getTitleId() {
        return R.string.address_title;
    }

    @Override
    protected int getContainerId() {
        return R.id.frame_select_address;
    }

    @Override
    protected String getListTag() {
        return TAG_ADDRESS_LIST;
    }

    @Override
    protected Fragment newListFragment() {
        return AddressListFragment.newInstance();
    }

    @Override
    protected int getMenuId() {
        return R.menu.menu_select_address;
    }

    @Override
    protected int getAddActionId() {
        return R.id.action_add_address;
    }

    @Override
    protected Fragment newFormFragment() {
        return AddAddressFragment.newInstance(null);
    }

    @Override
    protected String getFormTag() {
        return TAG_ADD_ADDRESS;
    }

    @Override
    protected void prepareFormTransaction(FragmentTransaction transaction) {
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
    }
}
