/*
 * Shows reward records in a non-cancelable dialog, with one list row per record showing its name
 * and either a discount or a deductible amount. initData binds the list and the two clickable
 * views, and setData (single record or list) must come after it because it sizes and fills the
 * list view that initData looks up. The close icon dismisses the dialog, and the action view opens
 * the coupon screen through ARouter.
 */
package com.evterel.common.widget;

import android.content.Context;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evterel.common.R;
import com.evterel.component.entity.RecordResource;
import com.evterel.component.utils.DensityUtil;
import com.evterel.component.widget.CommonDialog;

import java.util.ArrayList;
import java.util.List;

public class RewardDialog extends CommonDialog implements View.OnClickListener {

    private RecyclerView dialogRv;
    public RewardDialog(Context context) {
        super(context,R.layout.dialog_reward);
        // With cancel disabled, back presses and outside taps do not close the dialog, so the
        // close icon is the only way out.
        setCancelable(false);
    }

    @Override
    public void initData(View view) {
       dialogRv = view.findViewById(R.id.dialog_rv);

       view.findViewById(R.id.dialog_tv_action).setOnClickListener(this);
       ((ImageView)view.findViewById(R.id.dialog_iv)).setOnClickListener(this);

    }

    /**
     * A null record is ignored; otherwise it is wrapped in a one-item list so both overloads share
     * the same rendering.
     */
    public void setData(RecordResource recordResource){
        if (recordResource != null){
            List<RecordResource> recordResourceList = new ArrayList<>();
            recordResourceList.add(recordResource);
            setData(recordResourceList);
        }
    }

    public void setData(List<RecordResource> recordResourceList){
        // Height is capped at three 76dp rows, so 5 records give 228dp of height and the rest
        // scroll, while an empty list gives height 0.
        int minSize = Math.min(recordResourceList.size(),3);
        ViewGroup.LayoutParams layoutParams  = dialogRv.getLayoutParams();
        layoutParams.height = minSize * DensityUtil.dp2px(getContext(),76);
        dialogRv.setLayoutParams(layoutParams);
        dialogRv.setLayoutManager(new LinearLayoutManager(getContext()));
        dialogRv.setAdapter(new BaseQuickAdapter<RecordResource, BaseViewHolder>(R.layout.dialog_reward_item,recordResourceList) {
            @Override
            protected void convert(BaseViewHolder helper, RecordResource item) {
                helper.setText(R.id.dialog_tv_desc,item.resourcesName);
                SpannableString spannableString;
                // Type 1 shows the discount value; every other type falls back to the deductible
                // amount.
                if (item.resourcesType == 1){
                    spannableString = new SpannableString(item.discount + "折");
                }else{
                    spannableString = new SpannableString(item.deductible + "元");
                }
                // Only the last character, the unit suffix, is set to 12dp, while the number keeps
                // the layout's size.
                spannableString.setSpan(new AbsoluteSizeSpan(12, true),spannableString.length() - 1,spannableString.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                helper.setText(R.id.dialog_rv_item_prise, spannableString);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_iv ){
            dismiss();
        }else{
            ARouter.getInstance()
                    .build("/personal/SelectCouponActivity")
                    .navigation();
        }
    }
}
