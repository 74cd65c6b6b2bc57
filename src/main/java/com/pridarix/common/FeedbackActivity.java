/*
 * Collects a visitor's feedback for the current site and posts it to the server. onCreate binds
 * the form, the five rating bars and the site logo. A tap on the submit button runs
 * validateFeedback, which checks name and email, copies every field into a Feedback and starts
 * AddFeedbackTask when a network is present. The task sends the Feedback as JSON to the "feedback"
 * API off the main thread and closes the screen on success. DatePickerFragment fills the
 * date-of-birth field through the static edtDOB reference.
 */
package com.pridarix.common;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.pridarix.common.bitmap.ImageCache;
import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.HelperInterface;
import com.pridarix.common.models.Common;
import com.pridarix.common.models.Feedback;
import com.pridarix.common.models.Site;
import com.pridarix.common.utils.ApplicationUtil;
import com.pridarix.common.utils.HttpInvoker;
import com.pridarix.common.utils.NetworkUtil;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Calendar;

public class FeedbackActivity extends AppCompatActivity implements View.OnClickListener, HelperInterface {

    private EditText edtName, edtEmail, edtPhone, edtComment ;
    private TextInputLayout inputName, inputEmail ;
    private Button btnSubmit ;
    /**
     * Static so that the static DatePickerFragment, which holds no reference to the activity, can
     * write the picked date; it points at the field of the most recently created FeedbackActivity.
     */
    private static EditText edtDOB ;
    private ImageView imgCalender, imgSite ;
    private RatingBar ratingService, ratingQualityOfFood, ratingCleanliness, ratingValueOfMoney, ratingResponseTime ;
    private Site site ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        edtName = (EditText) findViewById(R.id.edt_name) ;
        edtEmail = (EditText) findViewById(R.id.edt_email) ;
        edtPhone = (EditText) findViewById(R.id.edt_phone) ;
        edtDOB = (EditText) findViewById(R.id.edt_dob) ;
        edtComment = (EditText) findViewById(R.id.edt_comment) ;
        inputName = (TextInputLayout) findViewById(R.id.input_name) ;
        inputEmail = (TextInputLayout) findViewById(R.id.input_email) ;
        imgCalender = (ImageView) findViewById(R.id.img_calender) ;
        imgSite = (ImageView) findViewById(R.id.img_site) ;
        imgCalender.setOnClickListener(this);
        btnSubmit = (Button) findViewById(R.id.btn_submit) ;
        btnSubmit.setOnClickListener(this);

        ratingService = (RatingBar) findViewById(R.id.rating_service) ;
        ratingQualityOfFood = (RatingBar) findViewById(R.id.rating_quality_of_food) ;
        ratingCleanliness = (RatingBar) findViewById(R.id.rating_cleanliness) ;
        ratingValueOfMoney = (RatingBar) findViewById(R.id.rating_value_of_money) ;
        ratingResponseTime = (RatingBar) findViewById(R.id.rating_response_time) ;

        // The site read here supplies the ids sent with the feedback and the logo path, and
        // validateFeedback reads it again through site.getId() and site.getOrgId().
        site = getHelper().getSite(this);

