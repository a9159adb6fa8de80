/*
 * Shows the password-reset layout as a fragment; tapping its title view pops the hosting
 * activity's fragment back stack to return to the previous screen.
 */
package com.cyrero.movebond.models.fragment;

import android.view.View;

import com.cyrero.movebond.R;

public class PasswordResetFragment extends BaseFragments {

    private static final String TAG = "PasswordResetFragment";

    private View           backTitle;

    @Override
    public View initView() {
        View view = View.inflate(mContext, R.layout.fragment_resetpwd, null);
        backTitle = view.findViewById(R.id.title);
        return view;
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initListener() {
        // This dereferences backTitle, so initView must already have run and assigned it, or the
        // call throws a NullPointerException.
        backTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PasswordResetFragment.this.getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }
}
