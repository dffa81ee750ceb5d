/*
 * Turns a runtime permission request into one Boolean: request stores a fresh subject and starts
 * the request, and onRequestPermissionsResult emits true only when every result is granted, then
 * completes and drops the subject.
 */
package com.evterel.component.permission;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import rx.subjects.PublishSubject;

/**
 * Headless fragment that asks for permissions and reports whether all were granted.
 */
public class RxPermissionsFragment extends Fragment {

    private static final int REQUEST_CODE = 42;

    private PublishSubject<Boolean> subject;

    PublishSubject<Boolean> request(String[] permissions) {
        subject = PublishSubject.create();
        requestPermissions(permissions, REQUEST_CODE);
        return subject;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Answers for other request codes, or answers when no request is pending, are ignored.
        if (requestCode != REQUEST_CODE || subject == null) {
            return;
        }
        // An empty result array counts as denied, and [GRANTED, DENIED] also gives false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        PublishSubject<Boolean> s = subject;
        // The subject is cleared before emitting, so a repeated callback finds no subject and
        // returns.
        subject = null;
        s.onNext(granted);
        s.onCompleted();
    }
}
