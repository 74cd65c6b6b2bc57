package com.pridarix.enterprise;

import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.HelperInterface;

/**
 * A host screen whose fragments stack up: the up arrow and the back key both go through onBack(),
 * which pops the top fragment while more than getRootEntries() entries are on the back stack and
 * closes the screen otherwise. The fragments and adapters call onBack() after a save.
 */
public abstract class BackStackActivity extends AppCompatActivity implements HelperInterface {

    /**
     * The back stack entries that belong to the screen's first fragment (none unless it was put on
     * the back stack too).
     */
    protected int getRootEntries() {
        return 0;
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
     * Closes the top fragment, or the screen when only its first fragment is left.
     */
    public void onBack() {
        if (getSupportFragmentManager().getBackStackEntryCount() > getRootEntries()) {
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
