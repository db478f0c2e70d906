package com.bellatec.facehub.framework;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bellatec.facehub.http.api.Logger;

/**
 * Base of the app's fragments. A subclass builds its view in initView; once the activity is
 * created, initData fills it and then initListener hooks up its listeners. Both run again whenever
 * the view is built again. Every lifecycle step is logged, as BaseSwipeActivity does for
 * activities.
 */
public abstract class BaseFragment extends Fragment {

    /** The activity this fragment is attached to; set in onAttach, so initView can use it. */
    protected Activity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // super.onAttach has run, so getActivity is already set here.
        mActivity = getActivity();
        mFastLog("onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFastLog("onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFastLog("onCreateView");
        // A null view leaves getRootView null; initData and initListener still run in
        // onActivityCreated.
        return initView(inflater);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mFastLog("onActivityCreated");
        // initListener may use what initData made (adapters, presenters), so the order is fixed.
        initData();
        initListener();
    }

    @Override
    public void onStart() {
        super.onStart();
        mFastLog("onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        mFastLog("onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        mFastLog("onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        mFastLog("onStop");
    }

    @Override
    public void onDestroyView() {
        // Logged before super, so the entry comes while the view still exists.
        mFastLog("onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        mFastLog("onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        mFastLog("onDetach");
        super.onDetach();
    }

    /**
     * Builds the fragment's view; the default builds none, like Fragment.onCreateView. A subclass
     * that overrides onCreateView itself skips this, and initData and initListener still run.
     */
    protected View initView(LayoutInflater inflater) {
        return null;
    }

    public void initData() {
    }

    public void initListener() {
    }

    /**
     * Offers the activity's back press to the fragment first; true means the fragment used it, so
     * the activity does nothing more with it.
     */
    public boolean onBackPressHandled() {
        return false;
    }

    /** The view built for this fragment, or null while it has none. */
    public View getRootView() {
        // Null before onCreateView returns and after onDestroyView.
        return getView();
    }

    private void mFastLog(String event) {
        // The subclass name, so each fragment's steps can be told apart in the log.
        Logger.v("fragment_facehub", getClass().getName() + "\n" + event);
    }
}
