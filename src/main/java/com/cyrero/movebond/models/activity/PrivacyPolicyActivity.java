package com.cyrero.movebond.models.activity;

import com.example.commondataprivacy.utils.CommonUtil;

/**
 * The privacy policy of the sign-up agreement: the policy page in the assets for the current
 * locale, found as the data privacy screen finds it.
 */
public class PrivacyPolicyActivity extends AboutWebActivity {

    @Override
    protected String getUrl() {
        return CommonUtil.getPrivacyPath(this);
    }
}
