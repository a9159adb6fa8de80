package com.cyrero.movebond.models.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrero.movebond.util.LogUtil;

/**
 * Base for fragments that build their view through initView and keep their hidden state across
 * re-creation.
 */
public abstract class BaseFragments extends Fragment {
    private static final String STATE_SAVE_IS_HIDDEN = "STATE_SAVE_IS_HIDDEN";
    /**
     * Construction time in milliseconds since the epoch; setTime can replace it.
     */
    private long time = System.currentTimeMillis();
    public Context mContext;
    public Activity mActivity;

    public abstract View initView();

    public void initListener() {
    }

    public void initData() {
    }

    public void init() {
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Runs {@link #init()}, keeps references to the host activity and, when
     * re-created from a saved state, restores the fragment's hidden/shown state.
     *
     * @param savedInstanceState If the fragment is being re-created from
     *                           a previous saved state, this is the state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Runs before super.onCreate and before mContext and mActivity are set, so overrides of
        // init must not rely on them.
        init();
        mContext = getActivity();
        mActivity = getActivity();

        super.onCreate(savedInstanceState);

        // Only on re-creation: re-applies the hidden flag written in onSaveInstanceState under the
        // same key.
        if (savedInstanceState != null) {
            LogUtil.i("BaseFragments", "BaseFragments");
            boolean isHidden = savedInstanceState.getBoolean(STATE_SAVE_IS_HIDDEN);

            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            if (isHidden) {
                ft.hide(this);
            } else {
                ft.show(this);
            }
            ft.commit();
        }

    }

    /**
     * Returns the view built by {@link #initView()}.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @return Return the View for the fragment's UI.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Whatever initView returns becomes the fragment's view; null leaves the fragment without
        // a UI.
        View rootView = initView();

        return rootView;
    }

    /**
     * Runs {@link #initData()} and {@link #initListener()} once the host
     * activity has been created.
     *
     * @param savedInstanceState If the fragment is being re-created from
     *                           a previous saved state, this is the state.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // initData always runs before initListener, and both run before super.onActivityCreated.
        initData();
        initListener();

        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Saves whether the fragment is currently hidden.
     *
     * @param outState Bundle in which to place your saved state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        outState.putBoolean(STATE_SAVE_IS_HIDDEN, isHidden());
    }
}
