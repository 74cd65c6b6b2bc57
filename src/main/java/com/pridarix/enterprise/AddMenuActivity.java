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
import com.pridarix.enterprise.fragments.menuitem.AddMenuItemFragment;
import com.pridarix.enterprise.fragments.menuitem.MenuItemListFragment;

/**
 * Manages the site's menu items: MenuItemListFragment in frame_add_menu under the tag
 * "fragment_menu_iem_list" (spelled as MenuItemListAdapter and AddMenuItemFragment look it up),
 * and the menu item form added over it.
 */
public class AddMenuActivity extends AppCompatActivity implements HelperInterface {

    protected static final String TAG_MENU_ITEM_LIST = "fragment_menu_iem_list";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getTitleId());

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                updateViews();
            }
        });

        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.frame_add_menu, MenuItemListFragment.newInstance(), TAG_MENU_ITEM_LIST);
            transaction.commit();
        }
    }

    /**
     * The layout holding frame_add_menu; InventoryActivity shows the same list in its own layout.
     */
    protected int getLayoutId() {
        return R.layout.activity_add_menu;
    }

    protected int getTitleId() {
        return R.string.addmenu_title;
    }

    /**
     * Whether the action bar offers a new menu item.
     */
    protected boolean canAdd() {
        return true;
    }

    /**
     * The list is hidden and the add action removed while the form is shown.
     */
    private void updateViews() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_MENU_ITEM_LIST);
        if (fragment != null && fragment.getView() != null) {
            fragment.getView().setVisibility(getSupportFragmentManager().getBackStackEntryCount() > 0 ? View.GONE : View.VISIBLE);
        }
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (canAdd() && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            getMenuInflater().inflate(R.menu.menu_add_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBack();
            return true;
        } else if (id == R.id.action_add_menu_item) {
            addAddMenuItem();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens an empty form the way MenuItemListAdapter opens an edit.
     */
    private void addAddMenuItem() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.frame_add_menu, AddMenuItemFragment.newInstance(null), "fragment_add_menu_item");
        transaction.addToBackStack("fragment_add_menu_item");
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    /**
     * Closes the form, or the screen when only the list is left. AddMenuItemFragment calls this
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
