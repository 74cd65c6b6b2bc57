package com.pridarix.enterprise;

import androidx.fragment.app.Fragment;

import com.pridarix.enterprise.fragments.promotion.AddPromotionFragment;
import com.pridarix.enterprise.fragments.promotion.PromotionListFragment;

/**
 * Manages the site's promotions: PromotionListFragment in frame_promotion under the tag
 * "fragment_promotion_list" (looked up by AddPromotionFragment and PromotionListAdapter to
 * refresh), and the promotion form added over it. AddPromotionFragment calls onBack() after a save.
 */
public class AddPromotionActivity extends ListFormActivity {

    private static final String TAG_PROMOTION_LIST = "fragment_promotion_list";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_promotion;
    }

    @Override
    protected int getTitleId() {
        return R.string.addpromo_title;
    }

    @Override
    protected int getContainerId() {
        return R.id.frame_promotion;
    }

    @Override
    protected String getListTag() {
        return TAG_PROMOTION_LIST;
    }

    @Override
    protected Fragment newListFragment() {
        return PromotionListFragment.newInstance();
    }

    @Override
    protected int getMenuId() {
        return R.menu.menu_add_promotion;
    }

    @Override
    protected int getAddActionId() {
        return R.id.action_add_promotion;
    }

    @Override
    protected Fragment newFormFragment() {
        return AddPromotionFragment.newInstance(null);
    }

    @Override
    protected String getFormTag() {
        return "fragment_add_promotion";
    }
}
