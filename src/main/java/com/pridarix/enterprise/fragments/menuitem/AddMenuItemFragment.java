/*
 * Builds a form that creates a new menu item or edits an existing one, then posts it to the server
 * with an optional photo. An existing item arrives as JSON in the fragment arguments and prefills
 * the fields and spinners. Three AsyncTasks load categories, sub-categories and
 * sub-sub-categories. The first two each start the next level from onPostExecute, and the spinner
 * listeners restart the lower levels when a selection changes. A camera or gallery result sets
 * lastCaptured, which the upload task attaches when it exists. The loaded lists are cached in
 * fields and reused on later runs.
 */
package com.pridarix.enterprise.fragments.menuitem;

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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.pridarix.common.constants.ParamConstants;
import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.HelperInterface;
import com.pridarix.common.models.Category;
import com.pridarix.common.models.Common;
import com.pridarix.common.models.MenuItem;
import com.pridarix.common.utils.ApplicationUtil;
import com.pridarix.common.utils.HttpInvoker;
import com.pridarix.common.utils.HttpInvokerMultipart;
import com.pridarix.common.utils.NetworkUtil;
import com.pridarix.enterprise.AddMenuActivity;
import com.pridarix.enterprise.R;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own HelperInterface, which gives the inner tasks the application helper. It is also
 * the click listener for the save, camera and gallery buttons.
 */
public class AddMenuItemFragment extends Fragment implements HelperInterface, View.OnClickListener {
    /**
     * Null for a new item until addMenuItem creates one. For an edit it is the deserialized copy,
     * which addMenuItem changes in place and sends.
     */
    private MenuItem menuItem;
    private EditText edtMenuName, edtDesc, edtMrp, edtOfferPrice, edtDiscount;
    private TextInputLayout inputMenuName, inputDesc, inputMrp, inputOfferPrice, inputDiscount;
    private ImageView imgMenu;
    private Button btnSave, btnCamera, btnGallery;
    /**
     * Lists fetched once by the loading tasks and kept for the fragment's life. categories also
     * holds the select prompt at index 0. The other two hold only server data and get a prompt
     * added each time a spinner adapter is built.
     */
    private List<Category> categories, subCategories, subSubCategories;
    private Spinner spinnerCategory, spinnerSubCategory, spinnerSubSubCategory;
    private Spinner spinnerMenuType, spinnerMenuSubType;
    /**
     * Latest instance of each task, kept so onDestroy can cancel it. Starting a new task replaces
     * the reference.
     */
    private GetCategoryTask getCategoryTask;
    private GetSubCategoryTask getSubCategoryTask;
    private GetSubSubCategoryTask getSubSubCategoryTask;
    private AddMenuItemTask addMenuItemTask;

    /**
     * The image file to upload. It holds the resized output from either the gallery or the camera
     * path and stays null until one of them succeeds.
     */
    private File lastCaptured;
    /**
     * Target file handed to the camera app. It is only read back in onActivityResult for
     * REQUEST_CAPTURE_IMAGE.
     */
    private File cameraFile;
    /**
     * The two request codes only need to differ, so onActivityResult can tell a gallery pick from
     * a camera capture.
     */
    private int REQUEST_LOAD_FILE = 110;
    private int REQUEST_CAPTURE_IMAGE = 111;

    /**
     * A null item is stored as an empty string under "menuItem", which onCreate treats as a new
     * item. Otherwise the item is serialized to JSON so it fits in the argument bundle.
     */
    public static Fragment newInstance(MenuItem menuItem) {
        AddMenuItemFragment fragment = new AddMenuItemFragment();
        Bundle bundle = new Bundle();
        if(menuItem != null) {
            Gson gson = new Gson();
            String menuItemStr = gson.toJson(menuItem);
            bundle.putString("menuItem", menuItemStr);
        }
        else {
            bundle.putString("menuItem", "");
        }

        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Relies on the arguments set by newInstance. A blank string leaves menuItem null, so the form
     * starts empty.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String menuItemStr = getArguments().getString("menuItem");
        if(menuItemStr != null && menuItemStr.trim().length() > 0) {
            Gson gson = new Gson();
            menuItem = gson.fromJson(menuItemStr, MenuItem.class);
        }
    }

