/*
 * Groups the presenter, model and view interfaces for identity confirmation. These cover
 * submitting a name, an identity string and two strings named facade and reverse, checking
 * confirmation, picking or taking a photo, fetching a QiNiu token and loading passenger info. The
 * model extends BaseModel and returns rx Observables, and the view has a separate callback for
 * each outcome.
 */
package com.evterel.personal.contract;

import com.evterel.component.entity.PassengerInfoResult;
import com.evterel.component.rxmvp.BaseModel;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.personal.entity.QiNiuYunTokenResult;

import rx.Observable;

public class IdentityConfirmContract {

    //创建IdentityConfirmPresenter接口 封装出要处理的业务逻辑
    public interface IdentityConfirmPresenter {
        void registration(long id, String name, String identity, String facade, String reverse);

        void isConfirmed();

        /**
         * x and y are the aspect ratio of the crop.
         */
        void chooseAPic(int x, int y);

        /**
         * Takes x and y in the same order and meaning as chooseAPic.
         */
        void takeAPicture(int x, int y);

        void getQiNiuToken();

        void getPassengerInfo(long id);
    }

    //创建IdentityConfirmModel接口 封装数据的获取(网络，数据库等)
    public interface IdentityConfirmModel extends BaseModel {

        /**
         * Registration and isConfirmed emit an untyped Object, so a caller must cast before
         * reading any field of the response.
         */
        Observable<Object> registration(long id, String name, String identity, String facade, String reverse);

        Observable<Object> isConfirmed();

        Observable<QiNiuYunTokenResult> getQiNiuToken();

        Observable<PassengerInfoResult> getPassengerInfo(long id);
    }

    //创建IdentityConfirmView接口 封装出视图操作
    public interface IdentityConfirmView {

        void showIdentityInfo();

        void identityConfirmSuccess();

        void showPassengerInfo(PassengerInfoResult passengerInfoResult);

        void getTokenSuccess(QiNiuYunTokenResult qiNiuYunTokenResult);

        /**
         * Named getManager here, unlike the getRxManager used by most other contracts in this
         * package.
         */
        RxManager getManager();
    }
}
