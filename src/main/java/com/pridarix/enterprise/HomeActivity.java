/*
 * Home screen that shows or hides its navigation drawer entries, main tiles and action-bar items
 * according to the stored device mode ("admin", "pos", "table" or "qsr") and the signed-in user's
 * license status. onCreate wires the views and subscribes the device to Firebase messaging topics
 * for sites and the organization. updateUserView refreshes the header and the mode-based
 * visibility; onResume, outlet and mode changes, and an incoming "order_status" broadcast all
 * trigger it. Settings and device-mode changes first pass through passwordDialog, and several
 * screens are gated by checkLicense. User, site and order state is read from and written to the
 * shared ApplicationHelper returned by getHelper.
 */
package com.pridarix.enterprise;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridarix.common.ConversationActivity;
import com.pridarix.common.HelpActivity;
import com.pridarix.common.adapters.SelectOutletAdapter;
import com.pridarix.common.entity.Message;
import com.pridarix.common.helper.ActivityHelper;
import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.HelperInterface;
import com.pridarix.common.models.Site;
import com.pridarix.common.models.User;
import com.pridarix.common.utils.PreferenceUtil;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Drawer menu taps arrive in onNavigationItemSelected, and the drawer header tap arrives in
 * onClick(View); HelperInterface is what requires getHelper.
 */
public class HomeActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, HelperInterface, View.OnClickListener {

    private FloatingActionButton fab;
    private NavigationView navigationView;
    /**
     * Most of these text views live inside navigation header index 0 rather than the activity
     * layout; txtSiteNameMain is the exception, and updateUserView fills them all.
     */
    private TextView txtDeviceMode, txtUserEmail, txtLicenseType, txtSiteNameHead, txtSiteAddressHead, txtSiteNameMain;
    /**
     * Main-screen tiles whose visibility updateUserView switches per device mode.
     */
    private LinearLayout layoutOMS, layoutMenu, layoutTable, layoutNavHead, layoutQSR, layoutInventory, layoutPerformance;
    private ImageView imgLogo;

