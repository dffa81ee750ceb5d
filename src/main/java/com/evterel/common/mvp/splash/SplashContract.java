/*
 * Splits the splash screen into a view that closes itself and requests permission, a presenter for
 * update, location and company steps, and a model that returns reactive streams.
 */
package com.evterel.common.mvp.splash;

import com.evterel.component.entity.CompanyInfo;
import com.evterel.component.rxmvp.RxManager;

import rx.Observable;

public interface SplashContract {
    interface View {
        RxManager getRxManager();

        void actFinish();

        void checkPermission();
    }

    interface Presenter {
        void startLoc();

        void loadCompany(double latitude, double longitude, String adCode, String cityCode);

        void checkUpdate();
    }

    interface Model {
        Observable<CompanyInfo> loadCompanyInfo(double latitude, double longitude, String adCode, String cityCode);

        Observable<Integer> loadModeType();
    }
}
