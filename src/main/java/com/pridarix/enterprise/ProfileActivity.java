package com.pridarix.enterprise;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pridarix.enterprise.fragments.profile.EditProfileFragment;
import com.pridarix.enterprise.fragments.profile.ProfileFragment;

/**
 * Restaurant profile host: the profile of the current site (tag "fragment_profile") and, on edit,
 * EditProfileFragment on top of it, which calls updateView() and onBack() when saved.
 */
public class ProfileActivity extends BackStackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.frame_profile, ProfileFragment.newInstance(), "fragment_profile");
            // As in SignUpActivity, the first fragment is on the back stack too; onBack pops only
            // while more than one entry exists.
            transaction.addToBackStack("fragment_profile");
            transaction.commit();
        }
    }

    @Override
    protected int getRootEntries() {
        return 1;
    }

    /**
     * Opens the edit form over the profile.
     */
    public void showEditProfile() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.frame_profile, EditProfileFragment.newInstance(), "fragment_edit_profile");
        transaction.addToBackStack("fragment_edit_profile");
        transaction.commit();
    }
}
