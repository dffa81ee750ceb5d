/*
 * Sets up the carpool area selection screen from its layout. initViews hands off to initEvents,
 * which registers this activity as the click listener for the cancel and city labels and attaches
 * a text watcher to the area input field. Tapping cancel closes the screen, and isEnableSwipe
 * returns false.
 */
package com.garvoza.pinche.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.evterel.component.base.RxBaseActivity
import com.garvoza.pinche.R

//拼车出行的区域选择页
class CarpoolAreaSelectActivity : RxBaseActivity(), View.OnClickListener {
    /**
     * Every view id looked up in initEvents must exist in this layout, because a missing id makes
     * findViewById return null and the chained listener call then throws.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_carpool_area_select
    }

    override fun initViews(savedInstanceState: Bundle?) {
        initEvents()
    }

    /**
     * With a null view, v?.id is null, no branch matches and the click is ignored.
     */
    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.carpoolAreaSelectTvCancel -> {
                finish()
            }
            R.id.carpoolAreaSelectTvCity -> {

            }
        }
    }

    /**
     * Both labels share this activity as their listener, so onClick tells them apart only by view
     * id.
     */
    private fun initEvents() {
        findViewById<TextView>(R.id.carpoolAreaSelectTvCancel).setOnClickListener(this)
        findViewById<TextView>(R.id.carpoolAreaSelectTvCity).setOnClickListener(this)

        findViewById<EditText>(R.id.carpoolAreaSelectEtArea).addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                TODO("not implemented")
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                TODO("not implemented")
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                TODO("not implemented")
            }
        })
    }
    override fun isEnableSwipe(): Boolean {
        return false
    }

}
