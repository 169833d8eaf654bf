/*
 * Shows a dialog with an optional title, a text message and up to two buttons, and each part
 * appears only when its string is non-empty. newInstance stores the four strings as arguments and
 * onCreate copies them into fields. onCreateView then finds the views in prompt_dialog_view, and
 * onViewCreated fills them in. Click listeners are plain fields applied only in onViewCreated, so
 * they must be set before the dialog's view is created. They are not part of the saved state, and
 * a button whose listener is unset gets no click handler.
 */
package com.seltario.hongbao.base;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltario.hongbao.R;

/**
 * 弹框（标题、内容、确定按钮、取消按钮）
 */
public class PromptDialogFragment extends DialogFragment {
    /**
     * Prompt Title
     */
    private static final String ARG_TITLE = "arg_title";

    /**
     * Prompt Message
     */
    private static final String ARG_MESSAGE = "arg_message";

    /**
     * Prompt Positive Button Text
     */
    private static final String ARG_POSITIVE = "arg_positive";

    /**
     * Prompt Negative Button Text
     */
    private static final String ARG_NEGATIVE = "arg_negative";

    private static final String POSITIVE_VALUE = "确认";
    private static final String NEGATIVE_VALUE = "取消";

    private String title;
    private String message;
    private String positive;
    private String negative;
    private TextView mPromptDialogTitle;
    private LinearLayout mPromptDialogContent;
    private Button mPromptDialogNegativeButton;
    private Button mPromptDialogPositiveButton;
    //监听事件
    private View.OnClickListener mOnPositiveClickListener;
    private View.OnClickListener mOnNegativeClickListener;

    /**
     * New Instance
     *
     * @param title    Prompt Dialog Title
     * @param message  Prompt message except title
     * @param positive  Prompt Positive message
     * @param negative  Prompt Negative message
     *
     */
    public static PromptDialogFragment newInstance(String title, String message,
                                                   final String positive, final String negative) {
        PromptDialogFragment promptDialogFragment = new PromptDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_TITLE, title);
        bundle.putString(ARG_MESSAGE, message);
        bundle.putString(ARG_POSITIVE, positive);
        bundle.putString(ARG_NEGATIVE, negative);
        promptDialogFragment.setArguments(bundle);
        return promptDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key falls back to the empty string, which later counts as "hide this part".
        if (getArguments() != null) {
            //获取外界传入的四个值
            title = getArguments().getString(ARG_TITLE, "");
            message = getArguments().getString(ARG_MESSAGE, "");
            positive = getArguments().getString(ARG_POSITIVE, "");
            negative = getArguments().getString(ARG_NEGATIVE, "");
        }
        // On recreation, title and message come from the saved bundle, where empty values were
        // never written, so they read back as null and are treated as empty. The button texts are
        // read from the arguments bundle here.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString(ARG_TITLE);
            message = savedInstanceState.getString(ARG_MESSAGE);
            positive = getArguments().getString(ARG_POSITIVE, "");
            negative = getArguments().getString(ARG_NEGATIVE, "");
        }
        // STYLE_NO_TITLE removes the window's own title bar, so only the layout's
        // prompt_dialog_title view can show a title.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the DialogFragment places the returned view in its dialog
        // itself.
        View v = inflater.inflate(R.layout.prompt_dialog_view, container, false);
        mPromptDialogTitle = (TextView)v.findViewById(R.id.prompt_dialog_title);
        mPromptDialogContent = (LinearLayout)v.findViewById(R.id.prompt_dialog_content);
        mPromptDialogNegativeButton = (Button)v.findViewById(R.id.prompt_dialog_negative_button);
        mPromptDialogPositiveButton = (Button)v.findViewById(R.id.prompt_dialog_positive_button);
        return  v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Visibility is only ever switched on here, never off, so with an empty title the view
        // keeps whatever visibility the layout gives it.
        if(!TextUtils.isEmpty(title)) {
            mPromptDialogTitle.setVisibility(View.VISIBLE);
            mPromptDialogTitle.setText(title);
        }

        if(!TextUtils.isEmpty(message)) {
            //设置contentView
            TextView tv = new TextView(getActivity());
            tv.setText(message);
            mPromptDialogContent.addView(tv);
        }

        // As with the title, an empty positive text leaves the button at its layout visibility and
        // attaches no listener.
        if(!TextUtils.isEmpty(positive)) {
            mPromptDialogPositiveButton.setVisibility(View.VISIBLE);
            mPromptDialogPositiveButton.setText(positive);
            if(mOnPositiveClickListener != null) {
                mPromptDialogPositiveButton.setOnClickListener(mOnPositiveClickListener);
            }
        }

        if(!TextUtils.isEmpty(negative)) {
            mPromptDialogNegativeButton.setVisibility(View.VISIBLE);
            mPromptDialogNegativeButton.setText(negative);
            if(mOnNegativeClickListener != null) {
                mPromptDialogNegativeButton.setOnClickListener(mOnNegativeClickListener);
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Only non-empty strings are written. On restore, onCreate reads the title and message back
     * from this bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!TextUtils.isEmpty(title)) {
            outState.putString(ARG_TITLE, title);
        }
        if (!TextUtils.isEmpty(message)) {
            outState.putString(ARG_MESSAGE, message);
        }
        if (!TextUtils.isEmpty(positive)) {
            outState.putString(ARG_POSITIVE, positive);
        }
        if (!TextUtils.isEmpty(negative)) {
            outState.putString(ARG_NEGATIVE, negative);
        }
    }
    /**
     * Call this before the view is created, since onViewCreated is the only place a listener is
     * attached to the button.
     */
    public void setOnPositiveClickListener(View.OnClickListener onClickListener) {
        mOnPositiveClickListener = onClickListener;
    }

    public void setOnNegativeClickListener(View.OnClickListener onClickListener) {
        mOnNegativeClickListener = onClickListener;
    }
}
