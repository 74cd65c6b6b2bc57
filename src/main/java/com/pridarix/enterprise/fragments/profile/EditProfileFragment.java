/*
 * Provides the screen that edits the current site's profile. It fills the form from the Site held
 * by ApplicationHelper. The user can set opening and closing times in dialogs and attach a logo or
 * background image from the gallery or the camera. On save, the required fields are checked and
 * the edited Site is sent with UpdateSiteTask. A successful upload starts LoginTask, which reloads
 * the user, refreshes ProfileFragment and goes back. The radio buttons choose which image slot a
 * picked or captured photo fills. The resized files kept in lastCaptured and lastCapturedBack are
 * what the upload later attaches.
 */
package com.pridarix.enterprise.fragments.profile;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.HelperInterface;
import com.pridarix.common.models.Common;
import com.pridarix.common.models.Site;
import com.pridarix.common.models.User;
import com.pridarix.common.utils.ApplicationUtil;
import com.pridarix.common.utils.HttpInvoker;
import com.pridarix.common.utils.HttpInvokerMultipart;
import com.pridarix.common.utils.NetworkUtil;
import com.pridarix.enterprise.ProfileActivity;
import com.pridarix.enterprise.R;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public class EditProfileFragment extends Fragment implements HelperInterface, View.OnClickListener {

    public static Fragment newInstance() {
        return new EditProfileFragment();
    }
    private EditText edtName, edtAddress, edtDesc, edtPhone, edtMail, edtCurrency, edtLanguage;
    private TextInputLayout inputName, inputAddress, inputDesc, inputPhone, inputMail, inputCurrency, inputLanguage;
    private Button btnSave, btnGallery, btnCamera;
    private TextView txtEditOpenTime, txtEditCloseTime;
    private ImageView imgSite, imgBackground;
    private RadioButton rdbLogo, rdbBackground;
    /**
     * Resized logo image from the latest gallery pick or capture; UpdateSiteTask attaches it as
     * the "file" part when it is set and still exists on disk.
     */
    private File lastCaptured;
    /**
     * Resized background image, attached by UpdateSiteTask as the "background" part under the same
     * conditions as the logo.
     */
    private File lastCapturedBack;
    // The file the camera writes into; it becomes lastCaptured/lastCapturedBack only on RESULT_OK
    private File cameraFile;
    /**
     * Request codes that let onActivityResult tell a gallery pick from a camera capture; the two
     * values must stay different.
     */
    private int REQUEST_LOAD_FILE = 110;
    private int REQUEST_CAPTURE_IMAGE = 111;
    private EditText edtCity, edtState;
    // Static so the time picker dialogs can write the chosen time into them
    private static EditText edtOpenTime, edtCloseTime;
    private TextInputLayout inputCity, inputState, inputOpenTime, inputCloseTime;
    /**
     * Both tasks are kept in fields so onDestroy can cancel them and close their progress dialogs.
     */
    private UpdateSiteTask updateSiteTask;
    private LoginTask loginTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_profile, container, false);

        rdbBackground = view.findViewById(R.id.rdb_background);
        rdbLogo = view.findViewById(R.id.rdb_logo);

        edtName = view.findViewById(R.id.edt_site_name);
        edtAddress = view.findViewById(R.id.edt_address);
        edtDesc = view.findViewById(R.id.edt_desc);
        edtPhone = view.findViewById(R.id.edt_phone);
        edtMail = view.findViewById(R.id.edt_email);
        edtCurrency = view.findViewById(R.id.edt_currency);
        edtLanguage = view.findViewById(R.id.edt_language);
        edtCity = view.findViewById(R.id.edt_city);
        edtState = view.findViewById(R.id.edt_state);
        edtOpenTime = view.findViewById(R.id.edt_open_time);
        edtCloseTime = view.findViewById(R.id.edt_close_time);

        inputName = view.findViewById(R.id.input_site_name);
        inputAddress = view.findViewById(R.id.input_address);
        inputDesc = view.findViewById(R.id.input_desc);
        inputPhone = view.findViewById(R.id.input_phone);
        inputMail = view.findViewById(R.id.input_email);
        inputCurrency = view.findViewById(R.id.input_currency);
        inputLanguage = view.findViewById(R.id.input_language);
        inputCity = view.findViewById(R.id.input_city);
        inputState = view.findViewById(R.id.input_state);
        inputOpenTime = view.findViewById(R.id.input_open_time);
        inputCloseTime = view.findViewById(R.id.input_close_time);

        imgSite = view.findViewById(R.id.img_site);
        imgBackground = view.findViewById(R.id.img_background);

        txtEditOpenTime = view.findViewById(R.id.txt_edit_open_time);
        txtEditCloseTime = view.findViewById(R.id.txt_edit_close_time);
        btnGallery = view.findViewById(R.id.btn_gallery);
        btnCamera = view.findViewById(R.id.btn_camera);
        btnSave = view.findViewById(R.id.btn_save);

        txtEditOpenTime.setOnClickListener(this);
        txtEditCloseTime.setOnClickListener(this);
        btnGallery.setOnClickListener(this);
        btnCamera.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        // Each field is set only when the stored value is non-null, so a missing value leaves the
        // field as the layout defines it.
        if (getHelper().getSite(getActivity()) != null) {
            Site site = getHelper().getSite(getActivity());
            if (site.getName() != null) {
                edtName.setText(site.getName());
            }
            if (site.getAddress() != null) {
                edtAddress.setText(site.getAddress());
            }
            if (site.getDesc() != null) {
                edtDesc.setText(site.getDesc());
            }
            if (site.getEmail() != null) {
                edtMail.setText(site.getEmail());
            }
            if (site.getPhone() != null) {
                edtPhone.setText(site.getPhone());
            }
            if (site.getOpenTime() != null) {
                edtOpenTime.setText(site.getOpenTime());
            }
            if (site.getCloseTime() != null) {
                edtCloseTime.setText(site.getCloseTime());
            }
            if (site.getCurrency() != null) {
                edtCurrency.setText(site.getCurrency());
            }
            if (site.getLanguage() != null) {
                edtLanguage.setText(site.getLanguage());
            }
            if (site.getCity() != null) {
                edtCity.setText(site.getCity());
            }
            if (site.getState() != null) {
                edtState.setText(site.getState());
            }
            if (site.getLogo() != null) {
                // The stored logo path is added right after "/appimages" with no separator in
                // between, so the path itself decides where the URL's path breaks; Picasso shows
                // the launcher icon until the image loads.
                String url = "http://" + getHelper().getAppDetails().getImageIp(getActivity()) + "/appimages" + site.getLogo();
                Picasso.with(getActivity()).load(url).placeholder(R.drawable.ic_launcher_round).into(imgSite);
            }
            if (site.getBackgroundImage() != null) {
                String url = "http://" + getHelper().getAppDetails().getImageIp(getActivity()) + "/appimages" + site.getBackgroundImage();
                Picasso.with(getActivity()).load(url).placeholder(R.drawable.ic_launcher_round).into(imgBackground);
            }
        }
        return view;
    }

    @Override
    public void onDestroy() {
        // A cancelled AsyncTask does not run onPostExecute, where the dialog is normally closed,
        // so the dialog is dismissed here by hand.
        if (updateSiteTask != null) {
            updateSiteTask.cancel(true);
            updateSiteTask.progress.dismiss();
        }
        if (loginTask != null) {
            loginTask.cancel(true);
            loginTask.progress.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }

    @Override
    public void onClick(View v) {
        // Gallery and camera open only after checkImage confirms that a logo or background slot is
        // selected. The time dialogs are separate fragments because the picker needs its own
        // lifecycle.
        switch (v.getId()) {
            case R.id.btn_save:
                ApplicationUtil.hideKeyboard(getActivity());
                updateSite();
                break;
            case R.id.txt_edit_open_time:
                DialogFragment dialogFragment = new OpenTimePickerFragment();
                dialogFragment.show(getFragmentManager(),
                        "datePicker");
                break;
            case R.id.txt_edit_close_time:
                DialogFragment dialogFragment1 = new CloseTimePickerFragment();
                dialogFragment1.show(getFragmentManager(),
                        "datePicker1");
                break;
            case R.id.btn_gallery:
                if (checkImage()) {
                    showGallery();
                }
                break;
            case R.id.btn_camera:
                if (checkImage()) {
                    showCamera();
                }
                break;
        }
    }
/**
 * A static nested dialog has no reference to the enclosing fragment, so it writes into the static
 * edtOpenTime. The picker opens at the current time in 24-hour mode.
 */
public static class OpenTimePickerFragment extends DialogFragment
        implements TimePickerDialog.OnTimeSetListener {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        return new TimePickerDialog(getActivity(), this, hour, minute,
                true);
    }
    /**
     * Hour and minute are not zero-padded: picking 9:05 gives "9:5:00", and 14:30 gives
     * "14:30:00".
     */
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        String time = hourOfDay + ":" + minute + ":00";
        edtOpenTime.setText(time);
    }
}
/**
 * Same as OpenTimePickerFragment, but the result goes into the static edtCloseTime.
 */
