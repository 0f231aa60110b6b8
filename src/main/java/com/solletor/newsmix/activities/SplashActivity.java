/*
 * Runs the launch screen. It reads an optional article id from the opening link and, when online,
 * checks the installed version against the server. After a short delay it asks for privacy consent
 * once, then moves on to the home screen. A newer server version stops the flow at an update
 * dialog; otherwise performChecks starts the delayed consent step. handleNavigation registers the
 * device once, after waiting for a stored push id, before finishAndGoToHome opens the home screen
 * and, for an article link, the article screen on top. Flags in the preferences store mark
 * accepted consent, a seen splash and finished registration, so later launches skip those steps.
 */
package com.solletor.newsmix.activities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.solletor.newsmix.AnalyticsTrackers;
import com.solletor.newsmix.R;
import com.solletor.newsmix.datamanagers.InstanceFactory;
import com.solletor.newsmix.datamodals.AppVersionModel;
import com.solletor.newsmix.datamodals.DataCollectionResponseModal;
import com.solletor.newsmix.fragments.PrivacyFragment;
import com.solletor.newsmix.retrofitrestclient.ApiClient;
import com.solletor.newsmix.retrofitrestclient.ApiInterface;
import com.solletor.newsmix.utils.DialogUtils;
import com.solletor.newsmix.utils.TelenorPrefrences;
import com.solletor.newsmix.utils.Utils;
import com.onesignal.OneSignal;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {


    private static final String EXTRA_ARTICLE_ID = "article_id";
    private static final String EXTRA_VIEW = "view";
    /**
     * Article id parsed from the opening link in onCreate. The value -1 means none, and
     * finishAndGoToHome then opens only the home screen.
     */
    private int articleId = -1;
    private static final String EXTRA_CONTEXT = "context";
    private static final String EXTRA_CONTEXT_HOME = "home";

    /**
     * Installed versionName, filled in by versionCheck just before it is compared with the server
     * value.
     */
    private String currentVersion;
    private ApiInterface apiInterface;

    private static final String EXTRA_IS_FROM_MENU = "isFromMenu";
    public static String IS_FROM_SPLASH = "isFromSplash";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);

        // This activity is not the root of its task, and the launcher started it again. Finishing
        // here returns the user to the task already running instead of replaying the splash.
        if (!isTaskRoot()) {

            final Intent intent = getIntent();
            final String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(android.content.Intent.ACTION_MAIN)) {
                finish();
                return;
            }

        }

        AnalyticsTrackers.getInstance().trackScreenView(getResources().getString(R.string.splash_screen), this);
        // The service is created before the online and offline branches split, because both
        // getAppVersion and the later registration in postFakeUserData use it.
        apiInterface = ApiClient.getClient().create(ApiInterface.class);

        if (getIntent().getData() != null) {

            List<String> segments = getIntent().getData().getPathSegments();

            // A path like /x/view/42 has "view" as its second segment and gives articleId 42.
            // Without a third segment, or with one that is not a number, articleId stays at -1.
            if (segments != null && segments.size() > 1 && segments.get(1).equals(EXTRA_VIEW) )
            {
                if (segments.size() > 2) {
                    try {
                        articleId = Integer.parseInt(segments.get(2));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

            }

        }

        // Offline, the version request is skipped and the flow goes straight to the delayed
        // consent step.
        if (!Utils.isConnectingToInternet(this)) {
            performChecks();
            return;
        }

        getAppVersion();
    }

    /**
     * Starts the delayed consent step. A stored user id means registration already happened, so
     * categories start loading during the wait. When the timer fires, an accepted consent flag
     * goes straight to navigation. Otherwise a PrivacyFragment is added and given the accept and
     * decline actions.
     */
    private void performChecks() {
        final TelenorPrefrences tp = TelenorPrefrences.create(this);
        try {
            {
                if(!TextUtils.isEmpty( TelenorPrefrences.create(this).getStringAttribute("user_id"))) {
                    InstanceFactory.getInstance(getApplicationContext()).getCategoryManager().getCategories();
                }
                // The delay is 3000 ms on the first launch and 1000 ms once seen_splash has been
                // stored.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Runnable accept = new Runnable() {
                            @Override
                            public void run() {
                                // Both flags are stored before navigating, so the next launch
                                // waits only 1000 ms and skips the consent dialog.
                                tp.saveAttribute("privacy_accepted", true);
                                tp.saveAttribute("seen_splash", true);
                                handleNavigation();
                            }
                        };
                        Runnable decline = new Runnable() {
                            @Override
                            public void run() {
                                // Declining closes the splash without navigating anywhere.
                                finish();
                            }
                        };

                        // The timer fires on its own thread; the dialog and the navigation run on
                        // the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (tp.getBooleanAttribute("privacy_accepted"))
                                    accept.run();
                                else {
                                    PrivacyFragment privacyFragment = new PrivacyFragment(accept, decline);
                                    // Allowing state loss lets the dialog be added after the user left
                                    // the screen; it shows when the screen starts again.
                                    getSupportFragmentManager().beginTransaction().add(privacyFragment, null).commitAllowingStateLoss();
                                }
                            }
                        });

                    }
                }, tp.getBooleanAttribute("seen_splash") ? 1000 : 3000);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Until isdatacollected is stored, navigation first goes through device registration. On
     * success, registration stores the flag and calls back here, and this second pass goes home.
     */
    private void handleNavigation() {
        if (!TelenorPrefrences.create(this).getBooleanAttribute("isdatacollected")) {
            postFakeUserData();
        }
        else
        {
            finishAndGoToHome();
        }

    }

    /**
     * Home is started first, so the article screen opens above it and leaving the article returns
     * home. Finishing removes the splash from the back stack.
     */
    private void finishAndGoToHome() {
        startActivity(new Intent(this, HomeActivity.class));
        if (articleId != -1) {
            startActivity(new Intent(this, ArticleDetailActivity.class).putExtra(EXTRA_ARTICLE_ID, articleId)
                    .putExtra(EXTRA_CONTEXT, EXTRA_CONTEXT_HOME));
        }
        finish();

    }

    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    private void getAppVersion() {
        // A response with status true goes to the version comparison. Any other answer (an error
        // status, or status false) and a failed request still continue through performChecks, a
        // failed request with a connection toast.
        apiInterface.getAppVersion().enqueue(new Callback<AppVersionModel>() {
            @Override
            public void onResponse(Call<AppVersionModel> call, Response<AppVersionModel> response) {
                try {

                    if (response != null && response.body() != null && response.body().getStatus()) {
                        versionCheck(response.body().getAppVersion());
                    } else {
                        performChecks();
                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<AppVersionModel> call, Throwable t) {
                try {
                    performChecks();
                    // performChecks has already started the consent timer, so the toast only
                    // informs and the flow goes on.
                    DialogUtils.showToast(SplashActivity.this, getResources().getString(R.string.internet_issue), Toast.LENGTH_SHORT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Compares versions as floats. For example, installed "2.0" against server "2.1" gives 2.0 <
     * 2.1, which shows the update dialog. An equal or older server version, or a null or empty
     * one, continues with performChecks.
     */
    private void versionCheck(String serverVersionForComparison) {
        try {

            currentVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;

            if (serverVersionForComparison != null && !serverVersionForComparison.isEmpty()) {

                float currentAppVersion = Float.valueOf(currentVersion);
                float serveAppVersion = Float.valueOf(serverVersionForComparison);

                if (currentAppVersion < serveAppVersion) {
                    // No dialog is shown once the activity is finishing, and in that case nothing
                    // else continues the flow.
                    if (!isFinishing())
                        showUpdateDialog();
                } else {
                    performChecks();
                }
            } else {
                performChecks();
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }


    /**
     * The dialog cannot be cancelled, so the user must choose. Update opens the store page and
     * closes the splash; cancel ends the whole process.
     */
    private void showUpdateDialog() {

        AlertDialog.Builder popupDialogBuilder = new AlertDialog.Builder(this);

        popupDialogBuilder.setTitle(getResources().getString(R.string.app_name_with_spaces));
        popupDialogBuilder.setMessage(getResources().getString(R.string.new_version_available));


        popupDialogBuilder.setPositiveButton(getResources().getString(R.string.btn_update), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                takeUserToPlayStore();
                dialog.dismiss();
                finish();
            }
        });

        popupDialogBuilder.setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                System.exit(0);

            }
        });

        popupDialogBuilder.setCancelable(false);
        popupDialogBuilder.show();
    }

    /**
     * Opens the store app through the market scheme. If no app handles it, the
     * ActivityNotFoundException falls back to the store's web page for the same package.
     */
    private void takeUserToPlayStore() {

        final String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }

    }

    /**
     * Back sends the user to the home screen instead of finishing this activity, so its timer and
     * any pending request stay alive.
     */
    @Override
    public void onBackPressed() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    /**
     * Registers the device with its unique id and the stored push id, passing "na" for the last
     * two values. On status true the returned id is saved as user_id and sent as a push tag, and
     * isdatacollected is set. A false status shows the server's message and closes the splash.
     */
    private void postFakeUserData() {

        final Handler handler = new Handler(Looper.getMainLooper());
        // Polls until the push id is stored, then registers the device; polling ends once the
        // screen is finishing.
        new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                final String fcmId = TelenorPrefrences.create(SplashActivity.this).getStringAttribute("fcm_id");

                if (TextUtils.isEmpty(fcmId)) {
                    // Checks again every 100 ms. For example, a push id saved 250 ms after the
                    // first check is found on the third retry, at 300 ms.
                    handler.postDelayed(this, 100);
                } else {
                    handler.removeCallbacks(this);


                    apiInterface.postUserInfo(Utils.getDeviceUniqueID(SplashActivity.this), fcmId, "na", "na").enqueue(new Callback<DataCollectionResponseModal>() {
                        @Override
                        public void onResponse(Call<DataCollectionResponseModal> call, Response<DataCollectionResponseModal> response) {

                            try {

                                if(response!= null && response.body() != null) {
                                    if(response.body().getStatus()) {
                                        TelenorPrefrences prefrences = TelenorPrefrences.create(SplashActivity.this);
                                        // Saved before the tag is built, because the tag reads
                                        // user_id back from preferences.
                                        prefrences.saveAttribute("user_id", response.body().getId());

                                        try
                                        {
                                            JSONObject tags = new JSONObject();
                                            tags.put("user_id",prefrences.getStringAttribute("user_id"));
                                            // Any failure while building or sending the tag is
                                            // swallowed, so navigation still goes on.
                                            OneSignal.sendTags(tags);
                                        }
                                        catch (Exception ex)
                                        {}
                                        // The flag is stored before handleNavigation runs, so that
                                        // call goes home instead of starting registration again.
                                        prefrences.saveAttribute("isdatacollected", true);

                                        handleNavigation();
                                    }
                                    else {
                                        DialogUtils.showToast(SplashActivity.this, response.body().getMsg(), Toast.LENGTH_SHORT);
                                        finish();
                                    }
                                }
                                else {
                                    // An HTTP error status leaves no body and so no message.
                                    DialogUtils.showToast(SplashActivity.this, getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT);

                                    finish();
                                }

                            } catch (NullPointerException e) {
                                e.printStackTrace();
                                // A NullPointerException while handling the response also closes
                                // the splash.
                                finish();
                            }
                        }

                        @Override
                        public void onFailure(Call<DataCollectionResponseModal> call, Throwable t) {
                            try {
                                DialogUtils.showToast(SplashActivity.this, getResources().getString(R.string.internet_issue), Toast.LENGTH_SHORT);
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                            finish();
                        }
                    });
                }
            }
        }.run();
    }
}
