package com.solletor.newsmix.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solletor.newsmix.R;

/**
 * The privacy consent dialog. It cannot be cancelled: the user either accepts or declines, and
 * the dialog is dismissed before the matching action runs.
 */
public class PrivacyFragment extends DialogFragment {

    private Runnable onAccept;
    private Runnable onDecline;

    public PrivacyFragment() {
    }

    @SuppressLint("ValidFragment")
    public PrivacyFragment(Runnable onAccept, Runnable onDecline) {
        this.onAccept = onAccept;
        this.onDecline = onDecline;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setCancelable(false);
        View rootView = inflater.inflate(R.layout.fragment_privacy, container, false);
        rootView.findViewById(R.id.btn_accept).setOnClickListener(view -> {
            dismiss();
            onAccept.run();
        });
        rootView.findViewById(R.id.btn_decline).setOnClickListener(view -> {
            dismiss();
            onDecline.run();
        });
        return rootView;
    }
}
