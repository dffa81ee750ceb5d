/*
 * Renders home-menu HomeInfo entries, each as a circular icon with a label, and turns a tap into
 * navigation to the matching business screen. convert loads a bundled image for the 一键叫车 label and
 * a server image for every other entry. The constructor registers this adapter as its own
 * item-click listener. onItemClick requires login, then compares the entry's value with the string
 * constants to choose an ARouter path, a toast, or the ShakeIcon callback. sexState is set from
 * outside and decides whether the "special" entry first asks for sex info.
 */
package com.evterel.common.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evterel.common.R;
import com.evterel.common.entity.HomeInfo;
import com.evterel.common.utils.JumpUtil;
import com.evterel.common.widget.SexInfoDialog;
import com.evterel.component.Config;
import com.evterel.component.entity.PassengerInfoResult;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.GlideCircleTransform;
import com.evterel.component.utils.StringUtils;
import com.evterel.component.utils.ToastUtil;

public class HomeAdapter extends BaseQuickAdapter<HomeInfo, BaseViewHolder>
        implements BaseQuickAdapter.OnItemClickListener {

    private ShakeIcon shakeIcon;
    private Context context;
    /**
     * Read only when the "special" entry is tapped; a value of 1 turns on the sex-info check.
     */
    private int sexState;

    public void setSexState(int sexState) {
        this.sexState = sexState;
    }

    public HomeAdapter(Context context, int layoutResId, ShakeIcon shakeIcon) {
        super(layoutResId);
        this.shakeIcon = shakeIcon;
        this.context = context;
        setOnItemClickListener(this);
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeInfo item) {
        ImageView imageView = helper.getView(R.id.icon_iv);
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .transform(new GlideCircleTransform())
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        // This matches on the label, while onItemClick matches the same text on the value.
        if (item.getLabel().equals("一键叫车")) {
            Glide.with(imageView.getContext())
                    .load(R.mipmap.one_taxi)
                    .apply(options)
                    .into(imageView);
        } else {
            Glide.with(imageView.getContext())
                    .load(Config.IMG_SERVER + item.getIcon())
                    .apply(options)
                    .into(imageView);
        }

        helper.setText(R.id.select_tv, item.getLabel());
    }

    private final String SELECT = "special";
    private final String CITYLINE = "cityline";
    private final String TAXI = "taxi";
    private final String PINCHE = "carpool";
    private final String CHARTERED = "chartered";
    private final String CUSTOM = "custom";
    private final String RENTAL = "rental";
    private final String AIRLINE = "airline";
    private final String COUNTRY = "country";

    public interface ShakeIcon {
        void shake();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // When the user is not logged in, this opens the login screen and does nothing else.
        if (!EmUtil.getIsLogin()) {//没有登录先去登录
            JumpUtil.jumpToLogin(context);
            return;
        }
        // Routing uses the value, not the label; a blank value makes the entry do nothing.
        String value = ((HomeInfo) adapter.getData().get(position)).getValue();
        if (StringUtils.isBlank(value)) {
            return;
        }

        // This entry opens no screen; it only asks the ShakeIcon owner to react.
        if (value.equals("一键叫车")) {
            if (shakeIcon != null) {
                shakeIcon.shake();
            }
            return;
        }
        if (value.equals(SELECT)) {
            PassengerInfoResult passengerInfoResult = EmUtil.getPassengerInfo();
            // An id of 0 is treated as passenger info that has not loaded yet, so a toast is shown
            // and nothing opens.
            if (passengerInfoResult.id == 0) {
                ToastUtil.showMessage(context, "正在获取个人信息,请稍候");
                return;
            }
            // Example: with sexState 1 and a sex value of 0 or 3, SexInfoDialog opens instead of
            // the screen. With any other sexState the check is skipped.
            if (sexState == 1 && (passengerInfoResult.sex == 3 || passengerInfoResult.sex == 0)) {
                new SexInfoDialog(context, null).show();
                return;
            }
            // The opened screen gets the entry's label as its title.
            ARouter.getInstance().build("/zhuanche/ZhuancheActivity")
                    .withString("title", ((HomeInfo) adapter.getData().get(position)).getLabel())
                    .withBoolean("isShowOneCar", false)
                    .navigation();
        } else if (value.equals(CITYLINE)) {
            ARouter.getInstance().build("/cityline/CityLineMainActivity").navigation();
        } else if (value.equals(TAXI)) {
            ARouter.getInstance().build("/taxi/TaxiActivity").navigation();
        } else if (value.equals(CHARTERED) || value.equals(RENTAL)) {
            // These two values only show a toast and open nothing.
            ToastUtil.showMessage(context, "业务正在重新梳理中,敬请期待...");
        } else if (value.equals(COUNTRY) || value.equals(CUSTOM)) {
            // These two values open the same screen.
            ARouter.getInstance().build("/dzbus/DzBusActivity").navigation();
        } else if (value.equals(PINCHE)) {
            ARouter.getInstance().build("/pinche/PincheMainActivity").navigation();
        } else if (value.equals(AIRLINE)) {
            // A value that matches none of the constants falls through with no action.
            ARouter.getInstance().build("/airline/MainActivity").navigation();
        }
    }
}
