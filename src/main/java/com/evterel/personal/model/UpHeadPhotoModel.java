/*
 * Changes the passenger's avatar by sending version, id and the given filePath under the key
 * avatar to the common service's updateInfo endpoint. The reply is mapped through HttpResultFunc2,
 * requested on the IO scheduler and observed on the Android main thread.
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

public class UpHeadPhotoModel {
    /***
     * 改头像
     * @param filePath
     * @param id
     * @param version
     * @return
     */
    public Observable<Object> upHeadPhoto(String filePath, long id, int version) {
        // No upload or conversion happens here, so filePath must already be the value to store as
        // the avatar. The id value comes from EmUtil.getPasId().
        Map<String,String> map = new HashMap<>();
        map.put("version", String.valueOf(version));
        map.put("id", String.valueOf(EmUtil.getPasId()));
        map.put("avatar", filePath);
        return ApiManager
                .getInstance()
                .createApi(Config.HOST, CommonService.class)
                .updateInfo(map)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
