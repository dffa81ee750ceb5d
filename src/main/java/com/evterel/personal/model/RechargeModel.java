/*
 * Backs the recharge contract with two requests to the personal service: the recharge
 * configuration, and the passenger's money data by id through finance. Each is filtered with
 * HttpResultFunc, so rejected replies produce no item. Each runs on the IO scheduler with results
 * on the Android main thread, and the two share no state.
 */
package com.evterel.personal.model;

import android.content.Context;

import com.evterel.component.Config;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc;
import com.evterel.personal.PersenalService;
import com.evterel.personal.contract.RechargeContract;
import com.evterel.personal.entity.MyMoneyBeanResult;
import com.evterel.personal.entity.RechargeConfig;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RechargeModel implements RechargeContract.Model {

    private Context context;

    public RechargeModel(Context context) {
        this.context = context;
    }

    @Override
    public Observable<RechargeConfig> rechargeConfigure() {
        return ApiManager
                .getInstance()
                .createApi(Config.HOST, PersenalService.class)
                .rechargeConfigure()
                .filter(new HttpResultFunc<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * This is identical to MyWalletModel.getPassengerMoney, so a change made to one is not
     * reflected in the other.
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
