package com.pridarix.enterprise;

import androidx.fragment.app.Fragment;

import com.pridarix.enterprise.fragments.menuitem.AddMenuItemFragment;
import com.pridarix.enterprise.fragments.menuitem.MenuItemListFragment;

/**
 * Manages the site's menu items: MenuItemListFragment in frame_add_menu under the tag
 * "fragment_menu_iem_list" (spelled as MenuItemListAdapter and AddMenuItemFragment look it up),
 * and the menu item form added over it. AddMenuItemFragment calls onBack() after a save.
 */
public class AddMenuActivity extends ListFormActivity {

    protected static final String TAG_MENU_ITEM_LIST = "fragment_menu_iem_list";

    /**
     * The layout holding frame_add_menu; InventoryActivity shows the same list in its own layout.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_menu;
    }

    @Override
    protected int getTitleId() {
        return R.string.addmenu_title;
    }

    @Override
    protected int getContainerId() {
        return R.id.frame_add_menu;
    }

    @Override
    protected String getListTag() {
        return TAG_MENU_ITEM_LIST;
    }

    @Override
    protected Fragment newListFragment() {
        return MenuItemListFragment.newInstance();
    }

    /**
     * The action bar's new menu item; InventoryActivity offers none.
     */
    @Override
    protected int getMenuId() {
        return R.menu.menu_add_menu;
    }

    @Override
    protected int getAddActionId() {
        return R.id.action_add_menu_item;
    }

    @Override
    protected Fragment newFormFragment() {
        return AddMenuItemFragment.newInstance(null);
    }

    @Override
    protected String getFormTag() {
        return "fragment_add_menu_item";
    }
}
