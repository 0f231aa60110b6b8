/*
 * Loads the FAQ list once when the screen opens and shows every question and answer as formatted
 * HTML in a single text view. The swipe layout serves only as a loading indicator: its pull
 * gesture is disabled, and getFaqs turns its spinner on before the request and off after each
 * reply. The toolbar's navigation button closes the screen.
 */
package com.solletor.newsmix.activities;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solletor.newsmix.R;
import com.solletor.newsmix.datamodals.Faq;
import com.solletor.newsmix.datamodals.FaqResponseModel;
import com.solletor.newsmix.retrofitrestclient.ApiClient;
import com.solletor.newsmix.retrofitrestclient.ApiInterface;
import com.solletor.newsmix.utils.DialogUtils;
import com.solletor.newsmix.utils.Utils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FAQActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AppCompatImageView img_noresultfound;
    private ApiInterface apiInterface;
    private TextView tvFaq;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        initView();
        initToolbar();
        initListeners();
        // With no connection no request is made, and the time-out string is shown instead of the
        // internet message used when a request fails.
        if (Utils.isConnectingToInternet(FAQActivity.this)) {
            getFaqs();
        } else {
            DialogUtils.showToast(FAQActivity.this, getResources().getString(R.string.time_out), Toast.LENGTH_SHORT);
        }
    }

    private void initView() {
        img_noresultfound = (AppCompatImageView) findViewById(R.id.img_noresultfound_filter);
        tvFaq = (TextView) findViewById(R.id.tv_faq);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh_faq);
        // Disabling the layout blocks the pull-to-refresh gesture, while setRefreshing can still
        // show and hide the spinner. The user therefore cannot reload the list by pulling.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_filteractivity);
        toolbar.setTitle("FAQ");
    }

    private void initListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FAQActivity.this.finish();
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    public void getFaqs() {
        swipeRefreshLayout.setRefreshing(true);
        Call<FaqResponseModel> call = apiInterface.getFaqs();
        call.enqueue(new Callback<FaqResponseModel>() {
            @Override
            public void onResponse(Call<FaqResponseModel> call, Response<FaqResponseModel> response) {
                try {
                    // A null response skips straight to stopping the spinner, without any message.
                    if (response != null) {
                        if (response.body() != null && response.body().getStatus()) {
                            // The cast succeeds only if the returned list is an ArrayList;
                            // otherwise the ClassCastException reaches the generic catch and the
                            // text stays unchanged.
                            ArrayList<Faq> faqs = (ArrayList<Faq>) response.body().getFaqs();
                            if (faqs != null && faqs.size() > 0) {
                                String html = "";
                                for (int i = 0; i < faqs.size(); i++) {
                                    // Example: two entries produce "<b>Q: q1</b><br/><b>A:
                                    // </b>a1<br/><br/>" followed by the same block for q2. The
                                    // text is inserted as-is, so any tags inside questions or
                                    // answers are rendered too.
                                    html += "<b>Q: " + faqs.get(i).getQuestion() + "</b><br/>" + "<b>A: </b>"
                                            + faqs.get(i).getAnswer() + "<br/><br/>";
                                }
                                tvFaq.setText(Html.fromHtml(html));
                            } else {
                                // An empty or missing list clears any earlier text and shows the
                                // server's message instead.
                                tvFaq.setText("");
                                DialogUtils.showToast(FAQActivity.this, response.body().getMsg(), Toast.LENGTH_SHORT);
                            }
                        } else {
                            // An empty body or a false status is reported with the time-out
                            // string.
                            DialogUtils.showToast(FAQActivity.this, getResources().getString(R.string.time_out), Toast.LENGTH_SHORT);
                        }
                    }
                    // This line and both catches call setRefreshing(false), so the indicator is
                    // turned off after every reply.
                    swipeRefreshLayout.setRefreshing(false);
                } catch (NullPointerException ex) {
                    swipeRefreshLayout.setRefreshing(false);
                    ex.printStackTrace();
                } catch (Exception ex) {
                    swipeRefreshLayout.setRefreshing(false);
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<FaqResponseModel> call, Throwable t) {
                try {
                    swipeRefreshLayout.setRefreshing(false);
                    DialogUtils.showToast(FAQActivity.this, getResources().getString(R.string.internet_issue), Toast.LENGTH_SHORT);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
}
