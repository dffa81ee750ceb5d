/*
 * Sends the passenger's emergency contact name and phone to the common service's updateInfo
 * endpoint as a string map. It returns an Observable of the reply mapped through HttpResultFunc2.
 * The request runs on the IO scheduler and the result is delivered on the Android main thread.
 */
package com.evterel.personal.model;

import com.evterel.common.CommonService;
import com.evterel.component.Config;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.utils.EmUtil;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ContactModel {
    /***
     * 更新紧急联系人和联系电话
     * @param version
     * @param id
     * @param urgentName
     * @param urgentMobile
     * @return
     */
    public Observable<Object> updateEcnEcp(int version, long id, String urgentName, String urgentMobile) {
        // Every value is sent as a string, so version 3 becomes "3". The id value comes from
        // EmUtil.getPasId(), and the urgentMobile argument goes under the key urgentPhone.
        Map<String,String> map = new HashMap<>();
        map.put("version", String.valueOf(version));
        map.put("id", String.valueOf(EmUtil.getPasId()));
        map.put("urgentName", urgentName);
        map.put("urgentPhone", urgentMobile);
        return ApiManager
                .getInstance()
                .createApi(Config.HOST, CommonService.class)
                .updateInfo(map)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
