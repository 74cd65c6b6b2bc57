package com.pridarix.enterprise;

/**
 * The inventory tile: the site's menu items through MenuItemListFragment, in frame_add_menu of its
 * own layout. It is an AddMenuActivity because the list's adapter opens its edit form and refreshes
 * the list through that class; it offers no new item.
 */
public class InventoryActivity extends AddMenuActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_inventory;
    }

    @Override
    protected int getTitleId() {
        return R.string.inventory_title;
    }

    @Override
    protected int getMenuId() {
        return 0;
    }
}
