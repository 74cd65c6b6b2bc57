package com.pridarix.enterprise;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.pridarix.common.UpActivity;
import com.pridarix.enterprise.fragments.order.OrdersHomeFragment;

/**
 * The performance tile: the site's order summary (new, pending, successful and cancelled orders and
 * the total order value) through OrdersHomeFragment, refreshed by swipe.
 */
public class PerformanceActivity extends UpActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_performance, R.string.performance_title);

        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.frame_performance, OrdersHomeFragment.newInstance(), "fragment_orders_home");
            transaction.commit();
        }
    }
}
