/*
 * Builds and shows the app's alert dialogs, toasts and snackbars, and runs three feedback flows
 * that decide from stored counters whether to appear. Each flow reads and writes preferences
 * through TelenorPrefrences and records show and click events through AnalyticsManager. The two
 * question flows also write answers into the Firebase Realtime Database. The question dialogs page
 * between views with performAnimate, which slides one panel out to the left while the next slides
 * in from the right. Listener objects keep per-dialog state such as the current step, and each
 * call to a flow builds that state afresh, while the confirmation dialog hands its answer back
 * only through a static flag.
 */
package com.solletor.newsmix.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solletor.newsmix.R;
import com.solletor.newsmix.interfaces.Callback;
import com.solletor.newsmix.mixpanel.AnalyticsManager;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static members; the two public static fields are process-wide and shared by every
 * caller.
 */
public class DialogUtils {
    /**
     * Answer from the most recent showConfirmationDialog tap: true for the positive button, false
     * for the negative one. Only those button listeners write it, so it keeps its old value until
     * the user taps.
     */
    public static boolean is_confirmed;
    public static String rejectiontext;

    /**
     * Private so that the class, which has only static members, cannot be instantiated.
     */
    private DialogUtils() {
    }

    /**
     * Shows a one-button dialog. When the context is one of three activities, matched by simple
     * class name, the button finishes that activity as well as closing the dialog, so reading the
     * message also leaves that screen.
     */
    public static void showInformationalDialog(final Context context, String title, String message,
                                               final String positiveText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The context must be an Activity. Any other Context throws ClassCastException
                // here, but only when the button is tapped, not when the dialog is shown.
                Activity act = (Activity) context;
                // Matching uses the simple class name and ignores case. If one of these activities
                // is renamed, it silently falls into the plain-dismiss branch.
                if (act.getClass().getSimpleName().equalsIgnoreCase("SignUpActivity")) {
                    act.finish();
                    dialog.dismiss();
                } else if (act.getClass().getSimpleName().equalsIgnoreCase("ForgotPasswordActivity")) {
                    act.finish();
                    dialog.dismiss();
                } else if (act.getClass().getSimpleName().equalsIgnoreCase("TutorProfileActivity")) {
                    act.finish();
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Both listeners are empty. The support AlertDialog closes itself after any of its buttons is
     * clicked, so either button simply closes the dialog.
     */
    public static void showErrorDialog(Context context, String title, String message,
                                       String positiveText, String negativeText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Reports the choice only by writing is_confirmed. show() returns at once, so a caller that
     * reads the flag right after this call sees the previous answer. Closing the dialog with back
     * or an outside tap leaves the flag unchanged.
     */
    public static void showConfirmationDialog(Context context, String title, String message,
                                              String positiveText, String negativeText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                is_confirmed = true;
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                is_confirmed = false;
                dialog.dismiss();

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static void showGeneralDialog() {

    }

    public static void slideIn(View v) {

    }

    public static void slideToRight(View v) {

    }

    /**
     * The catch-all logs any failure under the DialogUtils tag instead of crashing the caller. An
     * example is a toast raised from a thread without a Looper.
     */
    public static void showToast(Context context, String msg, int duration) {
        try {
            Toast.makeText(context, msg, duration).show();
        } catch (Exception e) {
            Log.e("DialogUtils", e.getMessage(), e);
        }
    }

    /**
     * Resolves the string from the same context and shows it for the short duration. An unknown id
     * throws from getString, before the guarded call is reached.
     */
    public static void showToast(Context c, int msg_id) {
        showToast(c, c.getString(msg_id), Toast.LENGTH_SHORT);
    }

    /**
     * When show_retry is set, a Retry action is attached whose click only writes a debug log, so
     * the caller gets no retry callback.
     */
    public static void showSnackBar(View view, String msg, int duration, boolean show_retry) {
        Snackbar snackbar = Snackbar.make(view, msg, duration);
        if (show_retry) {
            snackbar.setAction("Retry", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Log.d("snackbar", "retry");

                }
            });
        }

        snackbar.show();
    }

    // Rating prompt, shown when the read article count is 10 more than a multiple of 15
    public static void handleForFeedbackDialog2(final Context context) {
        // Without a connection this returns with no message, unlike handleForFeedbackDialog1,
        // which shows a toast first.
        if (!Utils.isConnectingToInternet(context))
            return;
        TelenorPrefrences prefrences = TelenorPrefrences.create(context);
        // This method only reads the read count and never changes it. The submitted flag below is
        // the only state it sets, apart from the show counter.
        int completed_articles = prefrences.getIntAttribute("EXTRA_ARTICLE_READ_COUNT");

        // Once the user has gone to the store from this prompt, the flag is saved and the prompt
        // never shows again.
        if (!prefrences.getBooleanAttribute("EXTRA_FEEDBACK_2_SUBMITTED")) {
            completed_articles -= 10;
            // Java's remainder keeps the sign of the left operand, so counts below 10 give a
            // negative remainder and never match. Examples: 25 becomes 15 and shows the prompt, 10
            // becomes 0 and shows it, and 3 becomes -7 and does not.
            if (completed_articles % 15 == 0) {

                Typeface sfBold = FontUtils.SF_BOLD;

                final Dialog dialog = new Dialog(context);
                // The no-title feature has to be requested before setContentView; the platform
                // rejects the request once content has been added.
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.feedback2);
                // Back presses and outside taps are ignored, so only the two controls wired below
                // can close the dialog.
                dialog.setCancelable(false);
                // Replaces the default dialog window background with a transparent one, so only
                // the layout's own content is drawn.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                AppCompatButton btn_yes = (AppCompatButton) dialog.findViewById(R.id.btn_yes);
                btn_yes.setTypeface(sfBold);

                AppCompatImageView iv_cancel = (AppCompatImageView) dialog.findViewById(R.id.iv_cancel);

                // One listener serves both controls and branches on the id of the clicked view.
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        switch (v.getId()) {
                            case R.id.btn_yes:
                                // Offline, the store button only shows a toast and leaves the
                                // dialog open, so the user can tap again once connected.
                                if (!Utils.isConnectingToInternet(context)) {
                                    showToast(context,
                                            context.getResources().getString(
                                                    R.string.no_internet_connection),
                                            Toast.LENGTH_SHORT);
                                } else {
                                    // The market scheme opens the store app directly. If no app
                                    // handles it, the ActivityNotFoundException sends the user to
                                    // the store's web page instead.
                                    Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                    // To count with Play market backstack, After pressing
                                    // back button,
                                    // to taken back to our application, we need to add following
                                    // flags to intent.
                                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                                            | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                                            | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                                    try {
                                        context.startActivity(goToMarket);
                                    } catch (ActivityNotFoundException e) {
                                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
                                    }
                                    AnalyticsManager.getInstance(context).trackMixPanel("Feedback Dialog 2 Now Clicked");
                                    // The flag is saved only on this path. After a cancel, the
                                    // prompt shows again at the next matching count, for example
                                    // at 25 after 10.
                                    prefrences.saveAttribute("EXTRA_FEEDBACK_2_SUBMITTED", true);
                                    dialog.dismiss();
                                }
                                break;

                            case R.id.iv_cancel:
                                // Both branches dismiss the dialog; the connection check only
                                // chooses between a toast and the analytics event.
                                if (!Utils.isConnectingToInternet(context)) {
                                    showToast(context,
                                            context.getResources().getString(
                                                    R.string.no_internet_connection),
                                            Toast.LENGTH_SHORT);
                                    dialog.dismiss();
                                } else {
                                    dialog.dismiss();
                                    AnalyticsManager.getInstance(context).trackMixPanel("Feedback Dialog 2 Later Clicked");
                                }
                                break;

                            default:
                                break;
                        }
                    }
                };

                btn_yes.setOnClickListener(onClickListener);
                iv_cancel.setOnClickListener(onClickListener);

                dialog.show();

                // The show counter is raised right after show(), whatever the user then taps, and
                // is sent as Show_Count with the event.
                int totalShown = prefrences.getIntAttribute("feedback_2_count") + 1;
                prefrences.saveAttribute("feedback_2_count", totalShown);
                AnalyticsManager.getInstance(context).trackMixPanel("Feedback Dialog 2 Shown", "Show_Count", totalShown);
            }
        }
    }

    // Feedback questions, shown when the read article count is 5 more than a multiple of 15
    public static void handleForFeedbackDialog1(final Context context) {

        // Unlike the rating prompt, the offline case here tells the user with a toast before
        // returning.
        if (!Utils.isConnectingToInternet(context)) {
            showToast(context, context.getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT);
            return;
        }

        final TelenorPrefrences prefrences = TelenorPrefrences.create(context);
        int completed_articles = prefrences.getIntAttribute("EXTRA_ARTICLE_READ_COUNT");
        // Same remainder rule as handleForFeedbackDialog2, with an offset of 5: this dialog
        // matches 5, 20, 35 and so on, and the rating prompt matches 10, 25, 40, so the two never
        // fall on the same count. Nothing here checks an earlier submission before showing.
        completed_articles -= 5;
        if (completed_articles % 15 != 0)
            return;

        Typeface sfRegular = FontUtils.SF_REG;

        final Dialog dialog = new Dialog(context);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.feedback1);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // btn_yes is the step button that the listener reveals once a question page has slid in,
        // and it later triggers submit.
        final Button btn_yes = (Button) dialog.findViewById(R.id.btn_yes);
        btn_yes.setTypeface(sfRegular);

        AppCompatImageView iv_cancel = (AppCompatImageView) dialog.findViewById(R.id.iv_feedbak1_cancel);

        ((TextView) dialog.findViewById(R.id.title2)).setTypeface(sfRegular);
        final TextView thanks_tv = (TextView) dialog.findViewById(R.id.thanks_tv);
        thanks_tv.setTypeface(sfRegular);

        final TextView q1_tv = (TextView) dialog.findViewById(R.id.q1_tv);
        q1_tv.setTypeface(sfRegular);

        final CheckBox q1_cb1 = (CheckBox) dialog.findViewById(R.id.q1_cb1);
        q1_cb1.setTypeface(sfRegular);
        final CheckBox q1_cb2 = (CheckBox) dialog.findViewById(R.id.q1_cb2);
        q1_cb2.setTypeface(sfRegular);
        final CheckBox q1_cb3 = (CheckBox) dialog.findViewById(R.id.q1_cb3);
        q1_cb3.setTypeface(sfRegular);
        final CheckBox q1_cb4 = (CheckBox) dialog.findViewById(R.id.q1_cb4);
        q1_cb4.setTypeface(sfRegular);
        final TextView q1_suggestions = (TextView) dialog.findViewById(R.id.q1_suggestions);
        q1_suggestions.setTypeface(sfRegular);

        final TextView q2_tv = (TextView) dialog.findViewById(R.id.q2_tv);
        q2_tv.setTypeface(sfRegular);

        final CheckBox q2_cb1 = (CheckBox) dialog.findViewById(R.id.q2_cb1);
        q2_cb1.setTypeface(sfRegular);
        final CheckBox q2_cb2 = (CheckBox) dialog.findViewById(R.id.q2_cb2);
        q2_cb2.setTypeface(sfRegular);
        final CheckBox q2_cb3 = (CheckBox) dialog.findViewById(R.id.q2_cb3);
        q2_cb3.setTypeface(sfRegular);
        final CheckBox q2_cb4 = (CheckBox) dialog.findViewById(R.id.q2_cb4);
        q2_cb4.setTypeface(sfRegular);
        final CheckBox q2_cb5 = (CheckBox) dialog.findViewById(R.id.q2_cb5);
        q2_cb5.setTypeface(sfRegular);
        final TextView q2_suggestions = (TextView) dialog.findViewById(R.id.q2_suggestions);
        q2_suggestions.setTypeface(sfRegular);

        // rate is the first page. q1 follows a smile tap, q2 follows a cry tap, and performAnimate
        // slides from rate to one of them.
        final View rate = dialog.findViewById(R.id.rate_view);
        final View q1 = dialog.findViewById(R.id.q1);
        final View q2 = dialog.findViewById(R.id.q2);
        final View thanks = dialog.findViewById(R.id.thanks_rl);

        // Local abstract listener type that carries mutable fields across clicks. A single
        // instance is attached to all four controls, so they share one step counter and one yes/no
        // answer.
        abstract class FeedbackClick implements View.OnClickListener {
            boolean yes = true;
            int step = 1;
            View previousView = null;
        }

        FeedbackClick onClickListener = new FeedbackClick() {
            @Override
            public void onClick(View v) {
                // Every click, including cancel, advances step. The first click of any control
                // therefore sees step 2 and later clicks see 3 or more; the page-changing branches
                // act only at step 2.
                step++;
                switch (v.getId()) {

                    case R.id.iv_feedbak1_cancel:
                        if (!Utils.isConnectingToInternet(context)) {
                            dialog.dismiss();
                        } else {

                            dialog.dismiss();

                            AnalyticsManager.getInstance(context).trackMixPanel("Feedback Dialog 1 Cancel Clicked");
                        }
                        break;
                    case R.id.btn_not_now:
                        if (!Utils.isConnectingToInternet(context)) {

                            dialog.dismiss();
                        } else {

                            dialog.dismiss();

                            AnalyticsManager.getInstance(context).trackMixPanel("Feedback Dialog 1 Not Now Clicked");
                        }
                        break;
                    case R.id.btn_smile:
                    case R.id.btn_yes:
                        // At step 2, a smile or btn_yes tap normally slides in q1 and replaces the
                        // smile/cry row with btn_yes. If a positive answer is already stored, no
                        // questions are asked: the dialog closes and the thank-you text is shown
                        // as a toast.
                        if (step == 2) {
                            yes = true;
                            if (!prefrences.getBooleanAttribute("EXTRA_FEEDBACK_1_YES_SUBMITTED")) {
                                previousView = q1;
                                performAnimate(rate, q1, null);
                                btn_yes.setVisibility(View.VISIBLE);
                                dialog.findViewById(R.id.btn_smile).setVisibility(View.GONE);
                                dialog.findViewById(R.id.btn_cry).setVisibility(View.GONE);
                                dialog.findViewById(R.id.smile_cry_separator).setVisibility(View.GONE);
                                // This break leaves the switch before the submit path below, which
                                // runs only from step 3 on.
                                break;
                            } else {
                                // if feedback dummy submission is already done now show thank you

                                dialog.dismiss();
                                if (!yes)
                                    thanks_tv.setText("Thanks! We\u2019ll improve NewsMix based on your feedback!");

                                Toast.makeText(context, thanks_tv.getText().toString(), Toast.LENGTH_SHORT).show();
                                break;
                            }
                        }
                        // From step 3 on, a btn_yes tap submits. On the negative path the
                        // thank-you text is switched first, and submit then shows that text as its
                        // toast.
                        dialog.findViewById(R.id.line).setVisibility(View.GONE);
                        if (!yes)
                            thanks_tv.setText("Thanks! We\u2019ll improve NewsMix based on your feedback!");

                        // Offline, the dialog stays open with its answers intact, so the user can
                        // tap again after reconnecting; this branch does not depend on the exact
                        // step value.
                        if (!Utils.isConnectingToInternet(context)) {
                            showToast(context, context.getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT);
                            break;
                        } else {
                            submit(thanks_tv.getText().toString());
                            AnalyticsManager.getInstance(context).trackMixPanel(yes ? "Feedback Dialog 1 Yes Submit Clicked" : "Feedback Dialog 1 No Submit Clicked");
                            break;
                        }

                    case R.id.btn_cry:
                        // At step 2 the cry tap slides in q2 and marks the answer negative, then
                        // hides the smile/cry row like the smile path does.
                        if (step == 2) {
                            previousView = q2;
                            performAnimate(rate, q2, null);
                            btn_yes.setVisibility(View.VISIBLE);
                            dialog.findViewById(R.id.btn_smile).setVisibility(View.GONE);
                            dialog.findViewById(R.id.btn_cry).setVisibility(View.GONE);
                            dialog.findViewById(R.id.smile_cry_separator).setVisibility(View.GONE);
                            yes = false;
                        }
                        break;
                }
            }

            // Builds the record from the stored user id, a fixed app-version string and the server
            // timestamp placeholder, which the database replaces with its own time. Answers come
            // from the page that was shown. If no box is ticked and the suggestions are blank, it
            // shows an error toast and returns early, leaving the dialog open and writing nothing.
            private void submit(String msg) {
                Map<String, Object> object = new HashMap<>();
                String userId = prefrences.getStringAttribute("user_id");
                object.put("user_id", userId);
                object.put("timestamp", ServerValue.TIMESTAMP);
                object.put("app_version", "2.6(20)");
                // Used as a path segment below, so records are grouped by the question text of the
                // page answered, or by Happy for the placeholder answer.
                String feedbackType = "";
                if (yes) {
                    Map<String, Object> response = new HashMap<>();
                    if (!prefrences.getBooleanAttribute("EXTRA_FEEDBACK_1_YES_SUBMITTED")) {
                        if (!q1_cb1.isChecked() && !q1_cb2.isChecked() && !q1_cb3.isChecked() && !q1_cb4.isChecked() &&
                                q1_suggestions.getText().toString().trim().length() == 0) {

                            showToast(context, context.getResources().getString(R.string.err_msg_feedback), Toast.LENGTH_LONG);

                            return;
                        } else {
                            // Answers are keyed by each checkbox label and by the suggestions
                            // field's hint, so two boxes with the same label would overwrite each
                            // other in the map.
                            response.put(q1_cb1.getText().toString(), q1_cb1.isChecked() ? "Yes" : "No");
                            response.put(q1_cb2.getText().toString(), q1_cb2.isChecked() ? "Yes" : "No");
                            response.put(q1_cb3.getText().toString(), q1_cb3.isChecked() ? "Yes" : "No");
                            response.put(q1_cb4.getText().toString(), q1_cb4.isChecked() ? "Yes" : "No");
                            response.put(q1_suggestions.getHint().toString(), q1_suggestions.getText().toString());
                            object.put("Response", response);
                            feedbackType = q1_tv.getText().toString();
                        }

                    } else {
                        // Dummy response if user has already submitted yes feedback
                        response.put("Happy", "Yes");
                        feedbackType = "Happy";
                        object.put("Response", response);
                    }

                } else {
                    // Show error if user not selects any option
                    if (!q2_cb1.isChecked() && !q2_cb2.isChecked() && !q2_cb3.isChecked() && !q2_cb4.isChecked() &&
                            !q2_cb5.isChecked() && q2_suggestions.getText().toString().trim().length() == 0) {

                        showToast(context, context.getResources().getString(R.string.err_msg_feedback), Toast.LENGTH_LONG);
                        return;
                    } else {
                        Map<String, Object> response = new HashMap<>();
                        response.put(q2_cb1.getText().toString(), q2_cb1.isChecked() ? "Yes" : "No");
                        response.put(q2_cb2.getText().toString(), q2_cb2.isChecked() ? "Yes" : "No");
                        response.put(q2_cb3.getText().toString(), q2_cb3.isChecked() ? "Yes" : "No");
                        response.put(q2_cb4.getText().toString(), q2_cb4.isChecked() ? "Yes" : "No");
                        response.put(q2_cb5.getText().toString(), q2_cb5.isChecked() ? "Yes" : "No");
                        response.put(q2_suggestions.getHint().toString(), q2_suggestions.getText().toString());
                        feedbackType = q2_tv.getText().toString();
                        object.put("Response", response);
                    }
                }


                // Each record lands under Feedbacks, then the page's question, then the user id,
                // then the device time in milliseconds. Repeated submissions by one user therefore
                // do not overwrite each other unless they happen in the same millisecond.
                DatabaseReference mFirebaseFeedbackDatabaseReference = FirebaseDatabase.getInstance().getReference();
                mFirebaseFeedbackDatabaseReference.child("Feedbacks").child(feedbackType).child(userId).child(Long.toString(System.currentTimeMillis())).setValue(object);
                // setValue is asynchronous, so the flag, the toast and the dismissal below run
                // without waiting for the server to confirm the write.
                prefrences.saveAttribute(yes ? "EXTRA_FEEDBACK_1_YES_SUBMITTED" : "EXTRA_FEEDBACK_1_NO_SUBMITTED", true);
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        };


        btn_yes.setOnClickListener(onClickListener);
        iv_cancel.setOnClickListener(onClickListener);
        dialog.findViewById(R.id.btn_smile).setOnClickListener(onClickListener);
        dialog.findViewById(R.id.btn_cry).setOnClickListener(onClickListener);
        dialog.show();

        // Counted after show() on every display and sent as Show_Count. Unlike feedback_count,
        // this number is never checked before showing.
        int totalShown = prefrences.getIntAttribute("feedback_1_count") + 1;
        prefrences.saveAttribute("feedback_1_count", totalShown);
        AnalyticsManager.getInstance(context).trackMixPanel("Feedback Dialog 1 Shown", "Show_Count", totalShown);
    }

    /**
     * Multi-page rating and questions dialog. With alwaysShow false, it is gated by launch count,
     * earlier submission and the number of times it was shown. With alwaysShow true, only the
     * connection check applies, though the launch count is still incremented.
     */
    public static void handleForFeedbackDialog(final Context context, final boolean alwaysShow) {
        if (!Utils.isConnectingToInternet(context))
            return;
        // Each call made with a connection counts as one launch, and offline calls are not
        // counted. Calling this more than once per app start shifts which starts show the dialog;
        // for example, calls 1, 2 and 3 make the third one show it.
        int launchCount = TelenorPrefrences.create(context).getIntAttribute("launch_count");
        TelenorPrefrences.create(context).saveAttribute("launch_count", ++launchCount);

        // Unless forced, show only on the 3rd, 8th and 15th launch, fewer than 3 times and until submitted.
        if (!alwaysShow && (TelenorPrefrences.create(context).getBooleanAttribute("feedback_submitted") ||
                TelenorPrefrences.create(context).getIntAttribute("feedback_count") >= 3 ||
                !(launchCount == 3 || launchCount == 8 || launchCount == 15))) {
            // After launch 15 the count only grows, so without alwaysShow the dialog cannot appear
            // again. It also stops after three displays, because feedback_count is raised on every
            // show.
            return;
        }

        final Dialog dialog = new Dialog(context);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.feedback_newsmix);
        final RatingBar ratingBar = (RatingBar) dialog.findViewById(R.id.ratingbar);
        final Button btn_submit = (Button) dialog.findViewById(R.id.btn_submit);
        btn_submit.setTypeface(FontUtils.getOpenSansRegular(context));
        final Button btn_not_now = (Button) dialog.findViewById(R.id.btn_not_now);
        btn_not_now.setTypeface(FontUtils.getOpenSansRegular(context));

        ((TextView) dialog.findViewById(R.id.title)).setTypeface(FontUtils.getOpenSansRegular(context));

        final TextView q1_tv = (TextView) dialog.findViewById(R.id.q1_tv);
        q1_tv.setTypeface(FontUtils.getOpenSansRegular(context));
        final CheckBox q1_cb1 = (CheckBox) dialog.findViewById(R.id.q1_cb1);
        q1_cb1.setTypeface(FontUtils.getOpenSansRegular(context));
        final CheckBox q1_cb2 = (CheckBox) dialog.findViewById(R.id.q1_cb2);
        q1_cb2.setTypeface(FontUtils.getOpenSansRegular(context));
        final CheckBox q1_cb3 = (CheckBox) dialog.findViewById(R.id.q1_cb3);
        q1_cb3.setTypeface(FontUtils.getOpenSansRegular(context));
        final CheckBox q1_cb4 = (CheckBox) dialog.findViewById(R.id.q1_cb4);
        q1_cb4.setTypeface(FontUtils.getOpenSansRegular(context));
        final TextView q1_suggestions = (TextView) dialog.findViewById(R.id.q1_suggestions);
        q1_suggestions.setTypeface(FontUtils.getOpenSansRegular(context));

        final TextView q2_tv = (TextView) dialog.findViewById(R.id.q2_tv);
        q2_tv.setTypeface(FontUtils.getOpenSansRegular(context));

        final CheckBox q2_cb1 = (CheckBox) dialog.findViewById(R.id.q2_cb1);
        q2_cb1.setTypeface(FontUtils.getOpenSansRegular(context));
        final CheckBox q2_cb2 = (CheckBox) dialog.findViewById(R.id.q2_cb2);
        q2_cb2.setTypeface(FontUtils.getOpenSansRegular(context));
        final CheckBox q2_cb3 = (CheckBox) dialog.findViewById(R.id.q2_cb3);
        q2_cb3.setTypeface(FontUtils.getOpenSansRegular(context));
        final CheckBox q2_cb4 = (CheckBox) dialog.findViewById(R.id.q2_cb4);
        q2_cb4.setTypeface(FontUtils.getOpenSansRegular(context));


        // Caption under the stars that names the current rating.
        final TextView feedbackClue = (TextView)dialog.findViewById(R.id.rate_text);
        feedbackClue.setTypeface(FontUtils.getOpenSansRegular(context));

       ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
           @Override
           public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
               String feedbackText="";
               // Rounds to the nearest whole star: 2.5 becomes 3 and shows It's ok. A value of 0,
               // or anything outside 1 to 5, leaves the text empty and hides the caption.
               switch (Math.round(rating)) {
                   case 1:
                       feedbackText = "Hate it!";
                       break;
                   case 2:
                       feedbackText = "Needs improvement";
                       break;
                   case 3:
                       feedbackText = "It's ok";
                       break;
                   case 4:

                       feedbackText = "I like NewsMix";
                       break;
                   case 5:
                       feedbackText = "Loving it!";
                       break;
               }

               if(!TextUtils.isEmpty(feedbackText)){
                   feedbackClue.setText(feedbackText);
                   feedbackClue.setVisibility(View.VISIBLE);
               }else{
                   feedbackClue.setVisibility(View.GONE);
               }

           }
       });
        final View rate = dialog.findViewById(R.id.rate_view);
        final View q1 = dialog.findViewById(R.id.q1);
        final View q2 = dialog.findViewById(R.id.q2);
        final View thanks = dialog.findViewById(R.id.thanks_rl);
        // The root view's tag holds the current page number, starting at 1, so the Not Now
        // listener can report which page the user left from.
        dialog.findViewById(R.id.root).setTag(1);

        // Attached only to btn_submit; its step field starts at 1 and each tap moves one page.
        // Step 2 slides from the rating to the matching question page, step 3 slides to the other
        // question page and relabels the button, and step 4 writes the answers and plays the
        // thank-you animation. Later taps match no case.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            int step = 1;

            @Override
            public void onClick(View v) {
                step++;
                dialog.findViewById(R.id.root).setTag(step);
                // Recomputed on every tap from the current rating. The default of 3 counts as
                // positive, while a rating of 2 or lower starts with q2 and ends with q1.
                boolean positive = ratingBar.getRating() > 2;
                switch (step) {
                    case 2:
                        View animFrom = rate;
                        View animTo = positive ? q1 : q2;
                        performAnimate(animFrom, animTo, null);
                        AnalyticsManager.getInstance(context).trackMixPanel("Feedback Dialog Next Clicked", "Page_No", step);
                        break;
                    case 3:
                        performAnimate(positive ? q1 : q2, positive ? q2 : q1, null);
                        btn_submit.setText("Submit");
                        AnalyticsManager.getInstance(context).trackMixPanel("Feedback Dialog Next Clicked", "Page_No", step);
                        break;
                    case 4:
                        // Saved before the write, so the dialog is not offered again unless
                        // forced, even if the database write does not succeed.
                        TelenorPrefrences.create(context).saveAttribute("feedback_submitted", true);
                        Map<String, Object> object = new HashMap<>();
                        String userId = TelenorPrefrences.create(context).getStringAttribute("user_id");
                        object.put("user_id", userId);
                        // Stored as the raw float from the rating bar, not the rounded value used
                        // for the caption.
                        object.put("rating", ratingBar.getRating());
                        object.put("timestamp", ServerValue.TIMESTAMP);

                        Map<String, String> response = new HashMap<>();
                        response.put(q1_cb1.getText().toString(), q1_cb1.isChecked() ? "Yes" : "No");
                        response.put(q1_cb2.getText().toString(), q1_cb2.isChecked() ? "Yes" : "No");
                        response.put(q1_cb3.getText().toString(), q1_cb3.isChecked() ? "Yes" : "No");
                        response.put(q1_cb4.getText().toString(), q1_cb4.isChecked() ? "Yes" : "No");
                        // Unlike handleForFeedbackDialog1, the suggestion text is keyed by the
                        // fixed word Suggestions, and both pages are stored, each under its
                        // question text, whatever the rating.
                        response.put("Suggestions", q1_suggestions.getText().toString());
                        object.put(q1_tv.getText().toString(), response);

                        Map<String, String> response2 = new HashMap<>();
                        response2.put(q2_cb1.getText().toString(), q2_cb1.isChecked() ? "Yes" : "No");
                        response2.put(q2_cb2.getText().toString(), q2_cb2.isChecked() ? "Yes" : "No");
                        response2.put(q2_cb3.getText().toString(), q2_cb3.isChecked() ? "Yes" : "No");
                        response2.put(q2_cb4.getText().toString(), q2_cb4.isChecked() ? "Yes" : "No");
                        object.put(q2_tv.getText().toString(), response2);

                        DatabaseReference mFirebaseFeedbackDatabaseReference = FirebaseDatabase.getInstance().getReference();
                        // Records go under Feedback, then the user id, then the device time in
                        // milliseconds, a separate node from the Feedbacks tree used by
                        // handleForFeedbackDialog1.
                        mFirebaseFeedbackDatabaseReference.child("Feedback").child(userId).child(Long.toString(System.currentTimeMillis())).setValue(object);

                        (positive ? q2 : q1).setVisibility(View.GONE);
                        btn_not_now.setVisibility(View.GONE);
                        btn_submit.setVisibility(View.GONE);
                        thanks.setVisibility(View.VISIBLE);

                        Animation bounce = AnimationUtils.loadAnimation(context, R.anim.bounce);
                        // Damped cosine, value = 1 − e^(−t/0.2)·cos(20t). It is 0 at t = 0, swings
                        // around 1 with shrinking overshoot, and is about 0.997 at t = 1, so the
                        // icon ends almost exactly at its final state.
                        bounce.setInterpolator(new Interpolator() {
                            private double mAmplitude = 0.2;
                            private double mFrequency = 20;

                            @Override
                            public float getInterpolation(float time) {
                                return (float) (-1 * Math.pow(Math.E, -time / mAmplitude) *
                                        Math.cos(mFrequency * time) + 1);
                            }
                        });
                        bounce.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The dialog closes itself when the bounce ends, so the thank-you
                                // page stays up for exactly the animation's length.
                                dialog.dismiss();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        dialog.findViewById(R.id.thanks_iv).startAnimation(bounce);
                        AnalyticsManager.getInstance(context).trackMixPanel("Feedback Dialog Submit Clicked");
                        break;
                }
            }
        };
        btn_submit.setOnClickListener(onClickListener);
        btn_not_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // getTag returns the Integer set by the submit listener, so Page_No is the page
                // the user was on. The initial setTag(1) means the unboxing cast always has a
                // value.
                AnalyticsManager.getInstance(context).trackMixPanel("Feedback Dialog Not Now Clicked", "Page_No", ((int)dialog.findViewById(R.id.root).getTag()));

            }
        });


        // Counted before show(), on every display including forced ones, and compared with 3 in
        // the gate above.
        int totalShown = TelenorPrefrences.create(context).getIntAttribute("feedback_count") + 1;
        TelenorPrefrences.create(context).saveAttribute("feedback_count", totalShown);
        // Starts at three stars, which the positive test treats as positive. The change listener
        // is also notified, so the matching caption is visible from the start.
        ratingBar.setRating(3.0f);
        dialog.show();
        AnalyticsManager.getInstance(context).trackMixPanel("Feedback Dialog Shown", "Show_Count", totalShown);
    }

    /**
     * Slides animFrom left by its own width while animTo slides in from the right, both over 500
     * ms. With a width of 720, animFrom moves from 0 to −720 and animTo from 720 to 0. If animFrom
     * has not been laid out, its width is 0, so neither view moves and only the visibility swap is
     * seen at the end.
     */
    private static void performAnimate(final View animFrom, final View animTo
            , final Callback animEndCallback) {

        int width = animFrom.getWidth(); //get main width;

        {
            ObjectAnimator objAnim = ObjectAnimator.ofFloat(animFrom, "translationX", 0, -width);
            objAnim.setRepeatCount(0);
            objAnim.setDuration(500);
            // Made visible before the set starts, otherwise the incoming page would move while
            // still hidden.
            animTo.setVisibility(View.VISIBLE);
            ObjectAnimator objAnim2 = ObjectAnimator.ofFloat(animTo, "translationX", width, 0);
            objAnim2.setRepeatCount(0);
            objAnim2.setDuration(500);
            AnimatorSet set = new AnimatorSet();
            set.play(objAnim).with(objAnim2);

            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // GONE removes the outgoing page from layout. Its translationX is left at
                    // −width, and that offset stays if the same view is shown again.
                    animFrom.setVisibility(View.GONE);
                    // The callback receives two nulls. Every call in this class passes a null
                    // callback, so nothing runs here for them.
                    if (animEndCallback != null)
                        animEndCallback.call(null, null);
                }
            });
            set.start();
        }
    }

    /**
     * Acts only when there is no connection. With dismiss false it shows the offline toast; with
     * dismiss true it closes the given dialog if that dialog is non-null and showing. With a
     * connection it does nothing.
     */
    public static void checkInternet(Context context, Dialog dialog,
                                     boolean dismiss) {
        if (!Utils.isConnectingToInternet(context)) {
            if (!dismiss)
                showToast(context, context.getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT);
            else if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        }
    }
}
