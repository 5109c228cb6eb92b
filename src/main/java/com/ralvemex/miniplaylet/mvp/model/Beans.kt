/*
 * Holds the types that backend JSON answers are parsed into through Gson, plus a few the app
 * builds for adapters. When every constructor parameter has a default, Kotlin adds a no-arg
 * constructor that Gson uses, so a key missing from the JSON keeps its default.
 */
package com.ralvemex.miniplaylet.mvp.model

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.ralvemex.miniplaylet.video.tx.VideoModel

/** Answer envelope of every backend call; status 200 is success. */
class BaseResponse<T>(val status: Int, val message: String, val data: T)

/**
 * AuthManager.saveUser stores this as JSON and takes its token as the session token only when it
 * is non-null.
 */
class UserBean(
    val userMsg: UserMsgBean = UserMsgBean(),
    val riskPercentage: Double = 0.0,
    /** Session token, handed out by the guest login. */
    val token: String? = null
) {
    /**
     * Also nested in MusicBean and DrawInfoBean; AuthManager reads coin, diamonds, rewardCount,
     * isVip and idcode from its saved copy.
     */
    class UserMsgBean(
        val idcode: String = "",
        /** Red-packet balance, in red packets (100 make one yuan). */
        val coin: Int = 0,
        /** Gold balance. */
        val diamonds: Int = 0,
        val rewardFirst: Int = 0,
        val rewardCoin: Int = 0,
        /** Red packets the red-packet group's unlock video credits next. */
        val rewardCount: Int = 0,
        val isAlipaySet: Boolean = false,
        val isVip: Boolean = false
    )
}

/**
 * signMsg is null when the answer carries none.
 */
class SignInfoBean(val signMsg: SignMsgBean? = null) {
    class SignMsgBean(
        val signDay: Int = 1,
        val signWeekCashArr: List<String> = emptyList(),
        val sumCash: String = "",
        val surCash: Double = 0.0,
        val cashCashFirst: Double = 0.0,
        val cashCashSecond: Double = 0.0,
        val unitId: String? = null
    )
}

/**
 * Filled by setting its fields; both may stay null, and BannerAdapter shows them as they are.
 */
class BannerBean {
    var title: String? = null
    var imageRes: String? = null
}

/**
 * The answer shape of the banners, video-list and watch-record endpoints alike, each holding
 * VedioBean items.
 */
class BannerList(val list: MutableList<VedioBean> = ArrayList())

/**
 * MainPagerAdapter passes type to MovieFragment.newInstance for its page.
 */
class HotStyleTypesBean(val type: String = "")

class HotStyleTypesList(val list: List<HotStyleTypesBean> = emptyList())

/** A video. createType: 1 a drama of the content SDK (thirdId), 2 the app's own episodes, 4 not a video. */
class VedioBean(
    val vedioId: Long = 0,
    val title: String? = null,
    val createType: Int = 1,
    val thirdId: String = "0",
    val topTabsReamrk: String? = null,
    val typeImg: String? = null,
    val coverImage: String? = null,
    var orderTags: ArrayList<String>? = null,
    var recommendIndex: Int = 0,
    var unlockIndex: Int = 0,
    var seeIndex: Int = 1,
    val vedioTotal: Int = 0,
    val completeStatus: Int = 0,
    val tipMaxIndex: Int = 0,
    val isRecommendVedio: Boolean = false,
    val adGiveVedioNum: Int = 0,
    val hot: Int = 0,
    var collect: Int = 0
)

/**
 * The answer shape of both the episodes endpoint and the unlock endpoint.
 */
class IndexList(
    val tip: ArrayList<String>? = null,
    val vedioMsg: VedioBean? = null,
    val list: List<VedioEpisodeBean> = emptyList()
) {
    class VedioEpisodeBean(val vedioIndex: Int = 0, val vedioUrl: String? = null)
}

/**
 * itemType picks the row layout in a multi-item adapter, and video may be null.
 */
class VideoMultiItemEntity(
    override val itemType: Int,
    val video: IndexList.VedioEpisodeBean?,
    val model: VideoModel
) : MultiItemEntity

