package com.pridarix.enterprise;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * A list in a container with a form added over it on the back stack: the list fragment goes into
 * getContainerId() under getListTag() (the tag its form and adapter look it up by to refresh), the
 * add action opens newFormFragment() over it under getFormTag(), and while anything is on the back
 * stack the list is hidden and the add action removed.
 */
public abstract class ListFormActivity extends BackStackActivity {

    protected abstract int getLayoutId();

    protected abstract int getTitleId();

    protected abstract int getContainerId();

    protected abstract String getListTag();

    protected abstract Fragment newListFragment();

    /**
     * The menu holding the add action, 0 for none.
     */
    protected int getMenuId() {
        return 0;
    }

    /**
     * The add action's id, 0 for none.
     */
    protected int getAddActionId() {
        return 0;
    }

    /**
     * An empty form, opened the way the list's adapter opens an edit.
     */
    protected Fragment newFormFragment() {
        return null;
    }

    protected String getFormTag() {
        return null;
    }

    /**
     * Sets the form transaction up before the form is added (no animations unless a screen sets them).
     */
    protected void prepareFormTransaction(FragmentTransaction transaction) {
    }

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

        createList(savedInstanceState);
    }

    /**
     * Puts the list fragment in the container; a recreated screen gets it back from the fragment
     * manager.
     */
    protected void createList(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(getContainerId(), newListFragment(), getListTag());
            transaction.commit();
        }
    }

    /**
     * The view hidden while the form is shown: the list fragment's.
     */
    protected View getListView() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(getListTag());
        return fragment != null ? fragment.getView() : null;
    }

    /**
     * The list is hidden and the add action removed while the form is shown.
     */
    private void updateViews() {
        View listView = getListView();
        if (listView != null) {
            listView.setVisibility(getSupportFragmentManager().getBackStackEntryCount() > 0 ? View.GONE : View.VISIBLE);
        }
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getMenuId() != 0 && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            getMenuInflater().inflate(getMenuId(), menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (getAddActionId() != 0 && item.getItemId() == getAddActionId()) {
            addForm();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void addForm() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        prepareFormTransaction(transaction);
        transaction.add(getContainerId(), newFormFragment(), getFormTag());
        transaction.addToBackStack(getFormTag());
        transaction.commit();
    }
}
