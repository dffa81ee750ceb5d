/*
 * Fetches the passenger's money data by id from the personal service's finance endpoint, keeping
 * only replies that pass HttpResultFunc. The request runs on the IO scheduler and the result is
 * delivered on the Android main thread. RechargeModel makes the same finance call.
 */
package com.evterel.personal.model;

import android.content.Context;

import com.evterel.component.Config;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc;
import com.evterel.personal.PersenalService;
import com.evterel.personal.contract.MyWalletContract;
import com.evterel.personal.entity.MyMoneyBeanResult;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MyWalletModel implements MyWalletContract.Model {
    private Context context;

    public MyWalletModel(Context context) {
        this.context = context;
    }

    /**
     * A reply that fails the filter yields no item, so the subscriber cannot expect onNext on
     * every call.
     */
    @Override
    public Observable<MyMoneyBeanResult> getPassengerMoney(long id) {
        return ApiManager
                .getInstance()
                .createApi(Config.HOST, PersenalService.class)
                .finance(id)
                .filter(new HttpResultFunc<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
