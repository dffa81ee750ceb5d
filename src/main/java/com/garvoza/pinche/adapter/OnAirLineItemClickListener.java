/*
 * Callback that receives the AirLine of a row tapped in AirLineAdapter.
 */
package com.garvoza.pinche.adapter;

import com.evterel.common.entity.AirLine;

public interface OnAirLineItemClickListener {
    void onItemClick(AirLine line);
}
