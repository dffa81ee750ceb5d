/*
 * Phone helpers for screens: dialling, dialling through an order's privacy number, picking a
 * contact and hiding the keyboard. callPrivacy fetches the number on the io scheduler and dials on
 * the main thread through call, which only opens the dialer. Picking a contact takes two steps:
 * getContacts starts the picker from a fragment, and that fragment's onActivityResult passes its
 * result code and intent to handleResult, which reads the first row of the chosen entry.
 */
package com.evterel.component.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.evterel.component.ApiService;
import com.evterel.component.Config;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc2;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PhoneUtil {

    /**
     * 联系人
     */
    public static class UserPhone {
        public String name;
        public String phoneNo;
    }

    /**
     * Opens the dialer with the number filled in.
     */
    public static void call(Activity activity, String phone) {
        // ACTION_DIAL only fills in the number, so no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        activity.startActivity(intent);
    }

    /**
     * Dials the order's privacy number; the plain number when the server gives none or fails.
     */
    public static void callPrivacy(Activity activity, long orderId, String phone) {
        // A blank privacy number or an error falls back to the plain phone number.
        ApiManager.getInstance().createApi(Config.HOST, ApiService.class)
                .queryPrivacyPhone(orderId)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(privacyPhone -> call(activity, StringUtils.isNotBlank(privacyPhone) ? privacyPhone : phone),
                        throwable -> call(activity, phone));
    }

    /**
     * Picks a phone number from the contacts; the answer comes to the fragment's
     * onActivityResult, read it with handleResult.
     */
    public static void getContacts(Fragment fragment, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * @return null when nothing was picked
     */
    public static UserPhone handleResult(Context context, int resultCode, Intent data) {
        // A cancelled pick, a missing intent or a missing uri gives null.
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return null;
        }
        String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER};
        // try-with-resources closes the cursor on every return.
        try (Cursor cursor = context.getContentResolver().query(data.getData(), projection, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            UserPhone userPhone = new UserPhone();
            // Indexes 0 and 1 follow the projection order: name first, then number.
            userPhone.name = cursor.getString(0);
            String number = cursor.getString(1);
            // Spaces and hyphens are stripped, so "138 0013-8000" becomes "13800138000"; a null
            // number becomes "".
            userPhone.phoneNo = number == null ? "" : number.replaceAll("[\\s-]", "");
            return userPhone;
        }
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view still supplies a window token.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
