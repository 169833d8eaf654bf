/*
 * Shows a progress dialog whose message comes from the arguments bundle filled by newInstance. It
 * keeps that message across recreation by writing it to the saved state and reading it back in
 * onCreateDialog.
 */
package com.seltario.hongbao.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

/**
 * 弹框（提示加载中）
 */
public class ProgressDialogFragment extends DialogFragment {
    /**
     * Prompt Message
     */
    private static final String ARG_MESSAGE = "arg_message";

    private String mMessage;
    private ProgressDialog mProgressDialog;

    /**
     * New Instance
     *
     * @param message Prompt Message
     */
    public static ProgressDialogFragment newInstance(String message) {
        ProgressDialogFragment progressDialogFragment = new ProgressDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_MESSAGE, message);
        progressDialogFragment.setArguments(bundle);
        return progressDialogFragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        if (getArguments() != null) {
            mMessage = getArguments().getString(ARG_MESSAGE, "");
        }

        // Saved state overrides the arguments. An empty message is never saved, so the lookup
        // returns null, which isEmpty treats the same as no message.
        if (savedInstanceState != null) {
            mMessage = savedInstanceState.getString(ARG_MESSAGE);
        }

        mProgressDialog = new ProgressDialog(getActivity());
        // Tapping outside cancels the dialog, so it may close before the caller dismisses it.
        mProgressDialog.setCanceledOnTouchOutside(true);
        if (!TextUtils.isEmpty(mMessage)) {
            mProgressDialog.setMessage(mMessage);
        }

        return mProgressDialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!TextUtils.isEmpty(mMessage)) {
            outState.putString(ARG_MESSAGE, mMessage);
        }
    }
}
