/*
 * Gives fragments a debug log line for each lifecycle and menu callback, tagged with the concrete
 * subclass's simple name, plus helpers for debug and info logging. Callbacks that return a value
 * log first and then return whatever the superclass gives. The others call the superclass first
 * and log afterwards, so each entry follows a completed callback. No behaviour changes; subclasses
 * override these methods as usual and keep the logging by calling super.
 */
package com.baidu.music.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.ixderex.mp3.qianqian.android.utils.LogUtil;

/**
 * Abstract, so it is used only through concrete fragments.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * getClass() resolves at runtime, so the tag names the subclass, not BaseFragment.
     */
    private void logLifecycle(String message) {
        LogUtil.d(getClass().getSimpleName(), "[Fragment Lifecycle] " + message);
    }

    /**
     * Final, so every subclass logs at debug level under the same tag as the lifecycle lines.
     */
    protected final void logDebug(String message) {
        LogUtil.d(getClass().getSimpleName(), message);
    }
    
    /**
     * Same tag as logDebug, but at info level; it is public, so other classes can log through a
     * fragment.
     */
    public final void logInfo(String message){
        LogUtil.info(getClass().getSimpleName(),message);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Logged after super returns, so a failure inside super leaves no line.
        super.onActivityCreated(savedInstanceState);
        logLifecycle("onActivityCreated()");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logLifecycle("onActivityResult()");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The first callback in a fragment's life, logged once the activity is attached.
        logLifecycle("onAttach()");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        logLifecycle("onConfigurationChanged()");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        logLifecycle("onContextItemSelected()");
        // Logged before the call, because the result of super is returned directly.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logLifecycle("onCreate()");
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        logLifecycle("onCreateAnimation()");
        // The support Fragment returns null by default, meaning no custom transition animation.
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        logLifecycle("onCreateContextMenu()");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        logLifecycle("onCreateOptionsMenu()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logLifecycle("onCreateView()");
        // The support Fragment returns null here, so a subclass must override this to supply a
        // view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logLifecycle("onDestroy()");
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
        logLifecycle("onDestroyOptionsMenu()");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        logLifecycle("onDestroyView()");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        logLifecycle("onDetach()");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The new hidden value is not included in the log line.
        logLifecycle("onHiddenChanged()");
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
        logLifecycle("onInflate()");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        logLifecycle("onLowMemory()");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        logLifecycle("onOptionsItemSelected()");
        // Returns the superclass result, which is false unless overridden, so the item stays
        // unhandled.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
        logLifecycle("onOptionsMenuClosed()");
    }

    @Override
    public void onPause() {
        super.onPause();
        logLifecycle("onPause()");
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        logLifecycle("onPrepareOptionsMenu()");
    }

    @Override
    public void onResume() {
        super.onResume();
        logLifecycle("onResume()");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Logged after the state has been written to outState.
        logLifecycle("onSaveInstanceState()");
    }

    @Override
    public void onStart() {
        super.onStart();
        logLifecycle("onStart()");
    }

    @Override
    public void onStop() {
        super.onStop();
        logLifecycle("onStop()");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView's view exists and before the saved view state is restored.
        logLifecycle("onViewCreated()");
    }
}
