/*
 * Shows the waiting-for-driver screen for a ride order and keeps its time text current once a
 * second. The host hands in the order with setZhuancheOrder, which must happen before onCreateView
 * because the layout choice reads it. Each later call refreshes the addresses and book time and
 * may start a Handler loop. That loop either counts up the time since bookTime or, for booked
 * orders, counts down to a deadline. At the deadline it shows a dialog whose buttons go back to
 * the host through ActFragmentBridge. The cancel, refresh and dialog buttons also go through the
 * bridge.
 */
package com.quanora.zhuanche.mvp;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.projcet.hf.securitycenter.dialog.MainDialog;

import com.evterel.component.Config;
import com.evterel.component.app.XApp;
import com.evterel.component.entity.ZhuancheOrder;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.TimeUtil;
import com.evterel.component.widget.CommonDialog;
import com.quanora.zhuanche.R;
import com.quanora.zhuanche.widget.CustomTimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SendIngFragment extends Fragment {

    private TextView text_time;
    ActFragmentBridge bridge;
    /**
     * Read without a null check in onCreateView and on every tick, so setZhuancheOrder has to run
     * first.
     */
    private ZhuancheOrder zhuancheOrder;
    LinearLayout cancel_con;
    ImageButton refresh_btn;
    CommonDialog dialog;
    TextView tv_book_time;
    LinearLayout ll_book_order;
    TextView tv_count_time;
    LinearLayout ll_normal_order;
    /**
     * The per-second loop; null means no loop runs, and setHandler only builds one when it is
     * null, so repeated order updates never stack a second loop.
     */
    private Handler handler;
    TextView startPlace, endPlace, orderType;
    private LinearLayout zhuancheSendOrderLl;

    public void setBridge(ActFragmentBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_zhuanche_send_order, container, false);
        cancel_con = view.findViewById(R.id.cancel_con);
        refresh_btn = view.findViewById(R.id.refresh_btn);
        text_time = view.findViewById(R.id.text_time);
        tv_book_time = view.findViewById(R.id.tv_zhuanche_book_time);
        ll_book_order = view.findViewById(R.id.ll_book_order);
        tv_count_time = view.findViewById(R.id.tv_count_time);
        ll_normal_order = view.findViewById(R.id.ll_normal_order);
        startPlace = view.findViewById(R.id.start_place);
        endPlace = view.findViewById(R.id.end_place);
        orderType = view.findViewById(R.id.order_type);
        zhuancheSendOrderLl = view.findViewById(R.id.zhuancheSendOrderLl);
        orderType.setText("专车");
        // Booked orders show the countdown panel and the book time; all other orders show the
        // elapsed-time panel instead.
        if (zhuancheOrder.isBookOrder == 1) {
            ll_book_order.setVisibility(View.VISIBLE);
            tv_book_time.setVisibility(View.VISIBLE);
            ll_normal_order.setVisibility(View.GONE);
            zhuancheSendOrderLl.setVisibility(View.VISIBLE);
        } else {
            ll_book_order.setVisibility(View.GONE);
            tv_book_time.setVisibility(View.GONE);
            ll_normal_order.setVisibility(View.VISIBLE);
            zhuancheSendOrderLl.setVisibility(View.GONE);
        }

        cancel_con.setOnClickListener(v -> {
            if (bridge != null) {
                bridge.cancelOrder();
            }
        });

        refresh_btn.setOnClickListener(v -> {
            if (bridge != null) {
                bridge.locRefresh();
            }
        });

        // Opens MainDialog with order id 0 and no order info, filled from stored passenger details
        // and the last known location.
        view.findViewById(R.id.sec_center).setOnClickListener(v -> {
            String aesPassword = XApp.getMyPreferences().getString("aes_password", "aaaaaaaaaaaaaaaa");
            String spToken = XApp.getMyPreferences().getString("sp_token", "");
            String passengerPhone = XApp.getMyPreferences().getString("passenger_phone", "");
            String curDetailLoc = EmUtil.getLastLoc().address;
            String nick = XApp.getMyPreferences().getString("passenger_name", "");
            new MainDialog(getActivity(), EmUtil.getPasId(), Config.APP_KEY, aesPassword, spToken, 0, null, passengerPhone, curDetailLoc, EmUtil.getLastLoc().latitude, EmUtil.getLastLoc().longitude, Config.QQ_APP_ID, Config.WX_APP_ID, nick, Config.HOST, Config.H5_HOST).show();
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        removeHandler();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only hiding stops the ticks; becoming visible again does not restart them, which waits
        // for the next setZhuancheOrder call.
        if (hidden) {
            removeHandler();
        }
    }

    public void removeHandler() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public void setZhuancheOrder(ZhuancheOrder zhuancheOrder) {
        // When a different order replaces the current one, the old elapsed text gives way to a
        // loading message until the next tick writes the new value.
        if (this.zhuancheOrder != null && this.zhuancheOrder.orderId != zhuancheOrder.orderId) {
            if (null != text_time) {
                text_time.setText("读取中...");
            }
        }
        this.zhuancheOrder = zhuancheOrder;

        // A booked order at status 10 or more, or with no waiting window, needs no countdown, so
        // any open timeout dialog closes and no loop starts; a prepaid booking ticks only once
        // paid, while non-booked orders always tick.
        if (zhuancheOrder.isBookOrder == 1) {
            if (zhuancheOrder.status >= 10 || zhuancheOrder.waitOrdersMinutes == 0) {
                if (dialog != null) {

                    dialog.dismiss();
                }
            } else {
                if (!zhuancheOrder.prepayment || zhuancheOrder.paid) {
                    setHandler();
                }

            }
        } else {
            setHandler();
        }

        // endPlace is filled together with startPlace, since both views come from the same
        // onCreateView.
        if (startPlace != null && !TextUtils.isEmpty(zhuancheOrder.getStartAddress())) {
            startPlace.setText(zhuancheOrder.getStartAddress());
            endPlace.setText(zhuancheOrder.getEndAddress());
        }
        // bookTime is in seconds, hence each * 1000; the text joins month-day, weekday, the
        // default-locale AM/PM marker and HH:mm.
        if (zhuancheOrder.bookTime != 0 && tv_book_time != null) {
            Calendar instance = Calendar.getInstance();
            instance.setTimeInMillis(zhuancheOrder.bookTime * 1000);
            tv_book_time.setText(TimeUtil.getTime("MM月dd日", zhuancheOrder.bookTime * 1000) + " " + CustomTimePickerDialog.getWeekDay
                    (instance) + " " + new SimpleDateFormat("a").format(new Date(zhuancheOrder.bookTime * 1000)) + TimeUtil.getTime("HH:mm", zhuancheOrder.bookTime * 1000) + "出发");

        }
    }

    //时间处理
    private void setHandler() {
        if (handler == null) {
            handler = new Handler(msg -> {
                if (isAdded() && zhuancheOrder != null) {
                    // Elapsed branch: with bookTime 1000 and now 1,125,000 ms, curTime is 125 s
                    // and the text is "2分5秒"; under a minute only seconds appear.
                    if (zhuancheOrder.status >= 10 || zhuancheOrder.isBookOrder != 1) {
                        long orderReceiveTime = zhuancheOrder.bookTime * 1000;
                        long curTime = (System.currentTimeMillis() - orderReceiveTime) / 1000; //秒
                        long curMin = curTime / 60;
                        if (curMin > 0) {
                            text_time.setText(curMin + "分" + (curTime % 60) + "秒");
                        } else {
                            text_time.setText((curTime % 60) + "秒");
                        }
                    } else {  //设置预约单
                        if (zhuancheOrder.waitOrdersMinutes != 0) {
                            // Deadline in seconds is beginBookTimes plus waitOrdersMinutes·60, and
                            // one more second is taken off. With beginBookTimes 1000, 5 minutes
                            // and now 1,200,500 ms: (1,300,000 − 1,200,500 − 1000)/1000 = 98,
                            // shown zero-padded as "01:38".
                            long deadlineSeconds = zhuancheOrder.beginBookTimes + zhuancheOrder.waitOrdersMinutes * 60;
                            long curTime = (deadlineSeconds * 1000 - System.currentTimeMillis() - 1000) / 1000; //秒
                            if (curTime > 0) {
                                long curMin = curTime / 60;
                                if (curMin > 0) {
                                    tv_count_time.setText((curMin >= 10 ? curMin : "0" + curMin) + ":" + ((curTime % 60) >= 10 ? (curTime % 60) : "0" + (curTime % 60)));
                                } else {
                                    tv_count_time.setText("00:" + ((curTime % 60) >= 10 ? (curTime % 60) : "0" + (curTime % 60)));
                                }
                                dismissDialog();
                            } else {
                                tv_count_time.setText("00:00");
                                showComDialog();
                                removeHandler();
                            }
                        } else {
                            tv_count_time.setText("00:00");
                            showComDialog();
                            removeHandler();
                        }


                    }

                }
                // Rescheduling checks the field, not the local Handler, so removeHandler inside
                // this callback ends the loop after the current tick. A tick while the fragment is
                // not added still reschedules; it only skips the text updates.
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
                return true;
            });
            // The first tick runs at once rather than a second later.
            handler.sendEmptyMessage(0);
        }
        // Without a bookTime there is no time to count from, so pending ticks are dropped and both
        // time texts are reset. The Handler field is cleared, so a later call rebuilds the
        // loop.
        if (zhuancheOrder == null || zhuancheOrder.bookTime == 0) {
            removeHandler();
            if (null != tv_count_time) {
                tv_count_time.setText("00:00");
            }

            if (null != text_time) {
                text_time.setText("");
            }
        }
    }

    //弹出通用提示
    public void showComDialog() {
        // Built once and reused; later calls only reapply the flags and reshow it.
        if (dialog == null) {

            // Both buttons dismiss first, then either cancel the order or keep waiting through the
            // bridge.
            dialog = new CommonDialog(getContext(), R.layout.dialog_wait_acepte) {
                @Override
                public void initData(View view) {
                    TextView tvCancel = view.findViewById(R.id.tv_cancel);
                    TextView tvSure = view.findViewById(R.id.tv_ture);
                    tvCancel.setOnClickListener(v -> {
                        dialog.dismiss();
                        bridge.cancelOrder();
                    });
                    tvSure.setOnClickListener(v -> {
                        dialog.dismiss();
                        bridge.waitAcepte();
                    });
                }
            };
        }
        // Back and outside touches cannot close it, so the user has to pick one of the two
        // buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Called on each countdown tick while time remains, so an open timeout dialog closes once a
     * newer order gives a later deadline and ticking resumes.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
