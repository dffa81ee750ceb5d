/*
 * Presenter for the identity confirmation screen. It submits the name, ID number and two image
 * URLs, fetches an upload token, queries confirmation state and passenger info through
 * IdentityConfirmModelImpl, and reports successes to the view. It also launches PictureSelector to
 * take or pick one image cropped to a caller-given aspect ratio. Both picker methods cast the
 * stored context to Activity, so it must be an Activity when they are called. Both pickers return
 * through the same CHOOSE_REQUEST request code.
 */
package com.evterel.personal.presenter;

import android.app.Activity;
import android.content.Context;

import com.evterel.component.entity.PassengerInfoResult;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.personal.contract.IdentityConfirmContract;
import com.evterel.personal.entity.QiNiuYunTokenResult;
import com.evterel.personal.model.IdentityConfirmModelImpl;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;

public class IdentityConfirmPresenterImpl implements IdentityConfirmContract.IdentityConfirmPresenter {
    private IdentityConfirmContract.IdentityConfirmView view;
    private IdentityConfirmContract.IdentityConfirmModel model;
    private Context context;

    /**
     * Context used for new subscribers and for the picker launches.
     */
    public Context getContext() {
        return context;
    }

    /**
     * Replacing the context affects later subscribers and picker launches only. The model keeps
     * the context it was built with in the constructor.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public IdentityConfirmPresenterImpl(IdentityConfirmContract.IdentityConfirmView view, Context context) {
        this.view = view;
        this.context = context;
        this.model = new IdentityConfirmModelImpl(context);
    }

    @Override
    public void registration(long driverId, String realName, String identityid, String positiveUrl, String negativeUrl) {
        // Forwards all five values unchanged to the model. The view hears about success only,
        // since the listener has no error callback.
        view.getManager().add(model.registration(driverId, realName, identityid,
                positiveUrl, negativeUrl).subscribe(new MySubscriber<Object>(context, false, false, new NoErrSubscriberListener<Object>() {
            @Override
            public void onNext(Object o) {
                view.identityConfirmSuccess();
            }
        })));
    }

    @Override
    public void getQiNiuToken() {
        // The token result is passed to the view as is. Any use of it, such as uploading, happens
        // in the view.
        view.getManager().add(model.getQiNiuToken().subscribe(new MySubscriber<QiNiuYunTokenResult>(context, false, false, new NoErrSubscriberListener<QiNiuYunTokenResult>() {
            @Override
            public void onNext(QiNiuYunTokenResult qiniuBean) {
                view.getTokenSuccess(qiniuBean);
            }
        })));
    }

    @Override
    public void isConfirmed() {
        view.getManager().add(model.isConfirmed().subscribe(new MySubscriber<Object>(context, true, true, new NoErrSubscriberListener<Object>() {
            @Override
            public void onNext(Object o) {

            }
        })));
    }

    /**
     * Opens the camera for one photo, then crops it with the aspect ratio x:y (for example, 16 and
     * 9 give a 16:9 frame). Free-style cropping is also enabled. The result arrives in the
     * Activity's onActivityResult under PictureConfig.CHOOSE_REQUEST, which is the same code
     * chooseAPic uses.
     */
    @Override
    public void takeAPicture(int x, int y) {
        // This cast throws ClassCastException if the context is not an Activity.
        PictureSelector.create(((Activity) context))
                .openCamera(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .minSelectNum(1)
                .selectionMode(PictureConfig.SINGLE)
                .isCamera(true)
                .isZoomAnim(true)
                .sizeMultiplier(0.5f)
                .setOutputCameraPath("/emdriver")
                .enableCrop(true)
                .compress(true)
                .glideOverride(100, 100)
                .withAspectRatio(x, y)
                .hideBottomControls(false)
                .isGif(false)
                .freeStyleCropEnabled(true)
                .circleDimmedLayer(false)
                .showCropFrame(true)
                .showCropGrid(true)
                .openClickSound(false)
                .previewEggs(false)
                .rotateEnabled(true)
                .scaleEnabled(true)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    @Override
    public void chooseAPic(int x, int y) {
        // Opens the gallery in single-selection mode with a camera entry and a four-column grid.
        // The chosen image is cropped at x:y, and the result comes back through the same request
        // code as takeAPicture.
        PictureSelector.create(((Activity) context))
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(9)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(PictureConfig.SINGLE)
                .isCamera(true)
                .isZoomAnim(true)
                .sizeMultiplier(0.5f)
                .setOutputCameraPath("/emdriver")
                .enableCrop(true)
                .compress(true)
                .withAspectRatio(x, y)
                .hideBottomControls(false)
                .isGif(false)
                .freeStyleCropEnabled(true)
                .circleDimmedLayer(false)
                .showCropFrame(true)
                .showCropGrid(true)
                .openClickSound(false)
                .previewEggs(false)
                .rotateEnabled(true)
                .scaleEnabled(true)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    @Override
    public void getPassengerInfo(long passengerId) {
        // Unlike GetPassengerPresenter, this only shows the info and does not save it under
        // "userInfo".
        view.getManager().add(model.getPassengerInfo(passengerId).subscribe(new MySubscriber<>(context, true, true, new NoErrSubscriberListener<PassengerInfoResult>() {
            @Override
            public void onNext(PassengerInfoResult passengerInfoResult) {
                view.showPassengerInfo(passengerInfoResult);
            }
        })));
    }
}