        // A null, empty or blank logo path falls back to the launcher icon; otherwise the path is
        // appended to the image host and "/appimages" with no separator added.
        if(site.getLogo() != null && site.getLogo().trim().length() > 0) {
            String url = "http://" + getHelper().getAppDetails().getImageIp(this) + "/appimages" + site.getLogo() ;
            ImageCache.loadImage(url, imgSite);
        } else {
            imgSite.setImageResource(R.drawable.ic_launcher_round);
        }

    }

    private void validateFeedback() {
        // Errors from an earlier attempt are cleared first, so only the field that fails this time
        // shows a message.
        inputEmail.setError(null);
        inputName.setError(null);
        String email = edtEmail.getText().toString() ;
        String name = edtName.getText().toString() ;
        String phone = edtPhone.getText().toString() ;
        String dob = edtDOB.getText().toString() ;
        String comment = edtComment.getText().toString() ;
        double service = ratingService.getRating() ;
        double cleanliness = ratingCleanliness.getRating() ;
        double valueOfMoney = ratingValueOfMoney.getRating() ;
        double foodQuality = ratingQualityOfFood.getRating() ;
        double responseTime = ratingResponseTime.getRating() ;

        // Only name and email are checked, name first, so with both invalid only the name error
        // shows; phone, date of birth, comment and ratings pass exactly as entered, and a rating
        // bar the user never touched sends its initial rating.
        if(TextUtils.isEmpty(name)) {
            edtName.requestFocus();
            inputName.setError(getResources().getString(R.string.enter_valid_name));
        } else if(TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            edtEmail.requestFocus();
            inputEmail.setError(getResources().getString(R.string.enter_valid_email));
        } else {
            Feedback feedback = new Feedback() ;
            feedback.setSiteId(site.getId());
            feedback.setOrgId(site.getOrgId());
            feedback.setEmail(email);
            feedback.setDob(dob);
            feedback.setPhone(phone);
            feedback.setName(name);
            feedback.setClienliness(cleanliness);
            feedback.setFoodQuality(foodQuality);
            feedback.setResponseTime(responseTime);
            feedback.setService(service);
            feedback.setValueOfMoney(valueOfMoney);
            feedback.setComment(comment);

            // Without a connection nothing is sent and the form keeps its contents, so the user
            // can submit again.
            if(NetworkUtil.checkNetworkConnection(this)) {
                new AddFeedbackTask(feedback).execute();
            } else {
                ApplicationUtil.showMessageNoConnection(btnSubmit, this);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow simply finishes the activity, returning to whichever screen opened it.
        if(item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId() ;
        if(id == R.id.btn_submit) {
            // The keyboard is hidden first so that the error message or progress dialog shown next
            // is not covered by it.
            ApplicationUtil.hideKeyboard(this);
            validateFeedback();
        } else if(id == R.id.img_calender) {
            DialogFragment newFragment = new DatePickerFragment();
            newFragment.show(getSupportFragmentManager(), "datePicker");
        }
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }

    /**
     * Posts one Feedback; onPreExecute and onPostExecute run on the main thread around
     * doInBackground, so the progress dialog opens before the request and is cancelled whatever
     * the result.
     */
    private class AddFeedbackTask extends AsyncTask<Void, Void, Boolean> {

        private Dialog progress ;
        private Feedback feedback ;

        AddFeedbackTask(Feedback feedback) {
            this.feedback = feedback ;
        }

        @Override
        protected void onPreExecute() {
            progress = ApplicationUtil.getProgress(FeedbackActivity.this) ;
            progress.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Gson gson = new Gson() ;
            Common com = new Common() ;
            com.setApi("feedback");
            com.setMethod("POST");
            com.setRequest(gson.toJson(feedback));

            HttpInvoker http = new HttpInvoker() ;
            try {
                String response = http.loadFromNetwork(com, FeedbackActivity.this);
                // Only a body exactly equal to "success" counts; any other body, a null response
                // or an IOException gives false.
                if(response != null && response.equals("success")) {
                    return true ;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean status) {
            progress.cancel();
            if(status) {
                Toast.makeText(FeedbackActivity.this, getResources().getString(R.string.feedback_successfully_added), Toast.LENGTH_SHORT).show();
                // On success the activity finishes and the user returns to the previous screen; on
                // failure the form stays filled for another try.
                finish();
            } else {
                ApplicationUtil.showMessage(btnSubmit, getResources().getString(R.string.error_in_submitting_feedback));
            }
        }
    }

    /**
     * Date-of-birth picker opened from the calendar icon; it writes its result straight into
     * edtDOB.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int day = c.get(Calendar.DAY_OF_MONTH);
            int month = c.get(Calendar.MONTH);
            int year = c.get(Calendar.YEAR);

            Calendar now = Calendar.getInstance();
            now.setTimeInMillis(System.currentTimeMillis());

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);
            // The maximum date is the current moment, so no date after today can be chosen.
            dialog.getDatePicker().setMaxDate(now.getTimeInMillis());

            return dialog ;
        }

        /**
         * DatePicker months are zero-based, hence month + 1: picking 5 March 2001 arrives as
         * (2001, 2, 5) and is written as 5/3/2001, with no zero padding.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Show the chosen date as day/month/year
            edtDOB.setText(day + "/" + (month + 1) + "/" + year);
        }
    }

}
