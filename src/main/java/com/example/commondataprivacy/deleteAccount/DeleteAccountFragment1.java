/*
 * Supplies the view of the opening page of the account deletion flow. onCreateView only inflates
 * its fixed layout with attachToRoot false, and the fragment manager adds it to the container.
 */
package com.example.commondataprivacy.deleteAccount;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.commondataprivacy.R;

/**
 * 删除账号页面1: what deleting the account means.
 */
public class DeleteAccountFragment1 extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_delete_account_fragment1, container, false);
    }
}
