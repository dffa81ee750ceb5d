package cn.projcet.hf.securitycenter.network;

import android.content.Context;

import com.evterel.component.network.NoErrSubscriberListener;

/**
 * The safety centre's subscriber is the app's own: progress and error handling come from the
 * component MySubscriber.
 */
public class MySubscriber<T> extends com.evterel.component.network.MySubscriber<T> {

    public MySubscriber(Context context, boolean showProgress, boolean cancelable, NoErrSubscriberListener<T> listener) {
        super(context, showProgress, cancelable, listener);
    }
}
