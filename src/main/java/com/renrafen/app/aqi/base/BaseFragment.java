/*
 * Gives each subclass a FrameLayout root created in onCreateView. onViewCreated then calls
 * setUpView so the subclass can add its content, lays a centred ProgressBar over that content, and
 * calls setUpData last. The context saved in onAttach builds both the root and the bar, so both
 * depend on the fragment being attached first. isVisibleToUser mirrors whatever setUserVisibleHint
 * last received.
 */
package com.renrafen.app.aqi.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A fragment whose subclass inflates its content into parentView in setUpView, then starts
 * loading in setUpData. A loading indicator shows above the content until the subclass hides it.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView and onViewCreated
     * read it.
     */
    protected Context context;
    protected ViewGroup parentView;
    protected boolean isDataInitialized;
    protected boolean isVisibleToUser;

    private ProgressBar loadingProgressBar;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflater and container go unused; a FrameLayout root lets the progress bar sit
        // centred over whatever setUpView adds.
        parentView = new FrameLayout(context);
        return parentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUpView();
        // Added after setUpView, and a FrameLayout draws later children on top, so the bar covers
        // the subclass's content.
        loadingProgressBar = new ProgressBar(context);
        parentView.addView(loadingProgressBar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setUpData();
    }

    protected abstract void setUpView();

    protected abstract void setUpData();

    /**
     * Valid only after onViewCreated has created the bar; before that the field is still null.
     */
    protected void setLoadingProgressBarVisible(int visibility) {
        loadingProgressBar.setVisibility(visibility);
    }
}
