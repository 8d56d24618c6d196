/*
 * Lets the user pick a splitter ratio in a popup and turns the choice into a list of port rows,
 * which it passes to the registered CreateTableCallBack. The selection is saved under "TestMode"
 * as pos + 1 and read back in onViewCreated as the popup's starting position.
 */
package com.brarero.foh_100.ui.check

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment

import com.brarero.foh_100.R
import com.brarero.foh_100.widget.TestModeAndNumPopup
import com.brarero.sdk.util.SharedPreferenceUtils
import com.lxj.xpopup.XPopup

class AddTableFragment : Fragment() {
    /**
     * Set by setCreateTable; if it is never set, the table is built but goes nowhere.
     */
    private var myCallBack: CreateTableCallBack? = null
    private val splitterList = arrayOf("1:2", "1:4", "1:8", "1:16", "1:32", "1:64", "1:128")
    private var datalist = mutableListOf<EndCheckModel>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_add_table, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // An empty or non-numeric "TestMode" leaves selectedPos at 0. The value is read once per
        // view, so a later choice becomes the start position only after the view is recreated.
        val testMode = SharedPreferenceUtils.getString("TestMode")
        var selectedPos = 0
        try {
            if (testMode != "") {
                selectedPos = testMode.toInt() - 1
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        requireView().findViewById<Button>(R.id.btn_add).setOnClickListener {
            XPopup.Builder(activity)
                .dismissOnTouchOutside(false)
                .asCustom(
                    context?.let {
                        TestModeAndNumPopup(
                            it,
                            selectedPos,
                            splitterList,
                            object : TestModeAndNumPopup.ShowTypeCallBack {
                                override fun onResult(pos: Int, position: Int) {
                                    // splitNum is 2 doubled position times, which is 2^(position +
                                    // 1). Position 0 gives 2, 2 gives 8 and 6 gives 128, matching
                                    // splitterList[position].
                                    var splitNum = 2
                                    if (position - 1 >= 0) {
                                        for (i in 0..position - 1) {
                                            splitNum *= 2
                                        }
                                    }
                                    // The same list instance is cleared and refilled, so a
                                    // receiver still holding it from an earlier call sees its
                                    // contents replaced; ports are numbered from 1.
                                    datalist.clear()
                                    for (i in 1..splitNum) {
                                        datalist.add(EndCheckModel().apply {
                                            portIndex = i
                                            statusCheck = -1
                                        })
                                    }
                                    SharedPreferenceUtils.setString(
                                        "TestMode",
                                        (pos + 1).toString()
                                    )
                                    myCallBack?.createTable(datalist)
                                }
                            })
                    }).show()
        }
    }

    fun setCreateTable(callBack: CreateTableCallBack) {
        myCallBack = callBack
    }

    interface CreateTableCallBack {
        fun createTable(datalist: List<EndCheckModel?>?)
    }
}
