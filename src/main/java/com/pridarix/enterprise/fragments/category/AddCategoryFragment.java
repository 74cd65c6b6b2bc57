/*
 * Builds and submits a form that creates or edits a category at one of three levels (0 top, 1 sub,
 * 2 sub-sub), with an optional resized image. newInstance packs the category as JSON and the level
 * into the arguments, and onCreate unpacks them. onCreateView then shows the controls for that
 * level and starts loading the parent lists. GetCategoryTask fills the parent spinner; at level 2,
 * choosing a parent runs GetSubCategoryTask, which filters the second spinner. Camera or gallery
 * results become lastCaptured. Save validates the form and runs AddCategoryTask, a multipart
 * upload that on success refreshes the visible list page and goes back.
 */
package com.pridarix.enterprise.fragments.category;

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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.pridarix.common.constants.ParamConstants;
import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.HelperInterface;
import com.pridarix.common.models.Category;
import com.pridarix.common.models.Common;
import com.pridarix.common.utils.ApplicationUtil;
import com.pridarix.common.utils.HttpInvoker;
import com.pridarix.common.utils.HttpInvokerMultipart;
import com.pridarix.common.utils.NetworkUtil;
import com.pridarix.enterprise.AddCategoryActivity;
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
 * getHelper supplies the shared ApplicationHelper singleton, and the single onClick handles the
 * save, camera and gallery buttons as well as the three level radio buttons.
 */
public class AddCategoryFragment extends Fragment implements HelperInterface, View.OnClickListener{

    private LinearLayout frameCategory, frameSubCategory;
    private Spinner spinnerCategory, spinnerSubCategory;
    private EditText  edtCategoryName, edtDesc;
    private RadioButton rdbCategory, rdbSubCategory, rdbSubSubCategory;
    private Button btnSave, btnCamera, btnGallery;
    /**
     * Parent categories as fetched, with a name-only placeholder at index 0, so spinner position 0
     * means nothing chosen; once it is non-empty, GetCategoryTask reuses it instead of calling the
     * server again.
     */
    private List<Category> categories;
    /**
     * Every sub category of the organisation, unfiltered; filtering by the chosen parent happens
     * on each display, so one fetch serves every parent selection.
     */
    private List<Category> subCategories;
    /**
     * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
     */
    private int REQUEST_LOAD_FILE = 110;
    private int REQUEST_CAPTURE_IMAGE = 111;
    /**
     * Current level (0, 1 or 2), first read from the arguments and later changed by radio clicks;
     * addCategory uses it to decide the type and which parent ids are required.
     */
    private int position;
    private ImageView imgCategory;
    /**
     * Resized image to upload; while it is null, AddCategoryTask sends no file part.
     */
    private File lastCaptured;
    /**
     * File that the camera app writes into; it must stay set until the capture result arrives,
     * because onActivityResult resizes it from here.
     */
    private File cameraFile;
    /**
     * Null when adding; when editing, this object is prefilled into the form, its catId and
     * subCatId preselect the spinners, and addCategory mutates and submits this same object.
     */
    private Category category;
    private TextInputLayout inputCategoryName, inputDesc;
    /**
     * Task references are kept so onDestroy can cancel whichever requests were started.
     */
    private GetCategoryTask getCategoryTask;
    private GetSubCategoryTask getSubCategoryTask;
    private AddCategoryTask addCategoryTask;