    /**
     * Prefills each field from menuItem only where that value is non-null, then starts the
     * category load if the network is available. Without a connection no category list is loaded
     * here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_menu_item, container, false);
        edtMenuName = (EditText) view.findViewById(R.id.edt_menu_name);
        edtDesc = (EditText) view.findViewById(R.id.edt_menu_desc);
        edtDiscount = (EditText) view.findViewById(R.id.edt_discount);
        edtMrp = (EditText) view.findViewById(R.id.edt_mrp);
        edtOfferPrice = (EditText) view.findViewById(R.id.edt_offer_price);
        inputMenuName = (TextInputLayout) view.findViewById(R.id.input_menu_name);
        inputDesc = (TextInputLayout) view.findViewById(R.id.input_menu_desc);
        inputDiscount = (TextInputLayout) view.findViewById(R.id.input_discount);
        inputMrp = (TextInputLayout) view.findViewById(R.id.input_mrp);
        inputOfferPrice = (TextInputLayout) view.findViewById(R.id.input_offer_price);

        spinnerCategory = (Spinner) view.findViewById(R.id.spinner_category);
        spinnerSubCategory = (Spinner) view.findViewById(R.id.spinner_sub_category);
        spinnerSubSubCategory = (Spinner) view.findViewById(R.id.spinner_sub_sub_category);
        spinnerMenuType = (Spinner) view.findViewById(R.id.spinner_menu_type);
        spinnerMenuSubType = (Spinner) view.findViewById(R.id.spinner_menu_sub_type);
        imgMenu = (ImageView) view.findViewById(R.id.img_menu);

        btnSave = (Button) view.findViewById(R.id.btn_save);
        btnSave.setOnClickListener(this);

        btnCamera = (Button) view.findViewById(R.id.btn_camera);
        btnCamera.setOnClickListener(this);

        btnGallery = (Button) view.findViewById(R.id.btn_gallery);
        btnGallery.setOnClickListener(this);

        if(menuItem != null) {

            if(menuItem.getName() != null) {
                edtMenuName.setText(menuItem.getName());
            }

            if(menuItem.getDesc() != null) {
                edtDesc.setText(menuItem.getDesc());
            }

            if(menuItem.getDiscount() != null) {
                edtDiscount.setText(String.valueOf(menuItem.getDiscount()));
            }

            if(menuItem.getMrp() != null) {
                edtMrp.setText(String.valueOf(menuItem.getMrp()));
            }

            if(menuItem.getOfferPrice() != null) {
                edtOfferPrice.setText(String.valueOf(menuItem.getOfferPrice()));
            }

            if(menuItem.getBackgroundImage() != null) {
                String menuImgUrl = "http://" + getHelper().getAppDetails().getImageIp(getActivity()) +  "/appimages" + menuItem.getBackgroundImage();
                Picasso.with(getActivity()).load(menuImgUrl)
                        .placeholder(R.drawable.ic_launcher_round)
                        .into(imgMenu);
            }

            // These two spinners must already carry an adapter when the view is inflated, since
            // this class never sets one for them. getPosition looks up the stored string among the
            // adapter's entries.
            if(menuItem.getType() != null) {
                spinnerMenuType.setSelection(((ArrayAdapter) spinnerMenuType.getAdapter()).getPosition(menuItem.getType()));
            }

            if(menuItem.getSubType() != null) {
                spinnerMenuSubType.setSelection(((ArrayAdapter) spinnerMenuSubType.getAdapter()).getPosition(menuItem.getSubType()));
            }

            // Categories of an existing item cannot be changed
            spinnerCategory.setEnabled(false);
            spinnerSubCategory.setEnabled(false);
            spinnerSubSubCategory.setEnabled(false);
        }

        // The existing item's category ids are applied later, when each loading task finishes and
        // selects the matching entry.
        if(NetworkUtil.checkNetworkConnection(getActivity())) {
            (getCategoryTask = new GetCategoryTask()).execute();
        }
        else {
            ApplicationUtil.showMessageNoConnection(btnSave, getActivity());
        }

        // Every selection, the prompt included, starts a new sub-category task. After the first
        // successful load the task reuses subCategories and only refilters it for the chosen
        // category.
        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                (getSubCategoryTask = new GetSubCategoryTask()).execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Each sub-category selection rebuilds the sub-sub spinner from the cached list, filtered
        // by the selected sub-category.
        spinnerSubCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                (getSubSubCategoryTask = new GetSubSubCategoryTask()).execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return view;
    }

    /**
     * Returns the shared ApplicationHelper instance, the source of the current site and the image
     * host used throughout.
     */
    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }

    /**
     * Dispatches by view id. Clicks from any other view fall through without effect.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                ApplicationUtil.hideKeyboard(getActivity());
                addMenuItem();
                break;
            case R.id.btn_camera:
                showCamera();
                break;

            case R.id.btn_gallery:
                showGallery();
                break;
        }
    }

    /**
     * The photo file is created before the camera starts, and its FileProvider URI is passed as
     * EXTRA_OUTPUT, so the camera writes into cameraFile. The authority string must match the
     * provider declared for the app, or getUriForFile throws.
     */
    private void showCamera() {
        try {
            Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            // Nothing happens when no app can handle the capture intent or createImageFile returns
            // null. An IOException from file creation is printed and also leaves the form
            // unchanged.
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                cameraFile = ApplicationUtil.createImageFile(getActivity());
                if(cameraFile != null) {
                    Uri outputUri = FileProvider.getUriForFile(getActivity(), "com.ewineidine.android.fileprovider", cameraFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
                    startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The result comes back to onActivityResult with REQUEST_LOAD_FILE and a content URI in data.
     */
    private void showGallery() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,  MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(photoPickerIntent, REQUEST_LOAD_FILE);
    }

    /**
     * Requests are told apart by request code and result code. Any other combination, a cancelled
     * pick included, lands in the final branch and shows the capture-failed message.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_LOAD_FILE && resultCode == getActivity().RESULT_OK && data != null) {
            Uri selectedImage = data.getData();
            String filePath = ApplicationUtil.getImagePath(getActivity(), selectedImage);
            // No cursor or no path is a failed pick, and the previous image is kept.
            if(filePath != null) {
                lastCaptured = new File(filePath);

                // lastCaptured is reassigned to whatever resizeImageFile returns, with 400 by 400
                // as the size arguments, so that returned file is what AddMenuItemTask uploads.
                lastCaptured = ApplicationUtil.resizeImageFile(lastCaptured, 400, 400, imgMenu);
            }
            else {
                ApplicationUtil.showMessage(btnSave, getActivity().getResources().getString(R.string.capture_image_failed));
            }
        }
        else if(requestCode == REQUEST_CAPTURE_IMAGE && resultCode == getActivity().RESULT_OK) {
            // The camera has already written to cameraFile, which was set in showCamera, so only
            // the resize is needed here. A cancelled capture leaves lastCaptured as it was.
            lastCaptured = ApplicationUtil.resizeImageFile(cameraFile, 400, 400, imgMenu);
        }
        else {
            ApplicationUtil.showMessage(btnSave, getActivity().getResources().getString(R.string.capture_image_failed));
        }
    }

    /**
     * Validates the form and, if every check passes, fills menuItem and starts AddMenuItemTask.
     * Checks run in a fixed order: category, sub-category, name, description, MRP, offer price,
     * discount. They stop at the first failure, so only one message or field error shows at a
     * time. Category and sub-category are required; sub-sub-category, type and sub-type are
     * optional.
     */
    private void addMenuItem() {
        if(menuItem == null) {
            menuItem = new MenuItem();
        }

        // Errors from an earlier attempt are cleared first, so only the field failing this time is
        // marked.
        inputMenuName.setError(null);
        inputDesc.setError(null);
        inputDiscount.setError(null);
        inputMrp.setError(null);
        inputOfferPrice.setError(null);

        String name = edtMenuName.getText().toString();
        String desc = edtDesc.getText().toString();
        String discount = edtDiscount.getText().toString();
        String mrp = edtMrp.getText().toString();
        String offerPrice = edtOfferPrice.getText().toString();

        String type = null, subType = null;

        // Position 0 of each spinner is the "select" prompt
        if(spinnerMenuType.getSelectedItemPosition() > 0) {
            type = (String) spinnerMenuType.getSelectedItem();
        }

        if(spinnerMenuSubType.getSelectedItemPosition() > 0) {
            subType = (String) spinnerMenuSubType.getSelectedItem();
        }

        // The category ids are set on menuItem as each one is checked, before any text field is
        // validated.
        if(spinnerCategory.getSelectedItemPosition() > 0) {
            Category category = (Category) spinnerCategory.getSelectedItem();
            menuItem.setCatId(category.getId());
        }
        else {
            ApplicationUtil.showMessage(btnSave, getActivity().getResources().getString(R.string.select_category));
            return;
        }

        if(spinnerSubCategory.getSelectedItemPosition() > 0) {
            Category subCategory = (Category) spinnerSubCategory.getSelectedItem();
            menuItem.setSubCatId(subCategory.getId());
        }
        else {
            ApplicationUtil.showMessage(btnSave, getActivity().getResources().getString(R.string.select_sub_category));
            return;
        }

        // Leaving the prompt selected keeps whatever sub-sub id menuItem already holds.
        if(spinnerSubSubCategory.getSelectedItemPosition() > 0) {
            Category subSubCategory = (Category) spinnerSubSubCategory.getSelectedItem();
            menuItem.setSubSubCatId(subSubCategory.getId());
        }

        // mrp, offer price and discount go through Double.valueOf below, so text that does not
        // parse as a number gets the same error as an empty field.
        if(TextUtils.isEmpty(name)) {
            edtMenuName.requestFocus();
            inputMenuName.setError(getActivity().getResources().getString(R.string.enter_menu_name));
            return;
        }
        else if(TextUtils.isEmpty(desc)) {
            edtDesc.requestFocus();
            inputDesc.setError(getActivity().getResources().getString(R.string.enter_menu_desc));
            return;
        }
        else if(!ApplicationUtil.isNumber(mrp)) {
            edtMrp.requestFocus();
            inputMrp.setError(getActivity().getResources().getString(R.string.enter_menu_mrp));
            return;
        }
        else if(!ApplicationUtil.isNumber(offerPrice)) {
            edtOfferPrice.requestFocus();
            inputOfferPrice.setError(getActivity().getResources().getString(R.string.enter_menu_offer_price));
            return;
        }
        else if(!ApplicationUtil.isNumber(discount)) {
            edtDiscount.requestFocus();
            inputDiscount.setError(getActivity().getResources().getString(R.string.enter_menu_discount));
            return;
        }

        menuItem.setName(name);
        menuItem.setDesc(desc);
        // Sequence is set to 1 here for new and edited items alike. The three numbers are parsed
        // only after isNumber has accepted each of them; for example "120", "99.5" and "10" become
        // 120.0, 99.5 and 10.0.
        menuItem.setSequence(1);
        menuItem.setMrp(Double.valueOf(mrp));
        menuItem.setOfferPrice(Double.valueOf(offerPrice));
        menuItem.setDiscount(Double.valueOf(discount));
        // Type and sub-type are overwritten only when something other than the prompt is chosen,
        // so an edit with the prompt left selected keeps the stored value.
        if(type != null)
            menuItem.setType(type);
        if(subType != null)
            menuItem.setSubType(subType);
        // Org and site come from the helper's current site, overwriting any ids an edited item
        // came with.
        menuItem.setOrgId(getHelper().getSite(getContext()).getOrgId());
        menuItem.setSiteId(getHelper().getSite(getContext()).getId());

        // The connection is checked again at save time. Without it nothing is sent, and the
        // filled-in menuItem stays for the next attempt.
        if(NetworkUtil.checkNetworkConnection(getContext())) {
            (addMenuItemTask = new AddMenuItemTask(menuItem)).execute();
        }
        else {
            ApplicationUtil.showMessageNoConnection(btnSave, getActivity());
        }
    }

    /**
     * Requests still running are cancelled, so their results go to onCancelled instead of
     * reaching the detached fragment in onPostExecute, and their progress dialogs are dismissed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(getCategoryTask != null) {
            getCategoryTask.cancel(true);
            getCategoryTask.progress.dismiss();
        }
        if(getSubCategoryTask != null) {
            getSubCategoryTask.cancel(true);
            getSubCategoryTask.progress.dismiss();
        }
        if(getSubSubCategoryTask != null) {
            getSubSubCategoryTask.cancel(true);
            getSubSubCategoryTask.progress.dismiss();
        }
        if(addMenuItemTask != null) {
            addMenuItemTask.cancel(true);
            addMenuItemTask.progress.dismiss();
        }
    }

    /**
     * Uploads one menu item as a multipart request and, on success, refreshes the list and leaves
     * the form. The item is captured in the constructor, but lastCaptured is read from the
     * fragment when the request runs.
     */
    private class AddMenuItemTask extends AsyncTask<Void, Void, Boolean> {
        private MenuItem menuItem;
        private Dialog progress;

        public AddMenuItemTask(MenuItem menuItem) {
            this.menuItem = menuItem;
        }

        /**
         * The dialog is created here on the main thread and closed in onPostExecute. onDestroy
         * also dismisses it if the fragment goes away first.
         */
        @Override
        protected void onPreExecute() {
            progress = ApplicationUtil.getProgress(getActivity());
            progress.show();
            super.onPreExecute();
        }

        /**
         * Only the exact response "success" counts. A null or any other body, or an IOException,
         * returns false.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            Gson gson = new Gson();
            Common common = new Common();
            common.setApi("addmenuitem");
            common.setMethod("POST");
            // The item JSON is carried twice: once as the request of the Common envelope passed to
            // addCommon, and again as the "menuitem" form field after the optional "file" part.
            common.setRequest(gson.toJson(menuItem));

            try {
                HttpInvokerMultipart multipart = new HttpInvokerMultipart(common, getActivity());
                multipart.addCommon(common, getActivity());
                // The photo part is added only when a file was chosen and still exists on disk, so
                // a save without a photo sends just the fields.
                if(lastCaptured != null && lastCaptured.exists()) {
                    multipart.addFilePart("file", lastCaptured);
                }
                multipart.addFormField("menuitem", gson.toJson(menuItem));
                String response = multipart.finish(getActivity());

                if(response != null && response.equals("success")) {
                    return true;
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            return false;
        }

        /**
         * On success, the list fragment found under its tag is asked to refresh before onBack.
         * Outside AddMenuActivity only the toast is shown. On failure the form stays open with an
         * error message.
         */
        @Override
        protected void onPostExecute(Boolean success) {
            progress.cancel();
            if(success) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.menu_item_successfully_added), Toast.LENGTH_SHORT).show();
                if(getActivity() instanceof AddMenuActivity) {
                    MenuItemListFragment fragment = (MenuItemListFragment) getActivity().getSupportFragmentManager().findFragmentByTag("fragment_menu_iem_list");
                    fragment.updateMenuItemList();
                    ((AddMenuActivity)getActivity()).onBack();
                }

            }
            else {
                ApplicationUtil.showMessage(btnSave, getActivity().getResources().getString(R.string.error_in_adding_menu_item));
            }
        }
    }

    /**
     * Loads sub-sub-categories once and fills the last spinner with those belonging to the
     * selected sub-category. Failure or an empty list leaves the spinner as it was and, unlike the
     * other two levels, shows no message.
     */
    class GetSubSubCategoryTask extends AsyncTask<Void, Void, Boolean> {
        private Dialog progress;

        @Override
        protected void onPreExecute() {
            progress = ApplicationUtil.getProgress(getActivity());
            progress.show();
            super.onPreExecute();
        }

        /**
         * Sends the same getcategorieslist request as the other tasks, differing only in the
         * TYPE_SUB_SUB_CAT type, with the org id as filter.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            // Already loaded, reuse the cached list
            if(subSubCategories != null && subSubCategories.size() > 0) {
                return true;
            }
            Gson gson = new Gson();
            Common common = new Common();
            common.setApi("getcategorieslist");
            common.setMethod("POST");
            Category category = new Category();
            category.setOrgId(getHelper().getSite(getContext()).getOrgId());
            category.setType(ParamConstants.TYPE_SUB_SUB_CAT);
            common.setRequest(gson.toJson(category));
            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                String jsonData = httpInvoker.loadFromNetwork(common, getActivity());
                if(jsonData != null) {
                    Type listType = new TypeToken<List<Category>>(){}.getType();
                    subSubCategories = gson.fromJson(jsonData, listType);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            progress.cancel();
            // Ids are compared through String.valueOf, so a Long and an Integer holding the same
            // number still match. For example, a selected sub-category with id 8 keeps the entries
            // whose sub-category id is 8 from a list with 8, 8 and 9, giving the prompt plus two
            // entries.
            if(success && subSubCategories.size() > 0) {
                List<Category> categories = new ArrayList<>();
                Category category = new Category();
                category.setName(getActivity().getResources().getString(R.string.select_sub_sub_category));
                categories.add(0, category);
                // With the prompt still selected in the sub-category spinner, the list holds only
                // the prompt.
                if(spinnerSubCategory.getSelectedItemPosition() > 0) {
                    category = (Category) spinnerSubCategory.getSelectedItem();
                    for(Category subSubCategory: subSubCategories) {
                        if(String.valueOf(category.getId()).equals(String.valueOf(subSubCategory.getSubCatId())))
                            categories.add(subSubCategory);
                    }
                }
                ArrayAdapter<Category> categoryAdapter = new ArrayAdapter<Category>(getActivity(),
                        android.R.layout.simple_spinner_item, categories);
                categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerSubSubCategory.setAdapter(categoryAdapter);

                // For an edit, the stored sub-sub id is selected once its entry appears. With no
                // match the spinner stays where setAdapter left it.
                if(menuItem != null && menuItem.getSubSubCatId() != null) {
                    for(int index = 0; index < categories.size(); index++) {
                        category = categories.get(index);
                        if(String.valueOf(category.getId()).equals(String.valueOf(menuItem.getSubSubCatId()))) {
                            spinnerSubSubCategory.setSelection(index);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads sub-categories once, shows those under the selected category, then starts the sub-sub
     * task so the last spinner follows. It runs both from GetCategoryTask and from the category
     * spinner's listener.
     */
    class GetSubCategoryTask extends AsyncTask<Void, Void, Boolean> {
        private Dialog progress;

        @Override
        protected void onPreExecute() {
            progress = ApplicationUtil.getProgress(getActivity());
            progress.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Already loaded, reuse the cached list
            if(subCategories != null && subCategories.size() > 0) {
                return true;
            }
            Gson gson = new Gson();
            Common common = new Common();
            common.setApi("getcategorieslist");
            common.setMethod("POST");
            Category category = new Category();
            category.setOrgId(getHelper().getSite(getContext()).getOrgId());
            category.setType(ParamConstants.TYPE_SUB_CAT);
            common.setRequest(gson.toJson(category));
            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                String jsonData = httpInvoker.loadFromNetwork(common, getActivity());
                if(jsonData != null) {
                    Type listType = new TypeToken<List<Category>>(){}.getType();
                    subCategories = gson.fromJson(jsonData, listType);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            progress.cancel();
            // Failure or an empty server list shows the category load error, and the sub-sub task
            // is not started from this branch.
            if(success && subCategories.size() > 0) {
                List<Category> categories = new ArrayList<>();
                Category category = new Category();
                category.setName(getActivity().getResources().getString(R.string.select_sub_category));
                categories.add(0, category);
                // Filtering matches the category's id against each sub-category's cat id. With
                // category id 3 and sub-categories carrying cat ids 3, 3 and 7, the spinner gets
                // the prompt and the first two.
                if(spinnerCategory.getSelectedItemPosition() > 0) {
                    category = (Category) spinnerCategory.getSelectedItem();
                    for(Category subCategory: subCategories) {
                        if(String.valueOf(category.getId()).equals(String.valueOf(subCategory.getCatId())))
                            categories.add(subCategory);
                    }
                }
                ArrayAdapter<Category> categoryAdapter = new ArrayAdapter<Category>(getActivity(),
                        android.R.layout.simple_spinner_item, categories);
                categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerSubCategory.setAdapter(categoryAdapter);

                // The stored sub-category is matched by id and selected before the sub-sub task is
                // started below.
                if(menuItem != null && menuItem.getSubCatId() != null) {
                    for(int index = 0; index < categories.size(); index++) {
                        category = categories.get(index);
                        if(String.valueOf(category.getId()).equals(String.valueOf(menuItem.getSubCatId()))) {
                            spinnerSubCategory.setSelection(index);
                            break;
                        }
                    }
                }

                (getSubSubCategoryTask = new GetSubSubCategoryTask()).execute();
            }
            else {
                ApplicationUtil.showMessage(btnSave, getActivity().getResources().getString(R.string.error_in_loading_category));
            }
        }
    }

    /**
     * Loads the top-level categories and puts a select prompt at index 0 of the cached list. It
     * then fills the first spinner, selects the stored category for an edit and starts the
     * sub-category task.
     */
    class GetCategoryTask extends AsyncTask<Void, Void, Boolean> {
        private Dialog progress;

        @Override
        protected void onPreExecute() {
            progress = ApplicationUtil.getProgress(getActivity());
            progress.show();
            super.onPreExecute();
        }

        /**
         * The prompt is inserted into the cached list itself, right after parsing. A reuse through
         * the early return therefore does not add it again, and position 0 stays the prompt that
         * addMenuItem rejects.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            // Already loaded, reuse the cached list
            if(categories != null && categories.size() > 0) {
                return true;
            }
            Gson gson = new Gson();
            Common common = new Common();
            common.setApi("getcategorieslist");
            common.setMethod("POST");
            Category category = new Category();
            category.setOrgId(getHelper().getSite(getContext()).getOrgId());
            category.setType(ParamConstants.TYPE_CAT);
            common.setRequest(gson.toJson(category));
            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                String jsonData = httpInvoker.loadFromNetwork(common, getActivity());
                if(jsonData != null) {
                    Type listType = new TypeToken<List<Category>>(){}.getType();
                    categories = gson.fromJson(jsonData, listType);
                    Category category1 = new Category();
                    category1.setName(getActivity().getResources().getString(R.string.select_category));
                    categories.add(0, category1);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * An empty server list still passes the size check, since the prompt counts toward the
         * size, and the spinner then shows only the prompt.
         */
        @Override
        protected void onPostExecute(Boolean success) {
            progress.cancel();
            if(success && categories.size() > 0) {
                ArrayAdapter<Category> categoryAdapter = new ArrayAdapter<Category>(getActivity(),
                        android.R.layout.simple_spinner_item, categories);
                categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerCategory.setAdapter(categoryAdapter);

                // Each entry's id is compared in string form with the stored category id, and the
                // first match is selected. With no match the spinner stays where setAdapter left
                // it.
                if (menuItem != null && menuItem.getCatId() != null) {
                    for(int index = 0; index < categories.size(); index++) {
                        Category category = categories.get(index);
                        if(String.valueOf(category.getId()).equals(String.valueOf(menuItem.getCatId()))) {
                            spinnerCategory.setSelection(index);
                            break;
                        }
                    }
                }

                (getSubCategoryTask = new GetSubCategoryTask()).execute();
            }
            else {
                // Shown when the request failed or threw; the sub-category task is then not
                // started from here.
                ApplicationUtil.showMessage(btnSave, getActivity().getResources().getString(R.string.error_in_loading_category));
            }
        }
    }
}
