/*
 * Base fragment that inflates a subclass-supplied layout, keeps its root view and host activity,
 * and lets subclasses finish setup in finishCreateView. Lifecycle order matters: onAttach stores
 * the activity, onCreateView stores parentView, onViewCreated calls finishCreateView then
 * onTryVisible, and onDestroyView clears mRxManager. Location and order-change callbacks are
 * empty, so subclasses override only what they need. showLoading and hideLoading share the
 * progress HUD through the hud field.
 */
package com.evterel.component.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evterel.component.entity.EmLoc;
import com.evterel.component.loc.LocObserver;
import com.evterel.component.push.OrderChangeObserver;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.component.widget.RxProgressHUD;

public abstract class RxBaseFragment extends Fragment implements LocObserver,OrderChangeObserver {

    public View parentView;
    public FragmentActivity activity;
    /**
     * Cleared in onDestroyView each time the view is torn down.
     */
    protected RxManager mRxManager = new RxManager();

    /**
     * Set by onVisible and reset only by onInvisible; while it is true, onTryVisible does not call
     * onVisible again.
     */
    private boolean isVisible;

    protected RxProgressHUD hud;

    public abstract int getLayoutResId();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View parentView = inflater.inflate(getLayoutResId(), container, false);
        this.parentView = parentView;
        return parentView;
    }

    public View getClickView() {
        return null;
    }

    public abstract void finishCreateView(Bundle state);

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // finishCreateView runs first so subclass views are set up before onVisible fires.
        this.finishCreateView(savedInstanceState);
        this.onTryVisible();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRxManager.clear();
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // Assumes the host is a FragmentActivity; any other Activity type throws
        // ClassCastException here.
        this.activity = (FragmentActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that getApplicationContext falls back to getActivity after detach.
        this.activity = null;
    }

    @Nullable
    public Context getApplicationContext() {
        // Prefers the cached activity, then getActivity(), and returns null only when both are
        // null.
        Activity host;
        if (this.activity == null) {
            if (this.getActivity() == null) {
                return null;
            }
            host = this.getActivity();
        } else {
            host = this.activity;
        }

        return host.getApplicationContext();
    }

    public void onTryVisible() {
        if (this.isAdded() && !this.isVisible) {
            this.onVisible();
        }

    }

    public void onVisible() {
        this.isVisible = true;
    }

    public void onInvisible() {
        this.isVisible = false;
    }

    /**
     * Searches parentView with an unchecked cast, so call it only after onCreateView; a mismatched
     * type fails at the caller's assignment.
     */
    public <T extends View> T $(@IdRes int resId) {
        return (T) this.parentView.findViewById(resId);
    }

    protected void initRecyclerView() {
    }

    protected void initRefreshLayout() {
    }

    protected void loadData() {
    }

    protected void finishTask() {
    }

    protected void showProgressBar() {
    }

    protected void hideProgressBar() {
    }

    protected void showLoading(boolean cancelable, String title, String message, DialogInterface.OnDismissListener onDisListener) {
        // Each call builds a new HUD and replaces hud, so hideLoading dismisses only the latest
        // one.
        hud = new RxProgressHUD.Builder(getActivity())
          .setCancelable(cancelable)
          .setTitle(title)
          .setMessage(message)
          .setOnDismissListener(onDisListener)
          .create();
        this.hud.show();

    }

    @Override
    public void receiveLoc(EmLoc emLoc) {

    }

    @Override
    public void onDriverLocChange(long orderId, double latitude, double longitude, float bearing, String serviceType) {

    }

    @Override
    public void onOrderStatusChange(long orderId, int status, String serviceType) {

    }

    protected void hideLoading() {
        // Does nothing unless a HUD exists, is showing, and the fragment still has an activity.
        if (this.hud != null && this.hud.isShowing() && this.getActivity() != null) {
            this.hud.dismiss();
        }

    }
}
