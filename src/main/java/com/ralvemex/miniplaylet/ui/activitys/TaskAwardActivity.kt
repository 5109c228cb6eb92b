/*
 * Reward screen for a finished task. parseArguments copies from the extras the task list id, the
 * base red packets, and the optional extra amounts with their flags. initViews shows the base
 * reward and one "watch a video for more" phrase per set flag. initData then posts claimTask with
 * list_id and writes into a result text either the credited coin and diamonds or the server's
 * message.
 */
package com.ralvemex.miniplaylet.ui.activitys

import android.os.Bundle
import android.widget.TextView
import app.net.BaseObserver
import app.sdk.RetrofitHelper
import com.google.gson.JsonObject
import com.ralvemex.miniplaylet.MintsApplication
import com.ralvemex.miniplaylet.R
import com.ralvemex.miniplaylet.mvp.model.BaseResponse
import com.ralvemex.miniplaylet.ui.activitys.base.BaseActivity

/** A finished task's reward (the extras MyFragment puts), claimed through the backend. */
class TaskAwardActivity : BaseActivity() {

    private var listId = 0
    private var redpacket = 0
    private var moreRedpacket = 0
    private var moreYuanbao = 0
    private var flagRedpacket = false
    private var flagYuanbao = false

    override fun getLayoutId(): Int = R.layout.activity_task_award

    override fun parseArguments(intent: Bundle?) {
        super.parseArguments(intent)
        // Missing int extras read as 0 and missing flags as false, so a bare launch claims list id
        // 0 and shows "+0红包".
        listId = intent?.getInt("LIST_ID") ?: 0
        redpacket = intent?.getInt("REDPACKET") ?: 0
        moreRedpacket = intent?.getInt("MORE_REDPACKET") ?: 0
        moreYuanbao = intent?.getInt("MORE_YUANBAO") ?: 0
        flagRedpacket = intent?.getBoolean("FLAG_REDPACKET") ?: false
        flagYuanbao = intent?.getBoolean("FLAG_YUANBAO") ?: false
    }

    override fun initViews() {
        findViewById<TextView>(R.id.tv_task_award).text = "+" + redpacket + "红包"
        // With both flags set, the two phrases are joined by the trailing space of the first; with
        // neither set, the line is empty.
        val more = StringBuilder()
        if (flagRedpacket) more.append("看视频再得" + moreRedpacket + "红包 ")
        if (flagYuanbao) more.append("看视频再得" + moreYuanbao + "金元宝")
        findViewById<TextView>(R.id.tv_task_award_more).text = more
        findViewById<TextView>(R.id.btn_task_award_close).setOnClickListener { finish() }
    }

    override fun initData() {
        val app = application as MintsApplication
        RetrofitHelper.getInstance(app).call(
            app.getApiService().claimTask(hashMapOf("list_id" to listId)),
            object : BaseObserver<BaseResponse<JsonObject>>() {
                override fun onNext(t: BaseResponse<JsonObject>) {
                    // On status 200, coin and diamonds are read from data, each 0 when absent. For
                    // example, coin 50 and diamonds 2 give "已到账: 50红包 2金元宝". Any other status
                    // shows the server message instead.
                    findViewById<TextView>(R.id.tv_task_award_result).text =
                        if (t.status == 200) {
                            "已到账: " + (t.data.get("coin")?.asInt ?: 0) + "红包 " +
                                (t.data.get("diamonds")?.asInt ?: 0) + "金元宝"
                        } else t.message
                }

                override fun onError(e: com.ralvemex.library.net.neterror.Throwable) {
                    findViewById<TextView>(R.id.tv_task_award_result).text = "领取失败"
                }
            })
    }
}
