/*
 * Updates the passenger's name by sending version, id and name as a string map to the common
 * service's updateInfo endpoint. The reply is mapped through HttpResultFunc2, requested on the IO
 * scheduler and observed on the Android main thread.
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

public class NameModel {
    /***
     * 更新姓名
     * @param version
     * @param id
     * @param trueName
     * @return
     */
    public Observable<Object> updateName(int version, long id, String trueName) {
        // The id value comes from EmUtil.getPasId(), and numbers are sent as strings, so version 2
        // is sent as "2".
        Map<String,String> map = new HashMap<>();
        map.put("version", String.valueOf(version));
        map.put("id", String.valueOf(EmUtil.getPasId()));
        map.put("name", trueName);
        return ApiManager
                .getInstance()
                .createApi(Config.HOST, CommonService.class)
                .updateInfo(map)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
