/*
 * Hosts the sign-up flow in a single frame. It decodes the optional JSON "user" extra and opens
 * the verification fragment when that user's status is "not verified", and the sign-up form
 * otherwise. Both Back and Up go through onBack, which pops fragments while more than one is
 * stacked and finishes the activity once only the first remains.
 */
package com.pridarix.enterprise;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.HelperInterface;
import com.pridarix.common.models.User;
import com.pridarix.enterprise.fragments.signin.SignUpFragment;
import com.pridarix.enterprise.fragments.signin.VerifySignUpFragment;
import com.google.gson.Gson;

public class SignUpActivity extends AppCompatActivity implements HelperInterface {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String userJson = getIntent().getStringExtra("user");
        Gson gson = new Gson();
        // A missing extra yields a null user, which leads to the sign-up form.
        User user = gson.fromJson(userJson, User.class);

        if(user != null && user.getStatus() != null && user.getStatus().equals("not verified")) {
            addVerifySignUpFragment(user);
        }
        else{
            addSignUpHome();
        }

    }

    private void addSignUpHome(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.frame_sign_up, SignUpFragment.newInstance(), "fragment_sign _up");
        // The first fragment is itself put on the back stack, so the count starts at 1, and onBack
        // treats that as the bottom instead of popping to an empty frame.
        transaction.addToBackStack("fragment_sign _up");
        transaction.commit();

    }

    private void addVerifySignUpFragment(User user){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.frame_sign_up, VerifySignUpFragment.newInstance(user), "fragment_verify_sign_up" );
        transaction.addToBackStack("fragment_verify_sign_up");
        // commitAllowingStateLoss does not throw if the activity state has already been saved; the
        // sign-up path uses plain commit.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBack();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    public void onBack(){
        // With two entries, for example form then verify, Back pops to the form; with one entry,
        // it closes the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        }
        else {
            finish();
        }
    }
}
