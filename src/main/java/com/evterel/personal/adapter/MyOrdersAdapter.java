/*
 * Renders the user's order list, where a header row sits alongside order rows that show service,
 * status, booking time, route and, for some services, the amount paid. The shared list drives
 * everything: getItemViewType reads each item's IType value, the bind step casts order items to
 * MyOrderBean, and deleteData removes items from the same list. A row's serviceType and status
 * decide its texts, whether the amount shows, whether swiping reveals the delete button, and which
 * screen a tap opens through ARouter. Pressing delete closes the swipe menu, asks for confirmation
 * in a dialog, and on confirmation sends deleteOrder, dropping the matching row only when the
 * response reaches onNext.
 */
package com.evterel.personal.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.evterel.common.CommonService;
import com.evterel.component.Config;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.result.EmResult;
import com.evterel.component.utils.TimeUtil;
import com.evterel.component.widget.CommonDialog;
import com.evterel.component.widget.SwipeMenuLayout;
import com.evterel.personal.R;
import com.evterel.personal.activity.MyCancelOrderListActivity;
import com.evterel.personal.entity.MyOrderBean;
import com.evterel.personal.interfaces.IType;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Mixed order list: items whose getIType() is IType.HEADER render as the header and every other
 * type renders as an order row. Order rows are bound only when the type is IType.CONTENT and are
 * then cast to MyOrderBean, so any other IType value falls through to the header branch and fails
 * the HeaderHolder cast.
 */