/** Reserved for a single video answer; the episode player receives it through VideoView.showVideo. */
class RDVideoBean

class MusicBean(
    val nextIsAd: Boolean = false,
    val userMsg: UserBean.UserMsgBean? = null,
    val openCash: Boolean = false,
    val completeCount: Int = 0,
    val turnNeedCount: Int = 0,
    val unitId: String? = null,
    val cash: String? = null
)

class HongbaoBean(val list: MutableList<ListDTO> = ArrayList()) {
    class ListDTO(
        val isReward: Boolean = false,
        val nickname: String? = null,
        val text: String? = null,
        val image: String? = null
    )
}

/**
 * bgRes is a resource id that RedpkgListAdapter sets on iv_content; isGetRedpkg is a var so that
 * markOpened can flip it in place.
 */
class MsgBean(
    val type: Int,
    val flag: Boolean,
    val nickname: String?,
    val text: String?,
    val avatar: String? = null,
    val bgRes: Int = 0,
    var isGetRedpkg: Boolean = false
) {
    /**
     * Declared outside the constructor, so it starts false and is set after the message is built.
     */
    var showFinger = false
}

/**
 * An itemType of 1 or 2 picks RedpkgListAdapter's text or red-packet layout.
 */
class MSGMultiItemEntity(override val itemType: Int, val data: MsgBean) : MultiItemEntity

class TaskInfoBean(
    val diMsg: DiMsgBean = DiMsgBean(),
    val list: List<TaskItemBean> = emptyList()
) {
    class DiMsgBean(val complete: Int = 0, val max: Int = 0)

    class TaskItemBean(val title: String? = null, val tasks: List<TaskBaseBean> = emptyList()) {
        /**
         * rewardStatus 0, 1 and any other value label TaskListAdapter's button 去完成, 领取 and 已领取;
         * list_id is the value the task/claim request takes.
         */
        class TaskBaseBean(
            val title: String? = null,
            val rewardStatus: Int = 0,
            val list_id: Int = 0,
            val moreCoin: Int = 0,
            val moreDi: Int = 0,
            val rewardCoin: Int = 0,
            val rewardCarrier: String? = null,
            val rewardMoreCarrier: String? = null,
            val isRewardMoreCoinShowTip: Boolean = false,
            val isRewardMoreDiShowTip: Boolean = false
        )
    }
}

class DrawInfoBean(
    val userMsg: UserBean.UserMsgBean = UserBean.UserMsgBean(),
    val cash: String = "",
    val hasCount: Int = 0,
    val list: MutableList<DrawInfoItemBean> = ArrayList()
) {
    class DrawInfoItemBean(
        val cash: String = "",
        val unitTag: String? = null,
        val status: Int = 0,
        val tip: String? = null,
        val taskNeedComplete: Int = 0,
        val taskComplete: Int = 0,
        val isNeedSeeVedioBeforeCashout: Boolean = false,
        val unitId: String? = null
    )
}

/** The Alipay SDK's answer: resultStatus, memo and result ("k=v&k=v"), with result_code taken out of result. */
class AuthResult(raw: Map<String, String>, removeBrackets: Boolean) {
    /**
     * Empty when the map has no resultStatus, whereas memo and result stay null instead.
     */
    val resultStatus: String = raw["resultStatus"] ?: ""
    val memo: String? = raw["memo"]
    val result: String? = raw["result"]
    /**
     * Splits result on "&", then each piece on its first "=" only, and takes the first piece keyed
     * result_code. For a=1&result_code="OK"&b=x=y this gives "OK" with its quotes, or OK when
     * removeBrackets is true. It is null when result is null, when no piece has that key, or when
     * the matching piece has no "=".
     */
    val resultCode: String? = result?.split("&")?.map { it.split("=", limit = 2) }
        ?.firstOrNull { it[0] == "result_code" }?.getOrNull(1)
        ?.let { if (removeBrackets) it.removePrefix("\"").removeSuffix("\"") else it }
}
