/*
 * Hosts a tabbed pager of nine order pages. Page 0 is OrdersHomeFragment, and pages 1 to 8 are
 * OrdersFragment instances created with their own position, each titled by an order stage.
 * TabLayout takes its tab titles from the adapter's getPageTitle. updateOrderList lets other code
 * refresh the visible page by looking up its fragment through the tag the pager adapter gives it.
 */
package com.pridarix.enterprise;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pridarix.enterprise.fragments.order.OrdersFragment;
import com.pridarix.enterprise.fragments.order.OrdersHomeFragment;
import com.google.android.material.tabs.TabLayout;

public class OrdersActivity extends AppCompatActivity {

    private ViewPager mViewPager;

    /**
     * The {@link PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory. If this becomes too memory intensive, it
     * may be best to switch to a
     * {@link FragmentStatePagerAdapter}.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The adapter uses the support fragment manager, which is the same one updateOrderList
        // searches.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);
        // Tabs are built from the pager's count and titles, so getCount and getPageTitle must stay
        // in step.
        tabLayout.setupWithViewPager(mViewPager);
    }

    public void updateOrderList(){
        // FragmentPagerAdapter tags each fragment it adds as "android:switcher:<container
        // id>:<item id>", and the item id defaults to the position. If the page has not been
        // created yet, the lookup gives null and nothing happens.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + mViewPager.getCurrentItem());
        if (fragment != null) {
            ((OrdersFragment) fragment).updateOrderList();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // For example, position 3 gives OrdersFragment.newInstance(3), whose tab is titled
            // dispatch.
            if(position == 0){
                return OrdersHomeFragment.newInstance();
            }else {
                return OrdersFragment.newInstance(position);
            }
        }

        @Override
        public int getCount() {
            // This count must match the cases 0 to 8 in getPageTitle; a position without a case
            // gets a null title.
            return 9;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getResources().getString(R.string.orders);
                case 1:
                    return getResources().getString(R.string.in_kitchen);
                case 2:
                    return getResources().getString(R.string.process_and_pack);
                case 3:
                    return getResources().getString(R.string.dispatch);
                case 4:
                    return getResources().getString(R.string.manage_delivery);
                case 5:
                    return getResources().getString(R.string.settle_order);
                case 6:
                    return getResources().getString(R.string.completed);
                case 7:
                    return getResources().getString(R.string.canceled);
                case 8:
                    return getResources().getString(R.string.returned);
            }
            return null;
        }
    }
}
