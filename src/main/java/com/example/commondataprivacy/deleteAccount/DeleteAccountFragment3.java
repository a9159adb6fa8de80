/*
 * Shows the verification-code entry and a resend button with a 60-second countdown that disables
 * the button while it runs. The host must implement ResendEmailListener: onAttach casts the
 * activity, a tap on the countdown view calls resend, and the host then calls reCount. The
 * IS_RECOUNT argument decides whether the countdown starts when the view is created, and the host
 * reads the typed code through getVerifyCode.
 */
package com.example.commondataprivacy.deleteAccount;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.example.commondataprivacy.R;

/**
 * 删除账号页面3
 */
public class DeleteAccountFragment3 extends Fragment {

    public static final String IS_RECOUNT = "is_recount";
    private EditText mVerifyCodeEt;
    private TextView mCountDownTv;
    private boolean isThirdLogin;
    private String url;
    private String userName;
    private String accessToken;
    private String thirdUserId;
    private int clientId;
    private String userId;
    private String sid;
    private String email;
    private String password;
    private ResendEmailListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host does not implement ResendEmailListener.
        if (activity != null) {
            listener = (ResendEmailListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_delete_account_fragment3, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mVerifyCodeEt = (EditText) view.findViewById(R.id.delete_account_verification_code_edit);
        mCountDownTv = (TextView) view.findViewById(R.id.delete_account_verification_code_tv);
        mCountDownTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.resend();
            }
        });

        Bundle arguments = getArguments();
        if (arguments != null) {
            boolean isCount = arguments.getBoolean(IS_RECOUNT);
            if (isCount) {
                timer.start();
            }
        }
    }

    /**
     * Created with the fragment, not with the view; onTick divides the remaining milliseconds by
     * 1000, so with 59000 ms left the label reads the resend text followed by (59s).
     */
    private CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {

        @Override
        public void onTick(long l) {
            // Disabled and greyed while counting so resend cannot be tapped; onFinish re-enables
            // it with a white background.
            mCountDownTv.setEnabled(false);
            mCountDownTv.setBackgroundResource(R.color.account_grey);
            String setTime = getResources().getString(R.string.delete_resend) + "(%ss)";
            String format = String.format(setTime, String.valueOf(l / 1000));
            mCountDownTv.setText(format);
        }

        @Override
        public void onFinish() {
            mCountDownTv.setEnabled(true);
            mCountDownTv.setBackgroundResource(R.color.white);
            mCountDownTv.setText(getString(R.string.delete_resend));
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelled with the view so no tick or finish touches the old view or resources after it
        // is torn down.
        timer.cancel();
    }

    public String getVerifyCode() {
        return mVerifyCodeEt.getText().toString();
    }

    /**
     * Called by the host after a resend succeeds; starts the same 60-second countdown again.
     */
    public void reCount() {
        timer.start();
    }

    interface ResendEmailListener {
        void resend();
    }
}
