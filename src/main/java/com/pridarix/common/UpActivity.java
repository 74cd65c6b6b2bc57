package com.pridarix.common;

import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A screen opened over another, with the up arrow and its own title in the action bar; the up
 * arrow closes it.
 */
public abstract class UpActivity extends AppCompatActivity {

    protected void setContentView(int layoutId, int titleId) {
        setContentView(layoutId);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(titleId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