    /**
     * A null category is stored as an empty string, which onCreate reads as "no category"; for
     * example, newInstance(null, 2) opens an empty form for a new sub-sub category.
     */
    public static Fragment newInstance(Category category, int position){
        AddCategoryFragment fragment = new AddCategoryFragment();
        Bundle args = new Bundle();
        if(category != null) {
            args.putString("category", new Gson().toJson(category));
        } else {
            args.putString("category", "");
        }

        args.putInt("position", position);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        String categoryJson = args.getString("category");
        // Both a missing key and a blank string leave category null, so the form starts in add
        // mode.
        if(categoryJson != null && categoryJson.trim().length() > 0){
            category = new Gson().fromJson(categoryJson, Category.class);
        }
        // Defaults to level 0 when the argument is absent.
        position = args.getInt("position", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_add_category, container, false);
        edtCategoryName = (EditText) fragmentView.findViewById(R.id.edt_category_name);
        edtDesc = (EditText) fragmentView.findViewById(R.id.edt_category_desc);
        inputCategoryName = (TextInputLayout) fragmentView.findViewById(R.id.input_category_name);
        inputDesc = (TextInputLayout) fragmentView.findViewById(R.id.input_category_desc);
        imgCategory = (ImageView) fragmentView.findViewById(R.id.img_category);
        btnSave = (Button) fragmentView.findViewById(R.id.btn_save);
        btnSave.setOnClickListener(this);
        btnCamera = (Button) fragmentView.findViewById(R.id.btn_camera);
        btnCamera.setOnClickListener(this);
        btnGallery = (Button) fragmentView.findViewById(R.id.btn_gallery);
        btnGallery.setOnClickListener(this);
        rdbCategory = (RadioButton) fragmentView.findViewById(R.id.rdb_category);
        rdbCategory.setOnClickListener(this);
        rdbSubCategory = (RadioButton) fragmentView.findViewById(R.id.rdb_sub_category);
        rdbSubCategory.setOnClickListener(this);
        rdbSubSubCategory = (RadioButton) fragmentView.findViewById(R.id.rdb_sub_sub_category);
        rdbSubSubCategory.setOnClickListener(this);
        frameCategory = (LinearLayout) fragmentView.findViewById(R.id.frame_category_list);
        frameSubCategory = (LinearLayout) fragmentView.findViewById(R.id.frame_sub_category_list);
        spinnerCategory = (Spinner) fragmentView.findViewById(R.id.spinner_category);
        spinnerSubCategory = (Spinner) fragmentView.findViewById(R.id.spinner_sub_category);

        // All three radio buttons are hidden and then only the one for the current level is shown
        // and checked, so clicking it reloads that same level rather than switching to another.
        rdbCategory.setVisibility(View.GONE);
        rdbSubCategory.setVisibility(View.GONE);
        rdbSubSubCategory.setVisibility(View.GONE);
        // A position outside 0 to 2 leaves every radio button hidden and loads no list; saving
        // then shows select_valid_option.
        if(position == 0){
            loadCategory();
            rdbCategory.setVisibility(View.VISIBLE);
            rdbCategory.setChecked(true);
        } else if(position == 1){
            loadSubCategory();
            rdbSubCategory.setVisibility(View.VISIBLE);
            rdbSubCategory.setChecked(true);
        } else if(position == 2){
            loadSubSubCategory();
            rdbSubSubCategory.setVisibility(View.VISIBLE);
            rdbSubSubCategory.setChecked(true);
        }

        // In edit mode the level and parent controls are disabled, so the category keeps its
        // place; the spinners are still preselected later from its catId and subCatId.
        if(category != null){
            if(category.getName() != null) {
                edtCategoryName.setText(category.getName());
            }
            if(category.getDesc() != null){
                edtDesc.setText(category.getDesc());
            }
            if(category.getBackgroundImage() != null){
                // The stored background path is appended straight after "/appimages" with no
                // separator added, on the image host supplied by the helper.
                String imgPath = "http://"+getHelper().getAppDetails().getImageIp(getActivity())+"/appimages"+category.getBackgroundImage();
                Picasso.with(getActivity()).load(imgPath).placeholder(R.drawable.ic_launcher_round).into(imgCategory);
            }
            rdbCategory.setEnabled(false);
            rdbSubCategory.setEnabled(false);
            rdbSubSubCategory.setEnabled(false);
            spinnerCategory.setEnabled(false);
            spinnerSubCategory.setEnabled(false);
        }

        // The listener also runs when an adapter is first set and when setSelection preselects an
        // edit parent, so the sub-category list follows every change of parent.
        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The parameter named position shadows the field, so the level is read through
                // AddCategoryFragment.this. Only level 2 with a real parent (index above 0)
                // fetches sub categories; every other case resets the second spinner to a lone
                // placeholder, so a stale sub selection cannot be submitted.
                if(AddCategoryFragment.this.position == 2 && position > 0) {
                    (getSubCategoryTask = new GetSubCategoryTask()).execute();
                } else {
                    List<Category> categoryList = new ArrayList<>();
                    Category category = new Category();
                    category.setName(getActivity().getResources().getString(R.string.select_sub_category));
                    categoryList.add(category);
                    ArrayAdapter<Category> dataAdapter = new ArrayAdapter<>(getActivity(),android.R.layout.simple_spinner_item, categoryList);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerSubCategory.setAdapter(dataAdapter);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        return fragmentView;
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_save:
                ApplicationUtil.hideKeyboard(getActivity());
                addCategory();
                break;
            case R.id.btn_camera:
                showCamera();
                break;
            case R.id.btn_gallery:
                showGallery();
                break;
            case R.id.rdb_category:
                // The level is stored before loading so that a later save uses the level that
                // matches the visible spinners.
                position = 0;
                loadCategory();
                break;
            case R.id.rdb_sub_category:
                position = 1;
                loadSubCategory();
                break;
            case R.id.rdb_sub_sub_category:
                position = 2;
                loadSubSubCategory();
                break;
        }
    }

