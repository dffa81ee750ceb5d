/*
 * Callback for BanciInfoAdapter taps; the bean is null for the footer.
 */
package com.garvoza.pinche.adapter;

import android.view.View;

import com.evterel.common.entity.QueryLineListBean;

public interface OnBanciItemClickListener {

    void onItemClick(View v, QueryLineListBean infoBean);
}
