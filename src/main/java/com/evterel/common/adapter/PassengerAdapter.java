package com.evterel.common.adapter;

import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evterel.common.R;
import com.evterel.common.entity.PassengerBean;
import com.evterel.component.widget.SwipeMenuLayout;

import java.util.List;

/**
 * Rider rows. Mode 1 only shows them; mode 2 lets a row swipe open its delete button, which is
 * reported through the item child click listener. With a choose list set, each row also shows
 * whether it is chosen.
 */
public class PassengerAdapter extends BaseQuickAdapter<PassengerBean, BaseViewHolder> {

    private final int mode;
    private List<PassengerBean> chooseList;

    public PassengerAdapter(int mode) {
        super(R.layout.item_passenger_select_content);
        this.mode = mode;
    }

    public void setChooseList(List<PassengerBean> chooseList) {
        this.chooseList = chooseList;
        notifyDataSetChanged();
    }

    /**
     * Riders are matched by id, since the chosen ones may be copies that came back through an
     * Intent.
     */
    public boolean isChosen(PassengerBean bean) {
        if (chooseList == null) {
            return false;
        }
        for (PassengerBean chosen : chooseList) {
            if (chosen.id == bean.id) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void convert(BaseViewHolder helper, PassengerBean item) {
        helper.setText(R.id.itemPassengerSelectContentTvName, item.name);
        helper.setText(R.id.itemPassengerSelectContentTvIdCard, maskIdCard(item.idCard));
        View check = helper.getView(R.id.itemPassengerSelectContentIvCheck);
        check.setVisibility(chooseList == null ? View.GONE : View.VISIBLE);
        check.setSelected(isChosen(item));
        SwipeMenuLayout swipeMenuLayout = helper.getView(R.id.itemPassengerSelectContentSml);
        swipeMenuLayout.setSwipeEnable(mode == 2);
        helper.getView(R.id.itemPassengerSelectContentTvDelete).setVisibility(mode == 2 ? View.VISIBLE : View.GONE);
        if (mode == 2) {
            helper.addOnClickListener(R.id.itemPassengerSelectContentTvDelete);
        }
    }

    /**
     * 330102199001011234 shows as 3301**********1234.
     */
    private String maskIdCard(String idCard) {
        if (TextUtils.isEmpty(idCard) || idCard.length() <= 8) {
            return idCard;
        }
        StringBuilder builder = new StringBuilder(idCard.substring(0, 4));
        for (int i = 4; i < idCard.length() - 4; i++) {
            builder.append('*');
        }
        return builder.append(idCard.substring(idCard.length() - 4)).toString();
    }
}
