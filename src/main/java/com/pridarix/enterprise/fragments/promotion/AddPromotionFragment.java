/*
 * Lets the user create or edit one promotion for the current site and upload it with an optional
 * image. newInstance passes the promotion as JSON, onCreate decodes it into the promotion field,
 * and onCreateView fills the form and preview from it. The gallery and camera buttons start other
 * activities, and onActivityResult keeps a resized copy of the result in lastCaptured. Save checks
 * the name, copies the form and site ids into the promotion and runs SavePromotionTask, which
 * posts it as a multipart request. On a "success" reply inside AddPromotionActivity, the promotion
 * list is reloaded and the screen goes back.
 */
package com.pridarix.enterprise.fragments.promotion;

import android.app.Activity;
import android.app.Dialog;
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
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.HelperInterface;
import com.pridarix.common.models.Common;
import com.pridarix.common.models.Promotion;
import com.pridarix.common.utils.ApplicationUtil;
import com.pridarix.common.utils.HttpInvokerMultipart;
import com.pridarix.common.utils.NetworkUtil;
import com.pridarix.enterprise.AddPromotionActivity;
import com.pridarix.enterprise.R;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;

public class AddPromotionFragment extends Fragment implements View.OnClickListener,
        HelperInterface {

    /**
     * Null for a new promotion until the first valid save creates one; when editing, it is the
     * decoded argument, so fields the form never touches keep their loaded values in the request.
     */
    private Promotion promotion;

    private EditText edtName;
    private EditText edtDescription;

    private TextInputLayout inputDescription;
    private TextInputLayout inputName;

    private Button btnSave;
    private Button btnGallery;
    private Button btnCamera;

    private ImageView imgPromotion;

    /**
     * Image file to upload: the resized copy of a picked or captured picture, sent only if it
     * still exists at save time.
     */
    private File lastCaptured;

    /**
     * The file the camera writes into; its resized copy becomes lastCaptured only on RESULT_OK, so
     * a cancelled capture keeps the earlier picture.
     */
    private File cameraFile;

    private SavePromotionTask savePromotionTask;

    /**
     * These two codes tell gallery and camera results apart in onActivityResult; any other code or
     * a non-OK result shows the failure message.
     */
    private int REQUEST_LOAD_FILE = 110;
    private int REQUEST_CAPTURE_IMAGE = 111;

    public AddPromotionFragment() {

    }

    /**
     * A null promotion is stored as an empty string, which onCreate's trim-length check treats as
     * a new promotion and leaves the field null.
     */
    public static Fragment newInstance(Promotion promotion) {
        AddPromotionFragment fragment = new AddPromotionFragment();
        Bundle args = new Bundle();
        if (promotion != null) {
            args.putString("promotion", new Gson().toJson(promotion));
        } else {
            args.putString("promotion", "");
        }

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Expects arguments set by newInstance; a blank or whitespace-only string skips decoding.
        final String strPromotion = getArguments().getString("promotion");
        if (strPromotion != null && strPromotion.trim().length() > 0) {
            promotion = new Gson().fromJson(strPromotion, Promotion.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_promotion, container, false);

        edtName = (EditText) view.findViewById(R.id.edt_name);
        edtDescription = (EditText) view.findViewById(R.id.edt_description);
        inputName = (TextInputLayout) view.findViewById(R.id.input_name);
        inputDescription = (TextInputLayout) view.findViewById(R.id.input_description);
        btnSave = (Button) view.findViewById(R.id.btn_save);
        btnGallery = (Button) view.findViewById(R.id.btn_gallery);
        btnCamera = (Button) view.findViewById(R.id.btn_camera);

        btnSave.setOnClickListener(this);
        btnGallery.setOnClickListener(this);
        btnCamera.setOnClickListener(this);

        imgPromotion = (ImageView) view.findViewById(R.id.img_promotion);
        if (promotion != null) {
            if (promotion.getBackgroundImage() != null) {
                String url = "http://" + getHelper().getAppDetails().getImageIp(getActivity()) + "/appimages" + promotion.getBackgroundImage();
                Picasso.with(getActivity()).load(url).placeholder(R.drawable.ic_launcher_round).into(imgPromotion);
            }

            if (promotion.getName() != null) {
                edtName.setText(promotion.getName());
            }

            if (promotion.getDescription() != null) {
                edtDescription.setText(promotion.getDescription());
            }
        }

        return view;
    }

    private void savePromotion() {
        // Both errors are cleared first, but only the name is validated; an empty description is
        // accepted and sent as an empty string.
        inputDescription.setError(null);
        inputName.setError(null);

        final String name = edtName.getText().toString();
        final String description = edtDescription.getText().toString();

        if (!TextUtils.isEmpty(name)) {

            if (promotion == null) {
                promotion = new Promotion();
            }


            promotion.setName(name);
            // The org and site ids come from the helper's current site on every save, overwriting
            // any loaded values, and the sequence is always reset to 1.
            promotion.setOrgId(getHelper().getSite(getActivity()).getOrgId());
            promotion.setSiteId(getHelper().getSite(getActivity()).getId());
            promotion.setDescription(description);
            promotion.setSequence(1);

            // Without a connection no task is created, so the promotion object keeps the new field
            // values but nothing is sent.
            if (NetworkUtil.checkNetworkConnection(getActivity())) {

                // A new task is made on each save; the field holds only the latest one, which
                // onDestroy cancels.
                savePromotionTask = new SavePromotionTask();
                savePromotionTask.execute();
            } else {
                ApplicationUtil.showMessageNoConnection(btnSave, getActivity());
            }
        } else {
            edtName.requestFocus();
            ApplicationUtil.showMessage(btnSave, getActivity().getResources().getString(R.string.enter_promotion_name));
        }
    }

    /**
     * The camera starts only if an app can handle the capture intent and createImageFile returns a
     * file; that file is handed over as a FileProvider URI so the camera app can write into it. An
     * IOException is printed and nothing starts.
     */
    private void showCamera() {
        try {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (cameraIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                cameraFile = ApplicationUtil.createImageFile(getActivity());
                if (cameraFile != null) {
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(),
                            "com.ewineidine.android.fileprovider", cameraFile));
                    startActivityForResult(cameraIntent, REQUEST_CAPTURE_IMAGE);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void showGallery() {
        Intent i = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, REQUEST_LOAD_FILE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The gallery branch needs the returned intent for its URI, while the camera branch does
        // not check data because the picture is written into cameraFile through EXTRA_OUTPUT.
        if (requestCode == REQUEST_LOAD_FILE && resultCode == Activity.RESULT_OK && data != null) {

            Uri selectedImage = data.getData();
            String picturePath = ApplicationUtil.getImagePath(getActivity(), selectedImage);

            // No cursor or no path in the DATA column is a failed pick, like a cancel.
            if (picturePath == null) {
                ApplicationUtil.showMessage(btnSave, getActivity().getResources().getString(R.string.capture_image_failed));
                return;
            }
            File pictureFile = new File(picturePath);
            // The resized file returned here replaces any earlier choice, so the last successful
            // pick or capture is the one uploaded.
            lastCaptured = ApplicationUtil.resizeImageFile(pictureFile, 500, 250, imgPromotion);
        } else if (requestCode == REQUEST_CAPTURE_IMAGE && resultCode == Activity.RESULT_OK) {
            lastCaptured = ApplicationUtil.resizeImageFile(cameraFile, 500, 250, imgPromotion);
        } else {
            ApplicationUtil.showMessage(btnSave, getActivity().getResources().getString(R.string.capture_image_failed));
        }
    }

    @Override
    public void onClick(View v) {
        // All three buttons share this listener; the keyboard is hidden before saving so the
        // snackbar-style message is visible.
        switch (v.getId()) {
            case R.id.btn_save:
                ApplicationUtil.hideKeyboard(getActivity());
                savePromotion();
                break;

            case R.id.btn_camera:
                showCamera();
                break;

            case R.id.btn_gallery:
                showGallery();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // cancel(true) may interrupt the upload; the dialog is dismissed here because
        // onPostExecute, which normally closes it, does not run for a cancelled task.
        if (savePromotionTask != null) {
            savePromotionTask.cancel(true);
            savePromotionTask.progress.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }

    /**
     * Uploads the promotion on a background thread behind a progress dialog and yields true only
     * when the server replies exactly "success".
     */
    private class SavePromotionTask extends AsyncTask<Void, Void, Boolean> {

        private Dialog progress;

        @Override
        protected void onPreExecute() {
            progress = ApplicationUtil.getProgress(getActivity());
            progress.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            final Gson gson = new Gson();

            final Common common = new Common();
            common.setApi("addpromotion");
            common.setMethod("POST");
            // The promotion JSON is sent twice: as the request of the common part and again as the
            // "promotion" form field below.
            common.setRequest(gson.toJson(promotion));

            try {

                HttpInvokerMultipart multipart = new HttpInvokerMultipart(common, getActivity());

                multipart.addCommon(common, getActivity());

                // The file part is added only when a resized file exists on disk, so a save
                // without a new picture sends just the form fields.
                if (lastCaptured != null && lastCaptured.exists()) {
                    multipart.addFilePart("file", lastCaptured);
                }

                multipart.addFormField("promotion", gson.toJson(promotion));

                // finish completes the multipart request and returns the reply body; an
                // IOException from any step is printed and the task yields false.
                String response = multipart.finish(getActivity());

                if (response != null && response.equals("success")) {
                    return true;
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The dialog is cancelled before branching so it closes on both success and failure.
            progress.cancel();

            if (success) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.promotion_successfully_added), Toast.LENGTH_SHORT).show();

                // The list fragment must be registered under "fragment_promotion_list" in the same
                // activity's fragment manager; it is told to reload before onBack leaves this
                // screen.
                if (getActivity() instanceof AddPromotionActivity) {
                    ((PromotionListFragment) getActivity().getSupportFragmentManager().findFragmentByTag("fragment_promotion_list")).updatePromotionList();
                    ((AddPromotionActivity) getActivity()).onBack();
                }
            } else {
                ApplicationUtil.showMessage(btnSave, getActivity().getResources().getString(R.string.error_in_adding_promotion));
            }
        }
    }
}