    /**
     * Index into R.array.device_mode_array, in the order 0 admin, 1 table, 2 pos, 3 qsr; the
     * single-choice listener writes it and the Done button reads it, so this order must match the
     * array.
     */
    private int dm_position = 0;
    private static final String TAG = "sushant";

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so broadcasts are handled only while the
        // screen is visible; senders must use this exact action string.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,
                new IntentFilter("com.pridarix.enterprise.HomeActivity"));
    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Non-null here because setSupportActionBar was called on the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // Aligns the drawer icon with the drawer's current open or closed state, for example after
        // recreation.
        toggle.syncState();

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the conversation screen; updateUserView shows this button only in admin
                // mode.
                startActivity(new Intent(HomeActivity.this, ConversationActivity.class));
            }
        });

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // to get navigation header view items
        txtLicenseType = navigationView.getHeaderView(0).findViewById(R.id.txt_license_type);
        txtDeviceMode = navigationView.getHeaderView(0).findViewById(R.id.txt_device_mode);
        txtUserEmail = navigationView.getHeaderView(0).findViewById(R.id.txt_user_email);
        txtSiteNameHead = navigationView.getHeaderView(0).findViewById(R.id.txt_site_name);
        txtSiteAddressHead = navigationView.getHeaderView(0).findViewById(R.id.txt_site_address);
        imgLogo = navigationView.getHeaderView(0).findViewById(R.id.img_logo);
        layoutNavHead = navigationView.getHeaderView(0).findViewById(R.id.layout_nav_head);
        // Header taps go to onClick, which opens the profile only in admin mode.
        layoutNavHead.setOnClickListener(this);

        txtSiteNameMain = findViewById(R.id.txt_outlet_name);

        layoutOMS = findViewById(R.id.layout_order_management);
        layoutQSR = findViewById(R.id.layout_qsr);
        layoutTable = findViewById(R.id.layout_table);
        layoutMenu = findViewById(R.id.layout_menu);
        layoutInventory = findViewById(R.id.layout_inventory_management);
        layoutPerformance = findViewById(R.id.layout_performance_management);

        // Organization admins subscribe to one topic per site in their list; for example, site ids
        // 12 and 40 give "12_site" and "40_site".
        User user = getHelper().getUser(this);
        if (user != null && user.getRole() != null && user.getRole().getName().equals("Organization Admin")) {
            for (Site site : getHelper().getUser(this).getSites()) {
                FirebaseMessaging.getInstance().subscribeToTopic(site.getId() + "_site");
            }
        } else {
            // Every other case, including a null user, subscribes only to the currently selected
            // site's topic.
            FirebaseMessaging.getInstance().subscribeToTopic(getHelper().getSite(this).getId() + "_site");
        }
        if (user != null && user.getOrganization() != null) {
            // Adds an organization-wide topic with the "_assist" suffix, independent of the site
            // topics.
            FirebaseMessaging.getInstance().subscribeToTopic(user.getOrganization().getId() + "_assist");
        }
    }

    /**
     * Parses the "message" extra as JSON into a Message; "promotional" shows an alert,
     * "order_status" refreshes the screen, and any other action is ignored.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Message message = new Gson().fromJson(intent.getStringExtra("message"), Message.class);
            if (message.getAction().equals("promotional"))
                ActivityHelper.showPromotionAlert(message, HomeActivity.this);
            else if (message.getAction().equals("order_status")) {
                // Re-running onResume reaches updateUserView, which redraws the header and calls
                // invalidateOptionsMenu, so the notification badge is refreshed too.
                HomeActivity.this.onResume();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen so that site, license or mode changes made elsewhere
        // show up.
        updateUserView();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back closes an open drawer first; otherwise the activity finishes directly.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        // A mode that matches none of the four values leaves the menu XML's default visibility; in
        // "table" or "qsr" only the settings item shows.
        String deviceMode = PreferenceUtil.getDeviceMode(this);
        if (deviceMode.equals("admin") || deviceMode.equals("pos")) {
            menu.findItem(R.id.action_refresh).setVisible(true);
            menu.findItem(R.id.action_settings).setVisible(true);
            menu.findItem(R.id.action_notifications).setVisible(true);
        } else if (deviceMode.equals("table") || deviceMode.equals("qsr")) {
            menu.findItem(R.id.action_refresh).setVisible(false);
            menu.findItem(R.id.action_settings).setVisible(true);
            menu.findItem(R.id.action_notifications).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final MenuItem alertMenuItem = menu.findItem(R.id.action_notifications);
        // The stored count is cut to an int; for example, 3 puts "3" in a badge layout, while 0 or
        // less restores the plain icon.
        long notificationCount = PreferenceUtil.getNotifications(this).intValue();
        if (notificationCount > 0) {
            // With a custom action view the view takes the taps instead of the menu item, so the
            // badge needs its own click listener to open notifications.
            alertMenuItem.setActionView(R.layout.layout_badge);
            alertMenuItem.expandActionView();
            View v = alertMenuItem.getActionView();
            TextView badge = v.findViewById(R.id.txt_badge);
            badge.setText(String.valueOf(notificationCount));
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(HomeActivity.this, NotificationActivity.class));
                }
            });
        } else {
            // Clearing the action view brings back the plain icon, whose taps reach
            // onOptionsItemSelected again.
            alertMenuItem.setActionView(null);
            alertMenuItem.expandActionView();
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            // Option 0 opens settings only after the password check succeeds.
            passwordDialog(0);
        } else if (id == R.id.action_refresh) {

        } else if (id == R.id.action_notifications) {
            startActivity(new Intent(this, NotificationActivity.class));
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // Only the drawer header is registered with this listener.
        if (view.getId() == R.id.layout_nav_head) {
            if (PreferenceUtil.getDeviceMode(this).equals("admin"))
                showProfile();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each branch maps one drawer entry to an action; entries hidden by updateUserView never
        // reach here.
        if (id == R.id.nav_restaurants) {
            showOutlets();
        } else if (id == R.id.nav_order_management) {
            showOrders(null);
        } else if (id == R.id.nav_inventory) {
            showInventory(null);
        } else if (id == R.id.nav_performance) {
            showPerformance(null);
        } else if (id == R.id.nav_sign_out) {
            signOut();
        } else if (id == R.id.nav_settings) {
            passwordDialog(0);
        } else if (id == R.id.nav_help) {
            showHelp();
        } else if (id == R.id.nav_share) {
            shareApplication();
        } else if (id == R.id.nav_configuration) {
            showConfiguration(null);
        } else if (id == R.id.nav_rate_us) {
            rateUs();
        } else if (id == R.id.nav_device_mode) {
            // Option 1 opens the device-mode picker after the password check.
            passwordDialog(1);
        }

        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        // The drawer is closed whatever was tapped, and returning true shows the item as selected.
        return true;
    }

    /**
     * Preselects the stored mode; for example, stored "pos" gives index 2. If the stored mode
     * matches none of the four, the last dm_position is kept.
     */
    private void showDeviceModes() {
        String deviceMode = PreferenceUtil.getDeviceMode(this);
        if (deviceMode.equals("admin")) {
            dm_position = 0;
        } else if (deviceMode.equals("table")) {
            dm_position = 1;
        } else if (deviceMode.equals("pos")) {
            dm_position = 2;
        } else if (deviceMode.equals("qsr")) {
            dm_position = 3;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
        builder.setSingleChoiceItems(getResources().getStringArray(R.array.device_mode_array), dm_position, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only records the choice; nothing is saved until Done, and Cancel leaves the
                // stored mode unchanged because the index is recomputed on the next open.
                dm_position = which;
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        builder.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Example: choosing row 3 and pressing Done stores "qsr".
                switch (dm_position) {
                    case 0:
                        PreferenceUtil.setDeviceMode(HomeActivity.this, "admin");
                        break;
                    case 1:
                        PreferenceUtil.setDeviceMode(HomeActivity.this, "table");
                        break;
                    case 2:
                        PreferenceUtil.setDeviceMode(HomeActivity.this, "pos");
                        break;
                    case 3:
                        PreferenceUtil.setDeviceMode(HomeActivity.this, "qsr");
                        break;
                }
                // Applies the new mode's visibility at once instead of waiting for the next
                // resume.
                updateUserView();
            }
        });
        builder.setTitle(getResources().getString(R.string.change_device_mode));
        builder.show();
    }

    /**
     * Dialog listing the user's sites; the adapter starts empty with emptyView attached, and the
     * sites are loaded through swap.
     */
    private void showOutlets() {
        final AppCompatDialog dialog = new AppCompatDialog(this, R.style.AppDialogThemeAccent);
        dialog.setTitle(R.string.select_restaurant);
        dialog.setContentView(R.layout.dialog_select_outlet);

        TextView emptyView = dialog.findViewById(R.id.txt_empty);
        RecyclerView recyclerView = dialog.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        final SelectOutletAdapter selectOutletAdapter = new SelectOutletAdapter(this, new ArrayList<Site>(), emptyView);

        recyclerView.setAdapter(selectOutletAdapter);
        selectOutletAdapter.swap(getHelper().getUser(this).getSites());

        Button btnSelect = dialog.findViewById(R.id.btn_select);
        btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Site site = selectOutletAdapter.getSelectedOutlet();
                // A selection without a site or without an id shows a toast and keeps the dialog
                // open.
                if (site != null && site.getId() != null) {

                    // Storing the site in the helper makes it current for later screens and for
                    // updateUserView.
                    getHelper().setSite(site, HomeActivity.this);
                    updateUserView();
                    dialog.dismiss();
                } else
                    Toast.makeText(HomeActivity.this, R.string.select_restaurant, Toast.LENGTH_SHORT).show();
            }
        });

        Button btnCancel = dialog.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Does nothing unless the app is marked logged in; fields that are null leave the previous
     * text on screen.
     */
    public void updateUserView() {
        if (getHelper().getAppDetails().isLogin(this)) {
            User user = getHelper().getUser(this);
            if (user != null) {
                if (user.getEmail() != null)
                    txtUserEmail.setText(user.getEmail());
                if (user.getLicense() != null && user.getLicense().getStatus() != null) {
                    // Only the exact statuses "expired user" and "active user" change the label;
                    // any other status keeps the prior text.
                    if (user.getLicense().getStatus().equals("expired user"))
                        txtLicenseType.setText(R.string.pridarix_basic);
                    if (user.getLicense().getStatus().equals("active user"))
                        txtLicenseType.setText(R.string.pridarix_prime);
                }
            }

            Site site = getHelper().getSite(this);
            if (site != null) {
                if (site.getName() != null) {
                    txtSiteNameHead.setText(site.getName());
                    // The main screen shows the welcome string followed by the site name.
                    txtSiteNameMain.setText(getResources().getString(R.string.welcome_to) + " " + site.getName());
                }
                if (site.getCity() != null)
                    txtSiteAddressHead.setText("(" + site.getCity() + ")");
                if (site.getLogo() != null && site.getLogo().trim().length() > 0) {
                    String img = "http://" + getHelper().getAppDetails().getImageIp(this) + "/appimages" + site.getLogo();
                    // Scales the image to 200 by 200 and shows the launcher icon while it loads.
                    Picasso.with(this).load(img).resize(200, 200)
                            .placeholder(R.drawable.ic_launcher_round).into(imgLogo);
                }
            }

            String deviceMode = PreferenceUtil.getDeviceMode(this);
            Menu menu = navigationView.getMenu();

            // Admin shows every drawer entry and tile plus the FAB.
            if (deviceMode.equals("admin")) {
                menu.findItem(R.id.nav_order_management).setVisible(true);
                menu.findItem(R.id.nav_configuration).setVisible(true);
                menu.findItem(R.id.nav_inventory).setVisible(true);
                menu.findItem(R.id.nav_performance).setVisible(true);
                menu.findItem(R.id.nav_sign_out).setVisible(true);
                txtDeviceMode.setText(R.string.mode_admin);
                layoutOMS.setVisibility(View.VISIBLE);
                layoutQSR.setVisibility(View.VISIBLE);
                layoutMenu.setVisibility(View.VISIBLE);
                layoutTable.setVisibility(View.VISIBLE);
                layoutPerformance.setVisibility(View.VISIBLE);
                layoutInventory.setVisibility(View.VISIBLE);
                fab.setVisibility(View.VISIBLE);
            } else if (deviceMode.equals("pos")) {
                menu.findItem(R.id.nav_order_management).setVisible(true);
                menu.findItem(R.id.nav_configuration).setVisible(false);
                menu.findItem(R.id.nav_inventory).setVisible(true);
                menu.findItem(R.id.nav_performance).setVisible(true);
                menu.findItem(R.id.nav_sign_out).setVisible(false);
                txtDeviceMode.setText(R.string.mode_pos);
                layoutOMS.setVisibility(View.VISIBLE);
                layoutQSR.setVisibility(View.VISIBLE);
                layoutMenu.setVisibility(View.GONE);
                layoutTable.setVisibility(View.GONE);
                layoutPerformance.setVisibility(View.VISIBLE);
                layoutInventory.setVisibility(View.VISIBLE);
                // INVISIBLE still keeps the FAB's space in the layout, unlike GONE.
                fab.setVisibility(View.INVISIBLE);
            } else if (deviceMode.equals("table")) {
                menu.findItem(R.id.nav_order_management).setVisible(false);
                menu.findItem(R.id.nav_configuration).setVisible(false);
                menu.findItem(R.id.nav_inventory).setVisible(false);
                menu.findItem(R.id.nav_performance).setVisible(false);
                menu.findItem(R.id.nav_sign_out).setVisible(false);
                txtDeviceMode.setText(R.string.mode_table);
                layoutOMS.setVisibility(View.GONE);
                layoutQSR.setVisibility(View.GONE);
                layoutMenu.setVisibility(View.GONE);
                layoutTable.setVisibility(View.VISIBLE);
                layoutPerformance.setVisibility(View.GONE);
                layoutInventory.setVisibility(View.GONE);
                fab.setVisibility(View.INVISIBLE);
            } else if (deviceMode.equals("qsr")) {
                menu.findItem(R.id.nav_order_management).setVisible(false);
                menu.findItem(R.id.nav_configuration).setVisible(false);
                menu.findItem(R.id.nav_inventory).setVisible(false);
                menu.findItem(R.id.nav_performance).setVisible(false);
                menu.findItem(R.id.nav_sign_out).setVisible(false);
                txtDeviceMode.setText(R.string.mode_qsr);
                layoutOMS.setVisibility(View.GONE);
                layoutQSR.setVisibility(View.VISIBLE);
                layoutMenu.setVisibility(View.GONE);
                layoutTable.setVisibility(View.GONE);
                layoutPerformance.setVisibility(View.GONE);
                layoutInventory.setVisibility(View.GONE);
                fab.setVisibility(View.INVISIBLE);
            }
            // Forces the options menu to be rebuilt, so the action-bar items match the mode and
            // the badge count is reread.
            invalidateOptionsMenu();
        }
    }

    private void showProfile() {
        startActivity(new Intent(this, ProfileActivity.class));
    }

    /**
     * The View parameter is unused, so drawer calls pass null; the same holds for the other show
     * methods below.
     */
    public void showInventory(View view) {
        if (checkLicense())
            startActivity(new Intent(this, InventoryActivity.class));
    }

    public void showPerformance(View view) {
        if (checkLicense())
            startActivity(new Intent(this, PerformanceActivity.class));
    }

    public void showMenu(View view) {
        // Clears the helper's current order so the menu screen opens without a previous order.
        getHelper().setOrder(null);
        startActivity(new Intent(this, DigitalMenuActivity.class));
    }

    public void showConfiguration(View view) {
        if (checkLicense())
            startActivity(new Intent(this, ConfigurationActivity.class));
    }

    /**
     * Clears any current order before starting a new ticket, and only when the license check
     * passes.
     */
    public void startTicket(View view) {
        if (checkLicense()) {
            getHelper().setOrder(null);
            startActivity(new Intent(this, StartTicketActivity.class));
        }
    }

    private void showHelp() {
        startActivity(new Intent(this, HelpActivity.class));
    }

    public void showOrders(View view) {
        if (checkLicense())
            startActivity(new Intent(this, OrdersActivity.class));
    }

    /**
     * Returns false only for the exact status "expired user", and then opens the profile as a side
     * effect; a null user or a missing license passes.
     */
    private boolean checkLicense() {
        User user = getHelper().getUser(this);
        if (user != null) {
            if (user.getLicense() != null && user.getLicense().getStatus() != null) {
                if (user.getLicense().getStatus().equals("expired user")) {
                    showProfile();
                    return false;
                }
            }
        }
        return true;
    }

    private void rateUs() {
        // The market scheme opens the store's page for this app's package.
        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(goMarket);
    }

    private void signOut() {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.disconnect_current_user))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(getResources().getString(R.string.do_you_want_to_disconnect))
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing the login and fingerprint flags means updateUserView and later
                        // launches no longer treat the user as logged in.
                        getHelper().getAppDetails().setLogin(false, HomeActivity.this);
                        getHelper().getAppDetails().setFingerPrint(false, HomeActivity.this);
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.user_disconnected), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
                        startActivity(intent);
                        // Finishing this screen keeps Back on the login screen from returning
                        // here.
                        finish();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), null).show();
    }

    /**
     * Option 0 opens settings and option 1 opens the mode picker; any other value does nothing
     * even after a correct password.
     */
    public void passwordDialog(final int option) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_password, null);
        builder.setView(view);
        final EditText edtPassword = view.findViewById(R.id.edt_password);

        builder.setTitle(getResources().getString(R.string.user_validation));
        builder.setMessage(getResources().getString(R.string.enter_your_password));
        builder.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The trimmed input must equal the stored password exactly; on a mismatch a toast
                // appears and the dialog closes, so the user has to start again.
                if (!edtPassword.getText().toString().trim().equals(getHelper().getUser(HomeActivity.this).getPassword())) {
                    Toast.makeText(HomeActivity.this, getResources().getString(R.string.enter_valid_password), Toast.LENGTH_SHORT).show();
                } else {
                    if (option == 0)
                        startActivity(new Intent(HomeActivity.this, SettingsActivity.class));
                    else if (option == 1)
                        showDeviceModes();
                }
            }
        });
        // The empty listener only lets the button dismiss the dialog.
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void shareApplication() {
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareBody = "";
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
            // The body is the recommendation text followed by the store link and two newlines.
            shareBody = getResources().getString(R.string.recommend_app) +
                    "https://play.google.com/store/apps/details?id=" + getPackageName() + "\n\n";
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            // A chooser lets the user pick any app that accepts plain text.
            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.choose_one)));
        } catch (Exception e) {
            // Failures are printed and swallowed, so the screen stays as it was.
            e.printStackTrace();
        }
    }

    @Override
    public ApplicationHelper getHelper() {
        // Returns the single shared instance, so user, site and order changes made here are seen
        // by other screens.
        return ApplicationHelper.getInstance();
    }
}
