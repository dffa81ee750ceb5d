/*
 * Shows the carpool layout as a fragment; creating the view and becoming visible do nothing beyond
 * inflating it.
 */
package com.garvoza.pinche.fragment

import android.os.Bundle

import com.evterel.component.base.RxBaseFragment
import com.garvoza.pinche.R

class CarpoolFragment : RxBaseFragment() {
    override fun getLayoutResId(): Int {
       return R.layout.fragment_carpool
    }

    override fun finishCreateView(state: Bundle?) {

    }

    override fun onVisible() {

    }

}
