/*
 * Defers lazyLoad until the view exists, the user visible hint is true and the fragment is
 * resumed, all at once. Whichever of onResume or setUserVisibleHint arrives last triggers
 * tryLazyLoad, and isLoaded keeps it to one load per view.
 */
package com.evterel.component.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Loads its data only once it is really shown: view created, visible to the user and resumed.
 */
public abstract class RxLazyFragment extends RxBaseFragment {

    private boolean isPrepared;

    private boolean isLoaded;

    protected abstract void lazyLoad();

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isPrepared = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        tryLazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            tryLazyLoad();
        }
    }

    private void tryLazyLoad() {
        if (isPrepared && !isLoaded && getUserVisibleHint() && isResumed()) {
            // isLoaded is set before calling lazyLoad, so a visibility change that arrives during
            // the load does not start a second one.
            isLoaded = true;
            lazyLoad();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // a new view loads again
        isPrepared = false;
        isLoaded = false;
    }
}
