// Stand-in for the app's backend server, which cannot be had: the video catalogue, generated in code.
package backend

import com.ralvemex.miniplaylet.mvp.model.IndexList
import com.ralvemex.miniplaylet.mvp.model.VedioBean

/** One catalogue video; [rank] is its place within its type. */
class Video(val id: Long, val type: String, val rank: Int, val title: String, val createType: Int, val total: Int) {
    val hot = (id * 37 % 90 + 10).toInt() * 100
}

class Catalogue(private val url: String) {
    val types = listOf("推荐", "都市", "古装")
    private val words = listOf("逆袭", "重生", "千金", "战神", "归来", "神医", "萌宝", "王妃")
    val videos: List<Video> = types.flatMapIndexed { t, type ->
        (0 until PER_TYPE).map { i ->
            Video(1000L + t * 10 + i, type, i, "${words[(t + i) % words.size]}${words[(t * 3 + i + 1) % words.size]}",
                if (i % 2 == 0) 1 else 2, 20 + 4 * (i % 3))
        }
    }

    fun find(id: Long): Video = videos.firstOrNull { it.id == id } ?: throw Refusal(400, "视频不存在")

    /** The video as one user sees it: with that user's unlocked count and episode reached. */
    fun bean(v: Video, unlock: Int, see: Int) = VedioBean(
        vedioId = v.id, title = v.title, createType = v.createType,
        thirdId = if (v.createType == 1) (v.id * 7 + 3).toString() else "0",
        topTabsReamrk = if (v.hot >= 5000) "热播" else "新剧",
        typeImg = url + "img/type_${types.indexOf(v.type)}.png", coverImage = url + "img/${v.id}.png",
        orderTags = arrayListOf(v.type, "${v.total}集"), recommendIndex = v.rank, unlockIndex = unlock, seeIndex = see,
        vedioTotal = v.total, completeStatus = if (v.rank % 3 == 0) 0 else 1, tipMaxIndex = TIP_MAX,
        isRecommendVedio = v.rank >= 2, adGiveVedioNum = AD_GIVE, hot = v.hot, collect = v.hot / 10
    )

    /** The banner row: the first video of each type, and one item that is not a video (createType 4). */
    fun banners(view: (Video) -> VedioBean): MutableList<VedioBean> =
        types.map { t -> view(videos.first { it.type == t }) }.toMutableList().apply {
            add(1, VedioBean(vedioId = 9000, title = "看短剧领现金", createType = 4, typeImg = url + "img/9000.png"))
        }

    fun episode(v: Video, n: Int) = IndexList.VedioEpisodeBean(n, url + "video/${v.id}/$n.mp4")

    fun tips(v: Video, unlock: Int) = arrayListOf("开通VIP，全部${v.total}集免费看", "已解锁${unlock}集，VIP会员免广告解锁第${TIP_MAX}集以后")

    companion object {
        const val PER_TYPE = 4
        const val FREE = 5
        const val TIP_MAX = 10
        const val AD_GIVE = 3
    }
}
