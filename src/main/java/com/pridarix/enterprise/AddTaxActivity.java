package com.pridarix.enterprise;

import androidx.fragment.app.Fragment;

import com.pridarix.enterprise.fragments.tax.AddTaxFragment;
import com.pridarix.enterprise.fragments.tax.TaxListFragment;

/**
 * Manages the site's taxes: TaxListFragment in frame_tax under the tag "fragment_tax_list" (looked
 * up by AddTaxFragment and TaxListAdapter to refresh), and the tax form added over it. AddTaxFragment
 * calls onBack() after a save.
 */
public class AddTaxActivity extends ListFormActivity {

    private static final String TAG_TAX_LIST = "fragment_tax_list";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_tax;
    }

    @Override
    protected int getTitleId() {
        return R.string.addtax_title;
    }

    @Override
    protected int getContainerId() {
        return R.id.frame_tax;
    }

    @Override
    protected String getListTag() {
        return TAG_TAX_LIST;
    }

    @Override
    protected Fragment newListFragment() {
        return TaxListFragment.newInstance();
    }

    @Override
    protected int getMenuId() {
        return R.menu.menu_add_tax;
    }

    @Override
    protected int getAddActionId() {
        return R.id.action_add_tax;
    }

    @Override
    protected Fragment newFormFragment() {
        return AddTaxFragment.newInstance(null);
    }

    @Override
    protected String getFormTag() {
        return "fragment_add_tax";
    }
}
