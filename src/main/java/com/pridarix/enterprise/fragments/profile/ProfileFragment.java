/*
 * Fills the profile screen from the current site held by ApplicationHelper. onCreateView finds the
 * views and calls bindSite, which writes the labelled text fields, the formatted opening hours and
 * the logo. updateView first replaces the stored site with the matching entry from the user's site
 * list, then rebinds only if the view still exists. The edit button leads to
 * ProfileActivity.showEditProfile only when that activity is the host.
 */
package com.pridarix.enterprise.fragments.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.HelperInterface;
import com.pridarix.common.models.Site;
import com.pridarix.common.models.User;
import com.pridarix.enterprise.ProfileActivity;
import com.pridarix.enterprise.R;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shows the current site: logo, name, address, city, phone, email, currency, opening hours, and
 * the user's plan. Edit opens EditProfileFragment, which calls updateView() after saving.
 */
public class ProfileFragment extends Fragment implements HelperInterface, View.OnClickListener {

    /**
     * Assigned only in onCreateView; bindSite relies on them, which is why updateView checks
     * getView first.
     */
    private ImageView imgLogo;
    private TextView txtName, txtAddress, txtCity, txtPhone, txtEmail, txtCurrency, txtTime;
    private Button btnEdit;

    public static Fragment newInstance() {
        return new ProfileFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        imgLogo = view.findViewById(R.id.img_profile_logo);
        txtName = view.findViewById(R.id.txt_profile_name);
        txtAddress = view.findViewById(R.id.txt_profile_address);
        txtCity = view.findViewById(R.id.txt_profile_city);
        txtPhone = view.findViewById(R.id.txt_profile_phone);
        txtEmail = view.findViewById(R.id.txt_profile_email);
        txtCurrency = view.findViewById(R.id.txt_profile_currency);
        txtTime = view.findViewById(R.id.txt_profile_time);
        btnEdit = view.findViewById(R.id.btn_edit_profile);
        btnEdit.setOnClickListener(this);

        // Bound each time the view is created, so the screen always shows the site as currently
        // stored.
        bindSite();
        return view;
    }

    /**
     * Called after the profile is saved and the user signed in again: the current site is taken
     * afresh from the user's sites, stored, and shown.
     */
    public void updateView() {
        User user = getHelper().getUser(getActivity());
        Site site = getHelper().getSite(getActivity());
        if (user != null && user.getSites() != null && site != null) {
            for (Site userSite : user.getSites()) {
                // Ids are compared as strings; the first match replaces the stored site, and no
                // match leaves it unchanged.
                if (String.valueOf(userSite.getId()).equals(String.valueOf(site.getId()))) {
                    getHelper().setSite(userSite, getActivity());
                    break;
                }
            }
        }
        // The stored site is refreshed even when the view is gone; only the rebinding needs the
        // views.
        if (getView() != null) {
            bindSite();
        }
    }

    private void bindSite() {
        Site site = getHelper().getSite(getActivity());
        // With no site stored, the views keep their layout defaults.
        if (site == null) {
            return;
        }
        txtName.setText(site.getName() != null ? site.getName() : "");
        txtAddress.setText(label(R.string.profile_address, site.getAddress()));
        txtCity.setText(label(R.string.profile_city, site.getCity()));
        txtPhone.setText(label(R.string.profile_phone, site.getPhone()));
        txtEmail.setText(label(R.string.profile_email, site.getEmail()));
        txtCurrency.setText(label(R.string.profile_currency, site.getCurrency()));
        txtTime.setText(getResources().getString(R.string.profile_open_close, formatTime(site.getOpenTime()),
                formatTime(site.getCloseTime())));
        if (site.getLogo() != null) {
            // The logo value is appended straight after /appimages, on the host taken from the app
            // details' image address.
            String url = "http://" + getHelper().getAppDetails().getImageIp(getActivity()) + "/appimages" + site.getLogo();
            // The launcher icon is shown while the logo loads.
            Picasso.with(getActivity()).load(url).placeholder(R.drawable.ic_launcher_round).into(imgLogo);
        } else {
            imgLogo.setImageResource(R.drawable.ic_launcher_round);
        }
    }

    private String label(int labelId, String value) {
        // A null value gives the label text followed by a space and "-".
        return getResources().getString(labelId) + " " + (value != null ? value : "-");
    }

    /**
     * Times are stored as "H:m:00" (EditProfileFragment's pickers); shown as HH:mm.
     */
    private String formatTime(String time) {
        // A null or blank time is shown as "-".
        if (time == null || time.trim().length() == 0) {
            return "-";
        }
        try {
            // For example, "9:5:00" parses with H:m:s and is shown as "09:05", while text that
            // fails to parse is returned unchanged.
            return new SimpleDateFormat("HH:mm", Locale.getDefault())
                    .format(new SimpleDateFormat("H:m:s", Locale.getDefault()).parse(time));
        } catch (ParseException e) {
            return time;
        }
    }

    @Override
    public void onClick(View v) {
        // The instanceof check leaves the button doing nothing under any other host activity.
        if (v.getId() == R.id.btn_edit_profile && getActivity() instanceof ProfileActivity) {
            ((ProfileActivity) getActivity()).showEditProfile();
        }
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }
}
