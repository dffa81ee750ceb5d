/*
 * Static helpers that start the login, feedback and region-selection screens and pick the home
 * activity class; each one starts its activity from the given context without extra intent flags.
 */
package com.evterel.common.utils;

import android.content.Context;
import android.content.Intent;

import com.evterel.common.activity.FeedBackActivity;
import com.evterel.common.activity.HomeMapActivity;
import com.evterel.common.activity.LoginActivity;
import com.evterel.common.activity.RegionSelectActivity;
import com.evterel.common.mvp.home.HomeActivity;
import com.evterel.component.entity.CompanyInfo;
import com.evterel.component.utils.EmUtil;

/**
 * Function:跳转相关
 */
public class JumpUtil {

    public static Class<?> getJumpClass() {
        CompanyInfo info = EmUtil.getCompanyInfo();
        // Because modeType is set to 1 on the returned company info, the check below always picks
        // HomeActivity.
        info.modeType = 1;
        Class<?> homeClass = null;
        if (info.modeType == 1) {
            homeClass = HomeActivity.class;
        } else {
            homeClass = HomeMapActivity.class;
        }
        return homeClass;
    }

    public static void jumpToLogin(Context context) {
        // No new-task flag is added, so the context passed in should be an Activity.
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }


    /**
     * 跳转到添加反馈
     */
    public static void jumpToFeedBack(Context context, long id) {
        Intent intent = new Intent(context, FeedBackActivity.class);
        // The order id travels under the extra key "orderId".
        intent.putExtra("orderId", id);
        context.startActivity(intent);
    }

    /**
     * 跳转到地区选择界面
     */
    public static void jumpToRegionSelect(Context context) {
        Intent intent = new Intent(context, RegionSelectActivity.class);
        context.startActivity(intent);
    }


}
