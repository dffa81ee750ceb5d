/*
 * Presenter that loads passenger info through IdentityConfirmYesOrNotModelImpl and passes the
 * result straight to the view. The subscription is registered with the view's manager, and
 * failures are not reported because the listener is a no-error one.
 */
package com.evterel.personal.presenter;

import android.content.Context;

import com.evterel.component.entity.PassengerInfoResult;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.personal.contract.IdentityConfirmYesOrNotContract;
import com.evterel.personal.model.IdentityConfirmYesOrNotModelImpl;

public class IdentityConfirmYesOrNotPresenterImpl implements IdentityConfirmYesOrNotContract.IdentityConfirmPresenter {
    private IdentityConfirmYesOrNotContract.IdentityConfirmView view;
    private IdentityConfirmYesOrNotContract.IdentityConfirmModel model;
    private Context context;

    /**
     * Replacing the context through the setter affects only subscribers created afterwards. The
     * model built in the constructor keeps the original context.
     */
    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public IdentityConfirmYesOrNotPresenterImpl(IdentityConfirmYesOrNotContract.IdentityConfirmView view, Context context) {
        this.view = view;
        this.context = context;
        this.model = new IdentityConfirmYesOrNotModelImpl(context);
    }

    @Override
    public void getPassengerInfo(long passengerId) {
        // The result is not cached, unlike in GetPassengerPresenter and UploadHeadPhotoPresenter.
        view.getManager().add(model.getPassengerInfo(passengerId).subscribe(new MySubscriber<>(context, false, false, new NoErrSubscriberListener<PassengerInfoResult>() {
            @Override
            public void onNext(PassengerInfoResult broker) {
                view.showPassengerInfo(broker);
            }
        })));
    }
}