public static class CloseTimePickerFragment extends DialogFragment
        implements TimePickerDialog.OnTimeSetListener {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        return new TimePickerDialog(getActivity(), this, hour, minute,
                true);
    }
    public void onTimeSet(TimePicker view, int hoursOfDay, int minute) {
        String time = hoursOfDay + ":" + minute + ":00";
        edtCloseTime.setText(time);
    }
}



    /**
     * Returns false and shows a message when neither image slot is selected, which blocks both
     * image sources.
     */
    private boolean checkImage() {
        if (!rdbLogo.isChecked() && !rdbBackground.isChecked()) {
            ApplicationUtil.showMessage(btnSave, getResources().getString(R.string.select_valid_option));
            return false;
        }
        return true;
    }

    /**
     * Clears every field error first, so only the error from this attempt is shown.
     */
    private void updateSite() {
        inputAddress.setError(null);
        inputCity.setError(null);
        inputCloseTime.setError(null);
        inputCurrency.setError(null);
        inputDesc.setError(null);
        inputLanguage.setError(null);
        inputMail.setError(null);
        inputName.setError(null);
        inputOpenTime.setError(null);
        inputState.setError(null);
        inputPhone.setError(null);

        String name = edtName.getText().toString();
        String mail = edtMail.getText().toString();
        String phone = edtPhone.getText().toString();
        String currency = edtCurrency.getText().toString();
        String language = edtLanguage.getText().toString();
        String openTime = edtOpenTime.getText().toString();
        String closeTime = edtCloseTime.getText().toString();
        String desc = edtDesc.getText().toString();
        String address = edtAddress.getText().toString();
        String city = edtCity.getText().toString();
        String state = edtState.getText().toString();

        // Checks the required fields in order: name, email, phone, currency. Only the first empty
        // one gets an error and focus, e.g. empty email and phone flags only email. Language,
        // times, description, address, city and state may be empty.
        if (!TextUtils.isEmpty(name)) {
            if (!TextUtils.isEmpty(mail)) {
                if (!TextUtils.isEmpty(phone)) {
                    if (!TextUtils.isEmpty(currency)) {
                        // The Site returned by the helper is changed in place with setters, and
                        // that same object is handed to the upload task.
                        Site site = getHelper().getSite(getActivity());
                        site.setName(name);
                        site.setEmail(mail);
                        site.setPhone(phone);
                        site.setCurrency(currency);
                        site.setLanguage(language);
                        site.setOpenTime(openTime);
                        site.setCloseTime(closeTime);
                        site.setDesc(desc);
                        site.setAddress(address);
                        site.setCity(city);
                        site.setState(state);
                        // The task starts only when a network connection is reported; otherwise a
                        // no-connection message is shown and nothing is sent.
                        if (NetworkUtil.checkNetworkConnection(getActivity())) {
                            updateSiteTask = new UpdateSiteTask(site);
                            updateSiteTask.execute();
                        } else {
                            ApplicationUtil.showMessageNoConnection(btnSave, getActivity());
                        }
                    } else {
                        inputCurrency.setError(getResources().getString(R.string.enter_valid_currency));
                        edtCurrency.requestFocus();
                    }
                } else {
                    inputPhone.setError(getResources().getString(R.string.enter_valid_phone));
                    edtPhone.requestFocus();
                }
            } else {
                inputMail.setError(getResources().getString(R.string.enter_valid_email));
                edtMail.requestFocus();
            }
        } else {
            inputName.setError(getResources().getString(R.string.enter_valid_restaurant_name));
            edtName.requestFocus();
        }
    }

    /**
     * resolveActivity makes sure some app can handle the capture intent. The camera is handed a
     * content URI for cameraFile through FileProvider as EXTRA_OUTPUT, so it writes the full image
     * into that file. If neither slot is checked, nothing launches. An IOException from creating
     * the file is printed and the camera is not opened.
     */
    private void showCamera() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                if (rdbLogo.isChecked()) {
                    cameraFile = ApplicationUtil.createImageFile(getActivity());
                    if (cameraFile != null) {
                        Uri photoUri = FileProvider.getUriForFile(getActivity(), "com.ewineidine.android.fileprovider", cameraFile);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                        startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
                    }
                } else if (rdbBackground.isChecked()) {
                    cameraFile = ApplicationUtil.createImageFile(getActivity());
                    if (cameraFile != null) {
                        Uri photoUri = FileProvider.getUriForFile(getActivity(), "com.ewineidine.android.fileprovider", cameraFile);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                        startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks for one image from the external media store. onActivityResult resolves the returned URI
     * to a file path.
     */
    private void showGallery() {
        Intent loadIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(loadIntent, REQUEST_LOAD_FILE);
    }

    /**
     * The slot is chosen from the radio buttons as they stand when the result arrives, not when
     * the picker was opened. Each accepted image is resized to 400 by 400, shown in its view, and
     * the returned file is kept for upload. Any other result, including a cancelled pick or
     * capture, shows the failure message.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOAD_FILE && resultCode == Activity.RESULT_OK && data != null) {
            Uri selectedImage = data.getData();
            String imagePath = ApplicationUtil.getImagePath(getActivity(), selectedImage);

            // A URI that cannot be resolved to a file path gives a null path and leaves both
            // stored image files unchanged.
            if (imagePath == null) {
                ApplicationUtil.showMessage(btnSave, getActivity().getResources().getString(R.string.capture_image_failed));
            } else if (rdbLogo.isChecked()) {
                lastCaptured = ApplicationUtil.resizeImageFile(new File(imagePath), 400, 400, imgSite);
            } else if (rdbBackground.isChecked()) {
                lastCapturedBack = ApplicationUtil.resizeImageFile(new File(imagePath), 400, 400, imgBackground);
            }

        } else if (requestCode == REQUEST_CAPTURE_IMAGE && resultCode == Activity.RESULT_OK) {
            if (rdbLogo.isChecked()) {
                lastCaptured = ApplicationUtil.resizeImageFile(cameraFile, 400, 400, imgSite);
            } else if (rdbBackground.isChecked()) {
                lastCapturedBack = ApplicationUtil.resizeImageFile(cameraFile, 400, 400, imgBackground);
            }
        } else {
            ApplicationUtil.showMessage(btnSave, getActivity().getResources().getString(R.string.capture_image_failed));
        }
    }

    /**
     * Sends the edited Site and any chosen images in one multipart request. It shows a progress
     * dialog for its whole run.
     */
    class UpdateSiteTask extends AsyncTask<Void, Void, Boolean> {

        private Dialog progress;
        private Site site;

        public UpdateSiteTask(Site site) {
            this.site = site;
        }

        @Override
        protected void onPreExecute() {
            progress = ApplicationUtil.getProgress(getActivity());
            progress.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Gson gson = new Gson();
            Common common = new Common();
            common.setApi("updatesite");
            common.setMethod("POST");
            // The Site JSON is put into the Common request and also added below as the "site" form
            // field.
            common.setRequest(gson.toJson(site));

            try {
                HttpInvokerMultipart multipart = new HttpInvokerMultipart(common, getActivity());
                multipart.addCommon(common, getActivity());
                // Image parts are added only for slots that hold a file that exists, so a save
                // without new images sends just the form data.
                if (lastCaptured != null && lastCaptured.exists()) {
                    multipart.addFilePart("file", lastCaptured);
                }
                if (lastCapturedBack != null && lastCapturedBack.exists()) {
                    multipart.addFilePart("background", lastCapturedBack);
                }
                multipart.addFormField("site", gson.toJson(site));
                String response = multipart.finish(getActivity());

                // Only a response body exactly equal to "success" counts as success. A null body,
                // any other text or an IOException returns false.
                if (response != null && response.equals("success")) {
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progress.cancel();
            // On success the user is fetched again through LoginTask, which refreshes the profile
            // screen; on failure an error message is shown and the form stays open.
            if (result) {
                Toast.makeText(getActivity(), getResources().getString(R.string.restaurant_profile_updated), Toast.LENGTH_SHORT).show();
                loginTask = new LoginTask();
                loginTask.execute();
            } else {
                ApplicationUtil.showMessage(btnSave, getResources().getString(R.string.error_in_updating_restaurant));
            }
        }
    }

    /**
     * Logs in again with the email and password of the stored user and saves the returned User
     * through the helper.
     */
    class LoginTask extends AsyncTask<Void, Void, Boolean> {

        private Dialog progress;

        @Override
        protected void onPreExecute() {
            progress = ApplicationUtil.getProgress(getActivity());
            progress.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            User user = getHelper().getUser(getActivity());
            User loginRequest = new User();
            loginRequest.setEmail(user.getEmail());
            loginRequest.setPassword(user.getPassword());

            Gson gson = new Gson();
            Common common = new Common();
            common.setApi("login");
            common.setMethod("POST");
            common.setRequest(gson.toJson(loginRequest));

            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                String response = httpInvoker.loadFromNetwork(common, getActivity());
                // The response must be valid JSON whose status is exactly "valid user"; anything
                // else leaves the stored user unchanged and returns false.
                if (response != null && ApplicationUtil.isValidJSON(response)) {
                    user = gson.fromJson(response, User.class);
                    if (user.getStatus() != null && user.getStatus().equals("valid user")) {
                        getHelper().setUser(user, getActivity());
                        return true;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progress.cancel();
            if (result) {
                // The profile view is refreshed and the screen closed only when this fragment sits
                // in ProfileActivity, whose ProfileFragment is found by the tag
                // "fragment_profile".
                if (getActivity() instanceof ProfileActivity) {
                    ProfileFragment fragment = (ProfileFragment) getActivity().getSupportFragmentManager().findFragmentByTag("fragment_profile");
                    fragment.updateView();
                    ((ProfileActivity)getActivity()).onBack();
                }
            } else {
                ApplicationUtil.showMessage(btnSave, getResources().getString(R.string.error_in_updating_restaurant));
            }
        }
    }
}
