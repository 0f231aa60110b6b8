/*
 * Collects an age range and a gender from two spinners and posts them to the server, along with a
 * device ID and a stored messaging token. initView fills the spinner lists and creates the API
 * client, and initListeners checks the choices when Next is pressed. postUserData then sends the
 * request and handles the reply. On a successful reply the returned user ID and a collected flag
 * go to preferences, and the screen is replaced by category selection. The progress dialog field
 * is set before the request and dismissed in both callbacks.
 */
package com.solletor.newsmix.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.Toast;

import com.solletor.newsmix.R;
import com.solletor.newsmix.customadapters.SpinnerDataAdapter;
import com.solletor.newsmix.datamodals.DataCollectionResponseModal;
import com.solletor.newsmix.retrofitrestclient.ApiClient;
import com.solletor.newsmix.retrofitrestclient.ApiInterface;
import com.solletor.newsmix.utils.DialogUtils;
import com.solletor.newsmix.utils.TelenorPrefrences;
import com.solletor.newsmix.utils.Utils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DataCollectionActivity extends AppCompatActivity {
    private AppCompatSpinner spinnerAge, spinnerGender;
    private SpinnerDataAdapter spinnerAdapterAge, spinnerAdapterGender;
    private ArrayList<String> listAge = new ArrayList<>();
    private ArrayList<String> listGender = new ArrayList<>();
    private AppCompatButton btnNext;
    private ApiInterface apiInterface;
    /**
     * Held in a field so that the asynchronous callbacks, which run after postUserData has
     * returned, can dismiss the dialog it opened.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_datacollection);
        initView();
        initListeners();
    }

    private void initView() {
        // Built once per activity; every request from this screen goes through this instance.
        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // The order of these strings fixes the spinner positions checked on Next. Position 0 of
        // each list counts as no choice, so ages are accepted only at positions 1 to 5.
        listAge.add(getResources().getString(R.string.age_range_1));
        listAge.add(getResources().getString(R.string.age_range_2));
        listAge.add(getResources().getString(R.string.age_range_3));
        listAge.add(getResources().getString(R.string.age_range_4));
        listAge.add(getResources().getString(R.string.age_range_5));
        listAge.add(getResources().getString(R.string.age_range_6));

        // Four entries give gender positions 0 to 3. Position 0 means no choice, and position 3 is
        // sent as "na" instead of its text.
        listGender.add(getResources().getString(R.string.gender_range_1));
        listGender.add(getResources().getString(R.string.gender_range_2));
        listGender.add(getResources().getString(R.string.gender_range_3));
        listGender.add(getResources().getString(R.string.gender_range_4));

        spinnerAge = (AppCompatSpinner) findViewById(R.id.spinner_datacollection_age);
        spinnerAdapterAge = new SpinnerDataAdapter(DataCollectionActivity.this, listAge);
        spinnerAge.setAdapter(spinnerAdapterAge);

        spinnerGender = (AppCompatSpinner) findViewById(R.id.spinner_datacollection_gender);
        spinnerAdapterGender = new SpinnerDataAdapter(DataCollectionActivity.this, listGender);
        spinnerGender.setAdapter(spinnerAdapterGender);

        btnNext = (AppCompatButton) findViewById(R.id.btn_datacollection_next);
    }

    private void initListeners() {
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before the selections, so an offline user sees the
                // internet message even when nothing is selected.
                if (Utils.isConnectingToInternet(DataCollectionActivity.this)) {
                    if (spinnerAge.getSelectedItemPosition() == 0) {
                        DialogUtils.showToast(DataCollectionActivity.this, "Please select age.", Toast.LENGTH_SHORT);
                    } else if (spinnerGender.getSelectedItemPosition() == 0) {
                        DialogUtils.showToast(DataCollectionActivity.this, "Please select gender.", Toast.LENGTH_SHORT);
                    } else {
                        // The selected item's display text is what gets sent, so changing the age
                        // strings changes the values the server receives.
                        String age = spinnerAge.getSelectedItem().toString();
                        String gender = "";
                        // Example: picking the fourth gender entry (position 3) sends "na", while
                        // picking position 1 or 2 sends that entry's own text.
                        if (spinnerGender.getSelectedItemPosition() == 3) {
                            gender = "na";
                        } else {
                            gender = spinnerGender.getSelectedItem().toString();
                        }
                        postUserData(age, gender);
                    }
                } else {
                    DialogUtils.showToast(DataCollectionActivity.this, getResources().getString(R.string.internet_issue), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    private void postUserData(String age, String gender) {
        progressDialog = ProgressDialog.show(DataCollectionActivity.this, "", getResources().getString(R.string.please_wait));
        // Arguments go in this order: device ID, the token stored under "fcm_id", age, gender.
        // enqueue runs the call in the background and delivers the result to these callbacks on
        // the main thread.
        Call<DataCollectionResponseModal> call = apiInterface.postUserInfo(Utils.getDeviceUniqueID(DataCollectionActivity.this), TelenorPrefrences.create(DataCollectionActivity.this).getStringAttribute("fcm_id"), age, gender);
        call.enqueue(new Callback<DataCollectionResponseModal>() {
            @Override
            public void onResponse(Call<DataCollectionResponseModal> call, Response<DataCollectionResponseModal> response) {
                try {
                    // Dismissing first means the dialog closes on every path below, including one
                    // that throws into the catch.
                    progressDialog.dismiss();
                    if (response != null && response.body() != null) {
                        // A body whose status is false still carries a message; it is shown and
                        // the user stays on this screen to try again.
                        if (response.body().getStatus()) {
                            DialogUtils.showToast(DataCollectionActivity.this, response.body().getMsg(), Toast.LENGTH_SHORT);
                            // The "user_id" and "isdatacollected" values are saved before this
                            // screen closes and category selection opens.
                            TelenorPrefrences.create(DataCollectionActivity.this).saveAttribute("user_id", response.body().getId());
                            TelenorPrefrences.create(DataCollectionActivity.this).saveAttribute("isdatacollected", true);
                            // finish() only marks this activity to close, so startActivity still
                            // runs, and this screen is not left on the back stack behind category
                            // selection.
                            DataCollectionActivity.this.finish();
                            DataCollectionActivity.this.startActivity(new Intent(DataCollectionActivity.this, CategorySelectionActivity.class));
                        } else {
                            DialogUtils.showToast(DataCollectionActivity.this, response.body().getMsg(), Toast.LENGTH_SHORT);
                        }
                    } else {
                        // An HTTP error status leaves no body and so no message.
                        DialogUtils.showToast(DataCollectionActivity.this, getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT);
                    }
                } catch (NullPointerException ex) {
                    // A null dereference in the handling above is only logged, so the user gets no
                    // message for it.
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<DataCollectionResponseModal> call, Throwable t) {
                try {
                    // Retrofit reports both network errors and unparseable replies here; either
                    // way the dialog is dismissed and the internet message is shown.
                    progressDialog.dismiss();
                    DialogUtils.showToast(DataCollectionActivity.this, getResources().getString(R.string.internet_issue), Toast.LENGTH_SHORT);

                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
}
