/*
 * Shows ONU lists received over EventBus in one RecyclerView, grouped into sections that each
 * start with a title row carrying the section's count. initView registers for events and sets up
 * the adapter over dataList. Each OnuDetailMessage rebuilds dataList completely and refreshes the
 * adapter, and onDestroy unregisters.
 */
package com.brarero.foh_100.ui.check

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brarero.foh_100.R
import com.brarero.foh_100.ui.common.CommonPattern2Adapter
import com.brarero.foh_100.ui.common.MyLinearLayoutManager
import com.brarero.foh_100.util.CommandUtil
import com.brarero.sdk.data.RecyclerTitle
import com.brarero.sdk.data.UserInfo
import com.brarero.sdk.util.SharedPreferenceUtils

import java.util.Collections

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ONUDetailActivity : AppCompatActivity() {

    /**
     * Holds RecyclerTitle headers mixed with the items that follow them. The adapter reads this
     * same list, and it is changed only on the main thread.
     */
    private val dataList = ArrayList<Any>()
    private var adapter: CommonPattern2Adapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onu_detail)
        initView()
    }

    private fun initView() {
        // Registered before the adapter exists. The subscriber is not sticky, so an event posted
        // before this call is not delivered here.
        EventBus.getDefault().register(this)
        adapter = CommonPattern2Adapter(
            dataList,
            object : CommonPattern2Adapter.OnItemClickListener {
                override fun onItemClick(item: Any?) {

                }
            }
        )
        val commonRecyclerView = findViewById<RecyclerView>(R.id.common_recycler_view)
        commonRecyclerView.layoutManager =
            MyLinearLayoutManager(applicationContext, LinearLayoutManager.VERTICAL, false)
        commonRecyclerView.addItemDecoration(
            DividerItemDecoration(
                applicationContext,
                DividerItemDecoration.VERTICAL
            )
        )
        commonRecyclerView.adapter = adapter
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getDataMessage(data: OnuDetailMessage) {
        // Sections are added in the order unmarked, unregistered, online, and each is skipped when
        // its list is null or empty. For example, 2 unregistered and 3 online items give 7 rows:
        // title(2), 2 items, title(3), 3 items.
        dataList.clear()
        data.unMarkList?.apply {
            if (size > 0) {
                // Reverses the message's own list in place, so the sender sees the new order too.
                Collections.reverse(this)
                dataList.add(RecyclerTitle(resources.getString(R.string.target_fiber), size))
                dataList.addAll(this)
            }
        }
        //未激活
        data.unRegisterList?.apply {
            if (size > 0) {
                Collections.reverse(this)
                dataList.add(
                    RecyclerTitle(
                        resources.getString(R.string.common_pattern_uncfg_equipment), size
                    )
                )
                dataList.addAll(this)
            }
        }
        //在线
        data.onLineList?.apply {
            if (size > 0) {
                Collections.reverse(this)
                dataList.add(
                    RecyclerTitle(
                        resources.getString(
                            R.string.common_pattern_on_line_equipment
                        ), size
                    )
                )
                dataList.addAll(this)
            }
        }
        val onuId = SharedPreferenceUtils.getString("ONUID")
        // SNs are reformatted unless the stored "ONUID" equals "String". The sn field is rewritten
        // on copies: the message's objects are the ones BeforeCheckFragment maps to ports.
        if ("String" != onuId) {
            // Replacing entries by index during forEachIndexed works because the list size does
            // not change.
            dataList.forEachIndexed { i, it ->
                if (it is UserInfo) {
                    dataList[i] = it.clone().apply { sn = CommandUtil.snToHexFormat(sn) }
                }
            }
        }
        // A full refresh is needed because the list may differ completely in length and order.
        adapter?.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
