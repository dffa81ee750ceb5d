/*
 * Wraps runtime permission requests in an Observable. Nothing is checked until subscription.
 * Permissions already granted then short-circuit to true; otherwise a headless
 * RxPermissionsFragment attached to the activity asks the user. The activity must be a
 * FragmentActivity, since getFragment casts it.
 */
package com.evterel.component.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import rx.Observable;

/**
 * Runtime permissions as an Observable: request(...) emits true when all are granted.
 */
public class RxPermissions {

    private static final String TAG = "RxPermissions";

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(String... permissions) {
        // defer repeats the check on every subscription, so a permission granted since the
        // Observable was created is seen.
        return Observable.defer(() -> {
            if (isGranted(permissions)) {
                return Observable.just(true);
            }
            return getFragment().request(permissions);
        });
    }

    private boolean isGranted(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private RxPermissionsFragment getFragment() {
        FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
        RxPermissionsFragment fragment = (RxPermissionsFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RxPermissionsFragment();
            // commitNow adds the fragment synchronously, so the next lookup by tag finds it and no
            // second fragment is added.
            manager.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }
}