public class MyOrdersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to start MyCancelOrderListActivity, to build the delete dialog and to create the
     * request subscriber.
     */
    private Context context;
    /**
     * Header and order items in display order; the same list is read for view types and binding
     * and is changed in place by deleteData.
     */
    private List<IType> list;

    public MyOrdersAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
    }

    /**
     * Keeps the caller's list by reference rather than copying it, so a later removal in
     * deleteData also changes the caller's list; the whole view is then redrawn.
     */
    public void setList(List<IType> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's IType value doubles as the RecyclerView view type, so onCreateViewHolder and
        // onBindViewHolder branch on the same number.
        return list.get(position).getIType();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only HEADER gets the header layout; any other value gets the order row layout.
        if (viewType == IType.HEADER) {
            View notifityView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_my_orders_header, parent, false);
            return  new HeaderHolder(notifityView);
        } else {
            View notifityView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_p_my_order_list, parent, false);
            return new NotifityHolder(notifityView);
        }
    }

    /**
     * Views of one order row; the SwipeMenuLayout wraps the row and reveals orderTvDel when
     * swiping is enabled.
     */
    class NotifityHolder extends RecyclerView.ViewHolder {

        LinearLayout orderBusinessLl;
        SwipeMenuLayout orderBusinessSml;
        TextView orderTvDel;
        TextView orderBusinessTypeTv;
        TextView orderTypeTv;
        TextView orderTimeTv;
        TextView orderStartTv;
        TextView orderEndTv;
        TextView orderMoneyTv;
        public NotifityHolder(@NonNull View itemView) {
            super(itemView);

            orderBusinessLl = itemView.findViewById(R.id.order_business_ll);
            orderBusinessSml = itemView.findViewById(R.id.order_business_sml);
            orderTvDel = itemView.findViewById(R.id.order_tv_del);
            orderBusinessTypeTv = itemView.findViewById(R.id.order_business_type_tv);
            orderTypeTv = itemView.findViewById(R.id.order_type_tv);
            orderTimeTv = itemView.findViewById(R.id.order_time_tv);
            orderStartTv = itemView.findViewById(R.id.order_start_tv);
            orderEndTv = itemView.findViewById(R.id.order_end_tv);
            orderMoneyTv = itemView.findViewById(R.id.order_money_tv);
        }
    }

    /**
     * Views of the header row; only the cancel-list text gets a click action.
     */
    class HeaderHolder extends RecyclerView.ViewHolder{

        TextView orderBusinessTvCancelList;;
        LinearLayout orderBusinessLlTop;

        public HeaderHolder(@NonNull View itemView) {
            super(itemView);

            orderBusinessTvCancelList = itemView.findViewById(R.id.order_business_tv_cancel_list);
            orderBusinessLlTop = itemView.findViewById(R.id.order_business_ll_top);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder vHolder, int position) {
//可以在各实体内实现IType接口、以便增加新的数据类型
        IType iType = list.get(position);
        // A null entry returns before any view is touched, so the recycled holder keeps what it
        // showed before.
        if (iType == null) {
            return;
        }
        if (vHolder.getItemViewType() == IType.CONTENT) {
            MyOrderBean et = (MyOrderBean) iType;
            NotifityHolder holder = (NotifityHolder) vHolder;
            // Swiping is switched off first because holders are recycled; only the status checks
            // below switch it back on, so a row that allowed deletion does not pass that on to the
            // next order bound to it.
            holder.orderBusinessSml.setSwipeEnable(false);
            final String serviceType;
            if (et.serviceType != null) {


                if (et.serviceType.equals("special")) {
                    holder.orderBusinessTypeTv.setText("专车");
                    holder.orderTypeTv.setText(getStatus("special", et.status));
                } else if (et.serviceType.equals("cityline")) {
                    holder.orderBusinessTypeTv.setText("城际专线");
                    holder.orderTypeTv.setText(getStatus("cityline", et.status));
                } else if (et.serviceType.equals("taxi")) {
                    holder.orderBusinessTypeTv.setText("出租车");
                    holder.orderTypeTv.setText(getStatus("taxi", et.status));
                } else if (et.serviceType.equals("chartered")) {
                    holder.orderBusinessTypeTv.setText("定制包车");
                    holder.orderTypeTv.setText(getStatus("chartered", et.status));
                } else if (et.serviceType.equals("rental")) {
                    holder.orderBusinessTypeTv.setText("包车租车");
                    holder.orderTypeTv.setText(getStatus("rental", et.status));
                } else if (et.serviceType.equals("country")) {

                    // The "country" service has two labels; TextUtils.equals treats a null
                    // orderType as not "custom", so it gets the second label.
                    if (TextUtils.equals(et.orderType, "custom")) {
                        holder.orderBusinessTypeTv.setText("定制班车");
                    } else {
                        holder.orderBusinessTypeTv.setText("客运班车");
                    }
                    holder.orderTypeTv.setText(getStatus("country", et.status));
                } else if (et.serviceType.equals("carpool")) {
                    holder.orderBusinessTypeTv.setText("定制拼车");
                    holder.orderTypeTv.setText(getStatus("carpool", et.status));
                }
            } else {
                holder.orderBusinessTypeTv.setText("");
            }
            // A null serviceType is treated as an empty string here; the null branch above only
            // clears the label.
            serviceType = et.serviceType == null ? "" : et.serviceType;
            // Example for special or taxi: status 32 shows the amount but leaves swiping off,
            // status 35 or more shows it and allows deletion, and status 29 hides the amount.
            if (serviceType.equals("special") || serviceType.equals("taxi")) {
                if (et.status >= 30) {
                    if (et.status >= 35){
                        holder.orderBusinessSml.setSwipeEnable(true);
                    }
                    holder.orderMoneyTv.setVisibility(View.VISIBLE);
                    // When orderFee is null the amount text is cleared, but the view is still
                    // made visible.
                    if (et.orderFee != null) {
                        holder.orderMoneyTv.setText("支付金额：" + et.orderFee.realPay + "元");
                    } else {
                        holder.orderMoneyTv.setText("");
                    }
                } else {
                    holder.orderMoneyTv.setVisibility(View.INVISIBLE);
                }

            } else if (serviceType.equals("cityline") || serviceType.equals("carpool")) {
                // For cityline and carpool the amount view is always shown, but its text is only
                // set when orderFee is present.
                holder.orderMoneyTv.setVisibility(View.VISIBLE);
                if (et.orderFee != null) {
                    holder.orderMoneyTv.setText("支付金额：" + et.orderFee.realPay + "元");
                }
                // Deletable statuses differ by service: cityline allows 30 or 35, carpool allows
                // 40, 45 or 55.
                if (serviceType.equals("cityline")){
                    if (et.status==30 || et.status==35){
                        holder.orderBusinessSml.setSwipeEnable(true);
                    }
                } else {
                    if (et.status==40 || et.status==45 || et.status==55){
                        holder.orderBusinessSml.setSwipeEnable(true);
                    }
                }

            } else if (serviceType.equals("country")) {
                holder.orderMoneyTv.setVisibility(View.INVISIBLE);
                // Country orders hide the amount and allow deletion only at status 25, 30 or 35.
                if (et.status == 25 || et.status == 30 || et.status == 35){
                    holder.orderBusinessSml.setSwipeEnable(true);
                }
            } else if (serviceType.equals("chartered") || serviceType.equals("rental")) {
                // Chartered and rental rows hide the amount and never enable swiping here.
                holder.orderMoneyTv.setVisibility(View.INVISIBLE);
            }
            holder.orderTimeTv.setText(TimeUtil.YearMonHm(et.bookTime));

            holder.orderStartTv.setText(et.getStartSite().address);
            holder.orderEndTv.setText(et.getEndSite().address);

            // The lambda captures et and the final serviceType, so a tap acts on the order as it
            // was at bind time; evaluation routes pass only the order id and driver name, while
            // service screens receive the whole order serialized to JSON by Gson under a
            // service-specific key.
            holder.orderBusinessLl.setOnClickListener(view -> {
                if (serviceType.equals("special") || serviceType.equals("taxi")) {
                    if (et.status == 35){
                        ARouter.getInstance().build("/common/EvaActivity")
                                .withLong("orderId", et.id)
                                .withString("driverPhoto", "")
                                .withString("driverName", et.driverName)
                                .navigation();
                    }else if (serviceType.equals("special")) {
                        ARouter.getInstance().build("/zhuanche/ZhuancheActivity")
                                .withString("zhuancheOrder", new Gson().toJson(et))
                                .navigation();
                    } else {
                        ARouter.getInstance().build("/taxi/TaxiActivity")
                                .withString("taxiOrder", new Gson().toJson(et))
                                .navigation();
                    }
                } else if (serviceType.equals("cityline")) {
                    // For cityline, status 25 opens evaluation instead of the status 35 used for
                    // special and taxi.
                    if (et.status == 25) {
                        ARouter.getInstance().build("/common/EvaActivity")
                                .withLong("orderId", et.id)
                                .withString("driverPhoto", "")
                                .withString("driverName", et.driverName)
                                .navigation();
                    } else {
                        ARouter.getInstance().build("/cityline/CitylineActivity")
                                .withString("citylineOrder", new Gson().toJson(et))
                                .navigation();
                    }
                } else if (serviceType.equals("country")) {
                    // A country order at status 1 opens the confirmation screen with its id and
                    // type 1; other statuses open the bus screen.
                    if (et.status == 1) {
                        ARouter.getInstance().build("/dzbus/DZBusConfirmOrderActivity")
                                .withLong("order_id", et.id)
                                .withInt("type", 1)
                                .navigation();
                    } else {
                        ARouter.getInstance().build("/dzbus/BusActivity")
                                .withString("busOrder", new Gson().toJson(et))
                                .navigation();
                    }
                } else if (serviceType.equals("chartered") || serviceType.equals("rental")) {

                    // Chartered and rental rows react to a tap only at status 35; any other status
                    // does nothing.
                    if (et.status == 35){
                        ARouter.getInstance().build("/common/EvaActivity")
                                .withLong("orderId", et.id)
                                .withString("driverPhoto", "")
                                .withString("driverName", et.driverName)
                                .navigation();
                    }
                } else if (serviceType.equals("carpool")) {
                    // Carpool at status 1 opens the info screen with just the id; other statuses
                    // pass the full order as JSON.
                    if (et.status == 1){
                        ARouter.getInstance().build("/pinche/CreateInfoActivity")
                                .withLong("orderId", et.id)
                                .navigation();
                    }else {
                        ARouter.getInstance().build("/pinche/PincheActivity")
                                .withString("pincheOrder", new Gson().toJson(et))
                                .navigation();
                    }
                }
            });


            holder.orderTvDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The swipe menu is closed before the dialog opens so the row is not left
                    // showing the delete button.
                    holder.orderBusinessSml.smoothClose();
                    createDialog(et.id);
                }

            });


        } else {
            // Any holder that is not CONTENT is treated as the header; the Intent carries no
            // new-task flag, so the context needs to be an Activity for startActivity to work.
            final HeaderHolder holder = (HeaderHolder) vHolder;
            holder.orderBusinessTvCancelList.setOnClickListener(v -> {
                Intent intent = new Intent(context, MyCancelOrderListActivity.class);
                context.startActivity(intent);
            });

        }
    }



    /**
     * Cancel only dismisses; confirm starts deleteData and dismisses at once without waiting for
     * the server's answer.
     */
    private void createDialog(long id){
        CommonDialog commonDialog = new CommonDialog(context,R.layout.dialog_del) {
            @Override
            public void initData(View view) {
                // The dialog's button ids come from the common module's R, matching the dialog_del
                // layout's views.
                TextView dialog_del_pos = view.findViewById(com.evterel.common.R.id.dialog_del_pos);
                TextView dialog_del_nega = view.findViewById(com.evterel.common.R.id.dialog_del_nega);
                dialog_del_nega.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                dialog_del_pos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteData(id);
                        dismiss();
                    }
                });

            }
        };
        commonDialog.show();
    }

    private void deleteData(long id){
        // The request runs on the io scheduler and its result is delivered on the main thread,
        // where changing the list and notifying the adapter must happen; HttpResultFunc filters
        // the response before it can reach onNext.
        ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
                .deleteOrder(id)
                .filter(new HttpResultFunc<EmResult>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<EmResult>(context, true, false, new NoErrSubscriberListener<EmResult>() {
                    @Override
                    public void onNext(EmResult emResult) {
                        // Only CONTENT items are cast, so the header is skipped; the break right
                        // after remove is required, because continuing a for-each loop after
                        // removing from the list would throw ConcurrentModificationException, and
                        // it also limits removal to the first matching id.
                        for (IType iType:list){
                            if (iType.getIType() == IType.CONTENT){
                                if (((MyOrderBean)iType).id == id){
                                    list.remove(iType);
                                    notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    }
                }));
    }

    /**
     * Maps a status code to a label; special, taxi, chartered and rental share one table. Any
     * unmatched pair falls through to an empty string, for example getStatus("cityline", 40)
     * returns "".
     */
    private String getStatus(String type, int status) {
        if (type.equals("special") || type.equals("taxi") || type.equals("chartered") || type.equals("rental")) {
            if (status == 1) {
                return "新订单";
            } else if (status == 5) {
                return "已派单";
            } else if (status == 10) {
                return "已接单";
            } else if (status == 15) {
                return "前往预约地";
            } else if (status == 20) {
                return "到达预约地";
            } else if (status == 25) {
                return "前往目的地";
            } else if (status == 30) {
                return "到达目的地";
            } else if (status == 35) {
                return "已结算";
            } else if (status == 40) {
                return "已评价";
            } else if (status == 45) {
                return "已销单";
            }
        } else if (type.equals("cityline")) {
            if (status == 1) {
                return "新订单";
            } else if (status == 5) {
                return "已支付";
            } else if (status == 10) {
                return "等待接人";
            } else if (status == 15) {
                return "等待出发";
            } else if (status == 20) {
                return "跳过执行";
            } else if (status == 25) {
                return "已到达";
            } else if (status == 30) {
                return "已评价";
            } else if (status == 35) {
                return "已退票";
            }
        } else if (type.equals("country")) {
            if (status == 1) {
                return "未支付";
            } else if (status == 5) {
                return "未开始";
            } else if (status == 6) {
                return "等待上车";
            } else if (status == 8) {
                return "验票中";
            } else if (status == 10) {
                return "行程中";
            } else if (status == 15) {
                return "已到达";
            } else if (status == 20) {
                return "已跳过";
            } else if (status == 25) {
                return "已评价";
            } else if (status == 30) {
                return "已消单";
            }
        } else if (type.equals("carpool")) {
            if (status == 1) {
                return "未支付";
            } else if (status == 5) {
                return "未开始";
            } else if (status == 10) {
                return "已指派";
            } else if (status == 15) {
                return "前往预约地";
            } else if (status == 20) {
                return "行程未开始";
            } else if (status == 25) {
                return "执行中";
            } else if (status == 30) {
                return "未评价";
            } else if (status == 35) {
                return "已跳过";
            } else if (status == 40) {
                return "已评价";
            } else if (status == 45) {
                return "已取消";
            }
        }

        return "";
    }

    /**
     * Counts header rows as well as orders, since both live in the same list.
     */
    public int getItemCount() {
        return list.size();
    }

}