    /**
     * Top-level categories have no parent, so both spinner frames are hidden and nothing is
     * fetched.
     */
    private void loadCategory(){
        frameCategory.setVisibility(View.GONE);
        frameSubCategory.setVisibility(View.GONE);
    }

    /**
     * Sub categories need only a parent category, so only the first frame is shown and the parent
     * list is loaded.
     */
    private void loadSubCategory(){
        frameCategory.setVisibility(View.VISIBLE);
        frameSubCategory.setVisibility(View.GONE);
        if(NetworkUtil.checkNetworkConnection(getActivity()))
            (getCategoryTask = new GetCategoryTask()).execute();
        else
            ApplicationUtil.showMessageNoConnection(btnSave, getActivity());
    }

    /**
     * Only the parent list is fetched here; the sub-category list loads once a parent is selected,
     * through the spinner listener.
     */
    private void loadSubSubCategory(){
        frameCategory.setVisibility(View.VISIBLE);
        frameSubCategory.setVisibility(View.VISIBLE);
        if(NetworkUtil.checkNetworkConnection(getActivity()))
            (getCategoryTask = new GetCategoryTask()).execute();
        else
            ApplicationUtil.showMessageNoConnection(btnSave, getActivity());
    }

    /**
     * The capture starts only if some app handles ACTION_IMAGE_CAPTURE and a target file could be
     * created; otherwise nothing happens. The FileProvider content URI lets the camera app write
     * into cameraFile.
     */
    private void showCamera(){
        try {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if ((takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null)
                    && (cameraFile = ApplicationUtil.createImageFile(getActivity())) != null) {
                Uri photoURI = FileProvider.getUriForFile(getActivity(),
                        "com.ewineidine.android.fileprovider",
                        cameraFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_CAPTURE_IMAGE);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens a picker over external images; the chosen item comes back in onActivityResult as a
     * content URI.
     */
    private void showGallery(){
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_LOAD_FILE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A gallery result counts only when it is OK and carries an intent, because the picked URI
        // comes from data.getData().
        if(requestCode == REQUEST_LOAD_FILE && resultCode == Activity.RESULT_OK && null != data){
            Uri photoUri = data.getData();
            String picturePath = ApplicationUtil.getImagePath(getActivity(), photoUri);
            // No cursor or no path is a failed pick, and the previous image is kept.
            if(picturePath != null) {
                lastCaptured = new File(picturePath);
                lastCaptured = ApplicationUtil.resizeImageFile(lastCaptured, 400, 400, imgCategory);
            } else {
                ApplicationUtil.showMessage(btnSave, getActivity().getResources().getString(R.string.capture_image_failed));
            }
        } else if(requestCode == REQUEST_CAPTURE_IMAGE && resultCode == Activity.RESULT_OK){
            // The camera wrote into cameraFile through EXTRA_OUTPUT, so that file is resized here;
            // both branches replace lastCaptured with the resized file and show it in
            // imgCategory. A cancelled capture leaves lastCaptured as it was.
            lastCaptured = ApplicationUtil.resizeImageFile(cameraFile, 400, 400, imgCategory);
        } else {
            // This branch also handles a cancelled pick or capture, so backing out of the camera
            // or gallery shows the capture-failed message.
            ApplicationUtil.showMessage(btnSave, getActivity().getResources().getString(R.string.capture_image_failed));
        }
    }

    /**
     * Reusing the existing object in edit mode carries its other fields into the request. At level
     * 2 with parent index 3 and sub index 0, catId is set but select_sub_category is shown and
     * nothing is sent.
     */
    private void addCategory(){
        if(category == null) {
            category = new Category();
        }
        if(position == 0){
            category.setType(ParamConstants.TYPE_CAT);
            addCategoryDetails(category);
        } else if(position == 1) {
            // Index 0 is the placeholder, so only an index above 0 is a real parent whose id can
            // be used.
            if(spinnerCategory.getSelectedItemPosition() > 0) {
                category.setType(ParamConstants.TYPE_SUB_CAT);
                Category selectedCategory = (Category) spinnerCategory.getSelectedItem();
                category.setCatId(selectedCategory.getId());
                addCategoryDetails(category);
            } else {
                ApplicationUtil.showMessage(btnSave, getActivity().getResources().getString(R.string.select_category));
            }
        } else if(position == 2) {
            if(spinnerCategory.getSelectedItemPosition() > 0) {
                category.setType(ParamConstants.TYPE_SUB_SUB_CAT);
                Category selectedCategory = (Category) spinnerCategory.getSelectedItem();
                category.setCatId(selectedCategory.getId());
                if(spinnerSubCategory.getSelectedItemPosition() > 0) {
                    Category selectedSubCat = (Category) spinnerSubCategory.getSelectedItem();
                    category.setSubCatId(selectedSubCat.getId());
                    addCategoryDetails(category);
                } else {
                    ApplicationUtil.showMessage(btnSave, getActivity().getResources().getString(R.string.select_sub_category));
                }
            } else {
                ApplicationUtil.showMessage(btnSave, getActivity().getResources().getString(R.string.select_category));
            }
        } else {
            ApplicationUtil.showMessage(btnSave, getActivity().getResources().getString(R.string.select_valid_option));
        }
    }

    /**
     * Old errors are cleared first. The name is checked before the description, so only one field
     * shows an error at a time. TextUtils.isEmpty checks length only, so text made only of spaces
     * passes.
     */
    private void addCategoryDetails(Category category) {
        inputDesc.setError(null);
        inputCategoryName.setError(null);
        String name = edtCategoryName.getText().toString();
        String desc = edtDesc.getText().toString();
        if(TextUtils.isEmpty(name)) {
            edtCategoryName.requestFocus();
            inputCategoryName.setError(getActivity().getResources().getString(R.string.enter_category_name));
        } else if(TextUtils.isEmpty(desc)) {
            edtDesc.requestFocus();
            inputDesc.setError(getActivity().getResources().getString(R.string.enter_category_desc));
        } else {
            category.setOrgId(getHelper().getSite(getContext()).getOrgId());
            category.setName(name);
            category.setDesc(desc);
            // The sequence is always sent as 1.
            category.setSequence(1);
            category.setOrgId(getHelper().getSite(getActivity()).getOrgId());
            // Organisation and site ids come from the helper's current site, not from the form.
            category.setSiteId(getHelper().getSite(getActivity()).getId());
            if(NetworkUtil.checkNetworkConnection(getActivity()))
                (addCategoryTask = new AddCategoryTask(category)).execute();
            else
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
        if(addCategoryTask != null) {
            addCategoryTask.cancel(true);
            addCategoryTask.progress.dismiss();
        }
    }

    /**
     * Fetches the sub-category list once per fragment and fills the second spinner with the
     * entries for the selected parent.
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
        protected Boolean doInBackground(Void... params) {
            // After one successful load, the cached list is returned without a request, even when
            // a different parent is selected.
            if(subCategories != null && subCategories.size() > 0)
                return true;
            Gson gson = new Gson();
            Common common = new Common();
            common.setApi("getcategorieslist");
            common.setMethod("POST");
            Category category = new Category();
            // The request body is a Category carrying only the organisation id and the
            // sub-category type; the server returns sub categories for every parent.
            category.setOrgId(getHelper().getSite(getContext()).getOrgId());
            category.setType(ParamConstants.TYPE_SUB_CAT);
            common.setRequest(gson.toJson(category));
            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                String result = httpInvoker.loadFromNetwork(common, getActivity());
                if(result != null) {
                    Type listType = new TypeToken<List<Category>>(){}.getType();
                    subCategories = gson.fromJson(result, listType);
                    return true;
                } else {
                    return false;
                }
            } catch (Exception exp) {
                exp.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progress.cancel();
            // A failed request or an empty list shows error_in_loading_category and leaves the
            // second spinner as it was.
            if(result && subCategories.size() > 0) {
                List<Category> categoryList = new ArrayList<>();
                Category category = new Category();
                category.setName(getActivity().getResources().getString(R.string.select_sub_category));
                // The placeholder is put at index 0 so addCategory's "position above 0" check
                // excludes it.
                categoryList.add(0, category);
                // Only sub categories belonging to the selected category are offered
                if(spinnerCategory.getSelectedItemPosition() > 0) {
                    Category selectedCategory = (Category) spinnerCategory.getSelectedItem();
                    for(Category cat : subCategories){
                        // Ids are compared as text through String.valueOf, so parent and child ids
                        // match on their printed value and a null id becomes "null" instead of
                        // throwing.
                        if(String.valueOf(selectedCategory.getId()).equals(String.valueOf(cat.getCatId()))){
                            categoryList.add(cat);
                        }
                    }
                }
                ArrayAdapter<Category> dataAdapter = new ArrayAdapter<>(getActivity(),android.R.layout.simple_spinner_item, categoryList);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerSubCategory.setAdapter(dataAdapter);

                // In edit mode, the stored sub-category is reselected; for example, subCatId 7
                // against [placeholder, 5, 7] selects index 2. If no id matches, the placeholder
                // stays selected.
                if(AddCategoryFragment.this.category != null && AddCategoryFragment.this.category.getSubCatId() != null) {
                    for (int i = 0; i < categoryList.size(); i++) {
                        if (String.valueOf(categoryList.get(i).getId()).equals(String.valueOf(AddCategoryFragment.this.category.getSubCatId()))) {
                            spinnerSubCategory.setSelection(i);
                            break;
                        }
                    }
                }

            } else {
                ApplicationUtil.showMessage(btnSave, getActivity().getResources().getString(R.string.error_in_loading_category));
            }
        }
    }

    /**
     * Fetches the top-level categories, caches them with a leading placeholder, and fills the
     * parent spinner.
     */
    class GetCategoryTask extends AsyncTask<Void, Void, Boolean> {

        private Dialog progress;
        @Override
        protected void onPreExecute() {
            progress = ApplicationUtil.getProgress(getActivity());
            progress.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // A non-empty cache means the list was already loaded, and its placeholder is already
            // in place.
            if(categories != null && categories.size() > 0)
                return true;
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
                String result = httpInvoker.loadFromNetwork(common, getActivity());
                if(result != null) {
                    Type listType = new TypeToken<List<Category>>(){}.getType();
                    categories = gson.fromJson(result, listType);
                    Category placeholder = new Category();
                    placeholder.setName(getActivity().getResources().getString(R.string.select_category));
                    // The placeholder goes into the cached list itself, so it stays at index 0
                    // whenever the cache is reused and is never added twice.
                    categories.add(0, placeholder);
                    return true;
                } else {
                    return false;
                }
            } catch (Exception exp) {
                exp.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progress.cancel();
            if(result && categories.size() > 0) {
                ArrayAdapter<Category> dataAdapter = new ArrayAdapter<Category>(getActivity(),android.R.layout.simple_spinner_item, categories);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerCategory.setAdapter(dataAdapter);

                // This is the fragment's category being edited. Selecting its parent here fires
                // the spinner listener, which at level 2 goes on to load its sub categories.
                if(category != null && category.getCatId() != null) {
                    for (int i = 0; i < categories.size(); i++) {
                        if (String.valueOf(categories.get(i).getId()).equals(String.valueOf(category.getCatId()))) {
                            spinnerCategory.setSelection(i);
                            break;
                        }
                    }
                }
            } else {
                ApplicationUtil.showMessage(btnSave, getActivity().getResources().getString(R.string.error_in_loading_category));
            }
        }
    }

    /**
     * Uploads the category together with lastCaptured, if present, as a multipart request.
     */
    class AddCategoryTask extends AsyncTask<Void, Void, Boolean> {

        private Dialog progress;
        private Category category;
        public AddCategoryTask(Category category){
            this.category = category;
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
            common.setApi("addcategory");
            common.setMethod("POST");
            // The category JSON is sent both inside the common request and again as the "category"
            // form field.
            common.setRequest(gson.toJson(category));
            try {
                HttpInvokerMultipart httpInvoker = new HttpInvokerMultipart(common, getActivity());
                httpInvoker.addCommon(common, getActivity());
                // The image part is added only when a resized file exists on disk; otherwise the
                // request carries only the form fields.
                if(lastCaptured != null && lastCaptured.exists())
                    httpInvoker.addFilePart("file", lastCaptured);
                httpInvoker.addFormField("category", gson.toJson(category));
                String res = httpInvoker.finish(getActivity());
                // Only a response body of exactly "success" counts; null, any other text, or an
                // IOException is reported as a failure.
                if(res != null && res.equals("success")){
                    return true;
                } else {
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progress.cancel();
            if(result) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.category_successfully_added), Toast.LENGTH_SHORT).show();
                // Outside AddCategoryActivity only the toast is shown. Inside it, the current
                // pager page is found by the "android:switcher:" tag that the pager adapter gives
                // its fragments, and that page is cast to CategoryListFragment.
                if(getActivity() instanceof AddCategoryActivity){
                    // Refresh the list fragment currently shown in the activity's view pager
                    Fragment fragment = ((AddCategoryActivity) getActivity()).getSupportFragmentManager()
                            .findFragmentByTag("android:switcher:" +R.id.view_pager + ":" + ((AddCategoryActivity) (getActivity())).mViewPager.getCurrentItem());

                    // If the page is not found, the list refresh is skipped but the activity still
                    // goes back.
                    if(fragment != null)
                        ((CategoryListFragment)fragment).updateCategoryList();
                    ((AddCategoryActivity) getActivity()).onBack();
                }
            } else {
                ApplicationUtil.showMessage(btnSave, getActivity().getResources().getString(R.string.error_in_adding_category));
            }
        }
    }
}
