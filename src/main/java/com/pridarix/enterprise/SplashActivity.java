/*
 * Decides at launch whether to show a four-page welcome slider or go straight to a splash screen,
 * then routes the user to the home screen or the login screen. On a first visit the slider runs,
 * and Skip, or Next on the last page, switches to the splash path. The splash path runs a
 * background task. When online with a stored login, the task re-sends the saved credentials to the
 * "login" API; otherwise it waits four seconds. Its result, plus the stored login and fingerprint
 * settings, picks the next activity, and this activity finishes whenever it starts one.
 */
package com.pridarix.enterprise;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.HelperInterface;
import com.pridarix.common.models.Common;
import com.pridarix.common.models.User;
import com.pridarix.common.utils.ApplicationUtil;
import com.pridarix.common.utils.HttpInvoker;
import com.pridarix.common.utils.NetworkUtil;
import com.pridarix.common.utils.PreferenceUtil;
import com.google.gson.Gson;

import java.io.IOException;

/***********************************************************************************************************
 * <h>SplashActivity</h>
 *
 * Splash Activity class which binds splash screen for user interaction.
 ***********************************************************************************************************/
public class SplashActivity extends AppCompatActivity implements View.OnClickListener,
        HelperInterface {

    /**
     * The slider fields below stay null when the splash path is taken directly, because only
     * loadWelcomeScreen assigns them.
     */
    private ViewPager viewPager;
    private ViewPagerAdapter viewPagerAdapter;
    private LinearLayout layoutDots;
    private TextView[] txtDots;
    private int[] layouts;
    private Button btnSkip, btnNext;
    private RelativeLayout layoutWelcome;
    private LinearLayout layoutSplash;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The layout flags let content draw behind the status bar; on older versions the call is
        // skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        setContentView(R.layout.activity_splash);

        // initialize widgets
        layoutWelcome = (RelativeLayout) findViewById(R.id.layout_welcome);
        layoutSplash = (LinearLayout) findViewById(R.id.layout_splash);

        // A first visit shows the slider; any later launch goes straight to the splash check.
        if (!PreferenceUtil.isFirstVisit(SplashActivity.this)) {
            loadSplashScreen();
        } else {
            // Show welcome screen to user
            loadWelcomeScreen();
        }
    }

    private void loadWelcomeScreen() {
        layoutWelcome.setVisibility(View.VISIBLE);
        layoutSplash.setVisibility(View.GONE);

        // initialize widgets.
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        layoutDots = (LinearLayout) findViewById(R.id.layout_dots);
        btnSkip = (Button) findViewById(R.id.btn_skip);
        btnNext = (Button) findViewById(R.id.btn_next);

        // layouts of all welcome sliders
        layouts = new int[]{
                R.layout.layout_welcome_slide1,
                R.layout.layout_welcome_slide2,
                R.layout.layout_welcome_slide3,
                R.layout.layout_welcome_slide4};

        // adding bottom dots
        addBottomDots(0);

        // making notification bar transparent
        changeStatusBarColor();

        // The adapter reads layouts, so the array must be filled before this point.
        viewPagerAdapter = new ViewPagerAdapter();
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);

        // View Listeners - click to next page
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSplashScreen();
            }
        });

        // getItem(+1) on page 2 gives 3, which is below 4, so the pager advances. On page 3 it
        // gives 4, which is not below 4, so the splash path starts instead.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checking for last page
                // if last page home screen will be launched
                int current = getItem(+1);
                if (current < layouts.length) {
                    // move to next screen
                    viewPager.setCurrentItem(current);
                } else {
                    loadSplashScreen();
                }
            }
        });
    }

    private void loadSplashScreen() {
        layoutWelcome.setVisibility(View.GONE);
        layoutSplash.setVisibility(View.VISIBLE);

        // Returns false only when the server answers with valid JSON whose status is not "valid
        // user". Every other outcome returns true, which keeps any stored login.
        AsyncTask<Void, Void, Boolean> checkTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // The && short-circuits, so the stored login is checked only when a network
                // connection exists.
                if (NetworkUtil.checkNetworkConnection(SplashActivity.this) &&
                        getHelper().getAppDetails().isLogin(SplashActivity.this)) {
                    // Check user account is valid or not
                    User user = getHelper().getUser(SplashActivity.this);
                    // A fresh User carries only the stored email and password, so the JSON request
                    // body holds just those credentials.
                    User userNew = new User();
                    userNew.setEmail(user.getEmail());
                    userNew.setPassword(user.getPassword());

                    Gson gson = new Gson();
                    Common common = new Common();
                    common.setApi("login");
                    common.setMethod("POST");
                    common.setRequest(gson.toJson(userNew));

                    HttpInvoker httpInvoker = new HttpInvoker();
                    try {
                        String jsonString = httpInvoker.loadFromNetwork(common, SplashActivity.this);
                        if (jsonString != null) {
                            if (ApplicationUtil.isValidJSON(jsonString)) {
                                User newUser = gson.fromJson(jsonString, User.class);
                                if (newUser.getStatus() != null && newUser.getStatus().equals("valid user")) {
                                    // Storing the refreshed user here gives showHome the server's
                                    // current sites and role.
                                    getHelper().setUser(newUser, SplashActivity.this);
                                    return true;
                                }
                                // The server rejected the stored login: sign in again.
                                return false;
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // Offline or logged-out users see the splash for four seconds before
                        // routing.
                        Thread.sleep(4000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Reached after the delay, and also when the response is null, is not valid JSON,
                // or the request throws IOException.
                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                // check the user is loginpage or not
                if (!aBoolean) {
                    showSignIn();
                } else if (getHelper().getAppDetails().isLogin(SplashActivity.this)) {
                    // check the device have finger print sensor or not
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Fingerprint login is considered only on Android 6.0 and later; older
                        // devices go straight home.
                        if (getHelper().getAppDetails().isFingerPrint(getApplicationContext())) {
                            showSignInFingerPrint();
                        } else {
                            showHome();
                        }
                    } else {
                        showHome();
                    }
                } else {
                    showSignIn();
                }
                super.onPostExecute(aBoolean);
            }
        };
        // doInBackground runs off the main thread, and onPostExecute then runs on the main thread
        // to start the next activity.
        checkTask.execute();
    }

    private void showHome() {
        User user = getHelper().getUser(SplashActivity.this);
        // The first site of the stored user becomes the current site, so the user must have at
        // least one site.
        getHelper().setSite(user.getSites().get(0), SplashActivity.this);
        // "Outlet Admin" and "Organization Admin" both open HomeActivity. Any other role shows an
        // error and leaves this activity open.
        if (user.getRole().getName().equals("Outlet Admin")) {
            startActivity(new Intent(SplashActivity.this, HomeActivity.class));
            finish();
        }
        else if (user.getRole().getName().equals("Organization Admin")) {
            startActivity(new Intent(SplashActivity.this, HomeActivity.class));
            finish();
        }
        else {
            ApplicationUtil.showMessage(layoutWelcome, getResources().getString(R.string.invalid_user));
        }
    }

    private void showSignIn() {
        startActivity(new Intent(SplashActivity.this, LoginActivity.class));
        finish();
    }

    private void showSignInFingerPrint() {
        startActivity(new Intent(SplashActivity.this, LoginActivity.class)
                .putExtra("fingerprint", true));
        finish();
    }

    /**
     * Adding few dots at the bottom of the screen for Welcome Screen
     */
    private void addBottomDots(int currentPage) {
        // Called on every page change, it rebuilds all dots and highlights only currentPage, which
        // must be below layouts.length.
        txtDots = new TextView[layouts.length];

        // Old dots are cleared first so repeated calls do not stack extra dots.
        layoutDots.removeAllViews();
        for (int i = 0; i < txtDots.length; i++) {
            txtDots[i] = new TextView(this);
            txtDots[i].setText(Html.fromHtml("&#8226;"));
            txtDots[i].setTextSize(35);
            txtDots[i].setGravity(Gravity.CENTER);
            txtDots[i].setTextColor(getResources().getColor(R.color.dot_inactive));
            layoutDots.addView(txtDots[i]);
        }
        // The length guard avoids indexing an empty array when layouts is empty.
        if (txtDots.length > 0)
            txtDots[currentPage].setTextColor(getResources().getColor(R.color.color_white));
    }

    /**
     * Returns the pager's current index offset by i, without bounds checking. The caller compares
     * the result against layouts.length.
     */
    private int getItem(int i) {
        return viewPager.getCurrentItem() + i;
    }

    /**
     * View pager page change listener for welcome screen.
     */
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // The dots are redrawn for both swipes and Next clicks, since both change the selected
            // page.
            addBottomDots(position);

            // On the last of the four pages, position 3, Next becomes the start label and Skip is
            // hidden. Swiping back restores both.
            if (position == layouts.length - 1) {
                btnNext.setText(getString(R.string.start));
                btnSkip.setVisibility(View.GONE);
            } else {
                btnNext.setText(getString(R.string.next));
                btnSkip.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * to make the Status Bar transparent - API Level 21
     */
    private void changeStatusBarColor() {
        // setStatusBarColor exists only from API 21, so the whole change is guarded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * View pager adapter
     */
    public class ViewPagerAdapter extends PagerAdapter {
        /**
         * The inflater is fetched again on each instantiateItem call, so this field only holds the
         * latest one.
         */
        private LayoutInflater layoutInflater;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Each page inflates the layout at the same index in layouts, with position from 0 to
            // getCount() minus 1.
            View view = layoutInflater.inflate(layouts[position], container, false);
            container.addView(view);

            // The inflated view itself is the page key, which is why isViewFromObject compares by
            // identity.
            return view;
        }

        @Override
        public int getCount() {
            return layouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // The object is the view returned by instantiateItem, so the identity check links a
            // page to its key.
            return view == obj;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            // Removes the view that instantiateItem added, keeping the container in step with the
            // pages the pager keeps.
            container.removeView(view);
        }
    }

    /**
     * Get the ApplicationHelper object for common methods accessing on project
     *
     * @return ApplicationHelper
     */
    @Override
    public ApplicationHelper getHelper() {
        // Each call returns the shared ApplicationHelper instance, so user, site and login state
        // stay the same across screens.
        return ApplicationHelper.getInstance();
    }
}
