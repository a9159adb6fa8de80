/*
 * Supplies the view of the fifth and final page of the account deletion flow. onCreateView only
 * inflates its fixed layout, not attached, and keeps no state between calls.
 */
package com.example.commondataprivacy.deleteAccount;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.commondataprivacy.R;

/**
 * 删除账号页面5: the last step; Done sends the deletion.
 */
public class DeleteAccountFragment5 extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_delete_account_fragment5, container, false);
    }
}
