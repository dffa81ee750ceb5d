/*
 * Sets up the carpool station selection screen and also holds small helpers built on Kotlin
 * function types. initViews wires the area and cancel labels to onClick and attaches a text
 * watcher to the input field. aaa, bbb and ccc each return a constant, and eee and fff return
 * functions rather than values. ddd applies whatever function it gets to 789, and each runs a
 * callback on every list element.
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
import kotlin.concurrent.thread

class CarpoolStationSelectActivity : RxBaseActivity(), View.OnClickListener {

    override fun getLayoutId(): Int {
        return R.layout.activity_carpool_station_select
    }

    /**
     * Unlike the two sibling screens, the listeners are wired directly here and not through an
     * initEvents helper.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.carpoolStationSelectTvArea).setOnClickListener(this)
        findViewById<TextView>(R.id.carpoolStationSelectTvCancel).setOnClickListener(this)

        findViewById<EditText>(R.id.carpoolStationSelectEtCity).addTextChangedListener(object:TextWatcher{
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

    /**
     * The argument is ignored, so aaa(5) and aaa(789) both give 0; bbb and ccc behave the same way
     * with 1 and 2.
     */
    fun aaa(aa: Int) = 0
    fun bbb(bb: Int) = 1
    fun ccc(cc: Int) = 2
    /**
     * eee returns a reference to ccc, not a result, so eee()(5) evaluates to 2.
     */
    fun eee(): (Int) -> Int = ::ccc
    /**
     * The expression body is a lambda, so fff() returns the squaring function itself; fff()(3) is
     * 9.
     */
    fun fff() = { x: Int -> x * x }

    // Calls the given function with the fixed argument 789
    fun ddd(fn: (Int) -> Int) {
        fn(789)
    }

    /**
     * fn runs once per element in list order, and an empty list produces no calls.
     */
    fun each(data: List<Int>, fn: (Int) -> Unit) {
        for (d in data) fn(d)

        thread {

        }
    }

    /**
     * The four ddd calls come after the when block and run on every click, cancel included,
     * because finish does not return early from this method.
     */
    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.carpoolStationSelectTvCancel -> {
                finish()
            }
            R.id.carpoolStationSelectTvArea -> {

            }
        }
        // Each result is discarded: aaa, bbb and ccc give 0, 1 and 2 regardless of 789.
        ddd(this::aaa)
        ddd(this::bbb)
        ddd(this::ccc)
        // The trailing lambda squares 789 to 622521, which fits easily in an Int.
        ddd{ x -> x * x}
    }
    override fun isEnableSwipe(): Boolean {
        return false
    }
}
