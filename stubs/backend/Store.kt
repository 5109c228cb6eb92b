// Stand-in for the app's backend server, which cannot be had: the in-memory state and the rules of every endpoint.
package backend

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ralvemex.miniplaylet.mvp.model.*
import java.math.BigDecimal
import java.security.MessageDigest
import java.time.LocalDate
import java.util.UUID

class Withdrawal(val unitId: String, val cents: Int, val day: LocalDate)

class Record(val vedioId: Long, val seeIndex: Int)

class User(val token: String, val idcode: String) {
    var coin = 0
    var diamonds = 0
    var rewardFirst = 0
    var alipaySet = false
    var signDay = 1
    /** Parts of the current sign day's cash already withdrawn (0, 1 or 2). */
    var signParts = 0
    var musicAnswered = 0
    var musicComplete = 0
    var musicTurn = 1
    var opened = 0
    var lastPacket = 0
    var visitorMessages = 0
    val adCounts = HashMap<String, Int>()
    val credited = HashMap<String, JsonObject>()
    val unlockAnswers = HashMap<String, IndexList>()
    val unlocked = HashMap<Long, Int>()
    val records = ArrayList<Record>()
    val withdrawals = ArrayList<Withdrawal>()
    val packetUnits = HashMap<String, Int>()
    val sent = ArrayList<String>()
    val claimed = HashSet<Int>()
    fun count(type: String) = adCounts[type] ?: 0
}

class TaskDef(val id: Int, val group: String, val title: String, val need: Int, val coin: Int, val progress: (User) -> Int)

class Store(private val url: String) {
    private val users = HashMap<String, User>()
    private val videos = Catalogue(url)

    fun call(path: String, token: String?, p: Params): Any? {
        if (path == "user/guestLogin") return guestLogin()
        val u = users[token] ?: throw Refusal(401, "登录已失效，请重新登录")
        return when (path) {
            "user/info" -> UserBean(userMsg(u), token = u.token)
            "user/signInfo" -> SignInfoBean(signMsg(u))
            "alipay/authUrl" -> JsonObject().apply { addProperty("url", authInfo(u)) }
            "alipay/uploadAuthResult" -> uploadAuthResult(u, p)
            "reward/submit" -> reward(u, p)
            "cash/withdraw" -> withdraw(u, p.str("unitId") ?: throw Refusal(400, "缺少提现档位"))
            "cash/drawInfo" -> drawInfo(u, p.int("type"))
            "video/hotStyleTypes" -> HotStyleTypesList(videos.types.map { HotStyleTypesBean(it) })
            "video/banners" -> BannerList(videos.banners { view(u, it) })
            "video/list" -> p.str("type").let { t ->
                if (t !in videos.types) throw Refusal(400, "分类不存在")
                BannerList(videos.videos.filter { it.type == t }.map { view(u, it) }.toMutableList())
            }
            "video/watchRecords" -> BannerList(u.records.map { view(u, videos.find(it.vedioId)) }.toMutableList())
            "video/record" -> record(u, p)
            "video/episodes" -> episodes(u, videos.find(p.long("vedioId")))
            "video/unlock" -> unlock(u, videos.find(p.long("vedioId")), p.str("ecpmId"))
            "music/info" -> MusicBean(nextIsAd = (u.musicAnswered + 1) % 3 == 0, userMsg = userMsg(u), openCash = true,
                completeCount = u.musicComplete, turnNeedCount = MUSIC_TURN, unitId = "music_${u.musicTurn}", cash = plain(MUSIC_CASH))
            "hongbao/list" -> hongbaoPage(u, p.int("page"))
            "hongbao/open" -> openPacket(u)
            "hongbao/send" -> {
                u.visitorMessages++
                p.str("text")?.takeIf { it.isNotBlank() }?.let { u.sent.add(it) }
                JsonObject().apply { addProperty("count", u.visitorMessages) }
            }
            "task/info" -> TaskInfoBean(TaskInfoBean.DiMsgBean(u.count("REWARD_DI"), DI_MAX),
                TASKS.groupBy { it.group }.map { (g, ts) -> TaskInfoBean.TaskItemBean(g, ts.map { task(u, it) }) })
            "task/claim" -> claim(u, p.int("list_id"))
            else -> throw Refusal(404, "接口不存在: $path")
        }
    }

    private fun guestLogin(): UserBean {
        val u = User(UUID.randomUUID().toString().replace("-", ""), (800001 + users.size).toString())
        users[u.token] = u
        return UserBean(userMsg(u), token = u.token)
    }

    private fun userMsg(u: User) =
        UserBean.UserMsgBean(u.idcode, u.coin, u.diamonds, u.rewardFirst, NEWCOMER, moreCoin(u), u.alipaySet, false)

    private fun signMsg(u: User): SignInfoBean.SignMsgBean {
        val day = WEEK.getOrNull(u.signDay - 1) ?: 0
        return SignInfoBean.SignMsgBean(u.signDay, WEEK.map { plain(it) }, plain(WEEK.sum()),
            WEEK.drop(u.signDay - 1).sum() / 100.0, firstPart(day) / 100.0, (day - firstPart(day)) / 100.0,
            if (day > 0) "sign_${u.signDay}" else null)
    }

    private fun firstPart(cents: Int) = (cents * 2 + 2) / 3

    private fun authInfo(u: User): String {
        val info = "apiname=com.alipay.account.auth&app_id=$APP_ID&app_name=mc&auth_type=AUTHACCOUNT&biz_type=openservice" +
            "&method=alipay.open.auth.sdk.code.get&pid=$PID&product_id=APP_FAST_LOGIN&scope=kuaijie&target_id=${u.idcode}&sign_type=RSA2"
        // The sign here is a hex SHA-256 digest of the info string plus the token, while Alipay's
        // RSA2 sign type named in that string means an RSA signature over SHA-256 made with a
        // private key.
        val sign = MessageDigest.getInstance("SHA-256").digest((info + u.token).toByteArray()).joinToString("") { "%02x".format(it) }
        return "$info&sign=$sign"
    }

    private fun uploadAuthResult(u: User, p: Params): Any {
        val r = try {
            JsonParser.parseString(p.str("result") ?: "").asJsonObject
        } catch (e: Exception) {
            throw Refusal(400, "授权结果无法识别")
        }
        val status = r.get("resultStatus")?.takeIf { it.isJsonPrimitive }?.asString
        val code = r.get("resultCode")?.takeIf { it.isJsonPrimitive }?.asString
        if (status != "9000" || code != "200") throw Refusal(400, "支付宝授权失败: $status")
        u.alipaySet = true
        return userMsg(u)
    }

    private fun reward(u: User, p: Params): JsonObject {
        val type = p.str("type") ?: throw Refusal(400, "缺少奖励类型")
        val ecpmId = p.str("ecpmId")
        ecpmId?.let { u.credited[it] }?.let { return it }
        val n = u.count(type)
        var coin = 0
        var di = 0
        when (type) {
            "REWARD_FIRST" -> if (u.rewardFirst == 0) { coin = NEWCOMER; u.rewardFirst = 1 }
            "REWARD_DI" -> if (n >= DI_MAX) throw Refusal(400, "今日元宝视频已看完") else di = nextDi(n)
            "REWARD_COIN" -> coin = nextCoin(n)
            "REWARD_GUESS_SONG_CLICK", "REWARD_GUESS_SONG_ALL" -> {
                val k = (u.musicAnswered % MUSIC_TURN + 1) * (if (type == "REWARD_GUESS_SONG_ALL") 2 else 1)
                coin = 15 + 5 * k
                di = 150 + 50 * k
                u.musicAnswered++
                u.musicComplete++
            }
            "REWARD_GUESS_SONG_MORE" -> { coin = 10 + 2 * u.musicAnswered; di = 100 + 20 * u.musicAnswered }
            "REWARD_HONGBAO" -> { coin = u.lastPacket; u.lastPacket = 0 }
            "REWARD_HONGBAO_MORE" -> coin = moreCoin(u)
            "VEDIO_UNLOCK", "ONLY_SHOW" -> {}
            else -> if (!type.startsWith("FORCASH_")) throw Refusal(400, "未知奖励类型: $type")
        }
        u.coin += coin
        u.diamonds += di
        u.adCounts[type] = n + 1
        val answer = JsonObject().apply { addProperty("coin", coin); addProperty("diamonds", di) }
        ecpmId?.let { u.credited[it] = answer }
        return answer
    }

    /** What the unlock video after the last opened packet credits. */
    private fun moreCoin(u: User) = 10 * (u.opened % 5 + 1)
    private fun nextCoin(n: Int) = maxOf(10, 100 - 10 * n)
    private fun nextDi(n: Int) = 100 + 10 * n

    private fun withdraw(u: User, unitId: String): JsonObject {
        val cents: Int = when {
            unitId.startsWith("sign_") -> {
                val day = WEEK.getOrNull(u.signDay - 1)
                if (unitId != "sign_${u.signDay}" || day == null) throw Refusal(400, "签到档位已失效")
                (if (u.signParts == 0) firstPart(day) else day - firstPart(day)).also {
                    if (++u.signParts == 2) { u.signParts = 0; u.signDay++ }
                }
            }
            unitId.startsWith("hongbao_") -> u.packetUnits.remove(unitId) ?: throw Refusal(400, "红包提现档位不存在或已提现")
            unitId.startsWith("music_") -> {
                if (unitId != "music_${u.musicTurn}") throw Refusal(400, "答题提现档位已失效")
                if (u.musicComplete < MUSIC_TURN) throw Refusal(400, "还需答对${MUSIC_TURN - u.musicComplete}题")
                u.musicComplete -= MUSIC_TURN
                u.musicTurn++
                MUSIC_CASH
            }
            else -> {
                val parts = unitId.split("_")
                val type = parts.getOrNull(1)?.toIntOrNull() ?: 0
                val idx = DRAW.indexOf(parts.getOrNull(2)?.toIntOrNull())
                if (parts[0] != "draw" || type !in 1..2 || idx < 0) throw Refusal(400, "提现档位不存在")
                val item = drawItem(u, type, idx)
                when (item.status) {
                    1 -> {}
                    13 -> throw Refusal(400, item.tip ?: "")
                    21 -> throw Refusal(400, "再看${item.taskNeedComplete - item.taskComplete}部短剧即可提现")
                    else -> throw Refusal(400, if (type == 1) "红包余额不足" else "元宝余额不足")
                }
                if (type == 1) u.coin -= DRAW[idx] else u.diamonds -= DRAW[idx] * GOLD_PER_CENT
                DRAW[idx]
            }
        }
        u.withdrawals.add(Withdrawal(unitId, cents, LocalDate.now()))
        return JsonObject().apply { addProperty("unitId", unitId); addProperty("cash", yuan(cents)) }
    }

    private fun drawInfo(u: User, type: Int): DrawInfoBean {
        if (type !in 1..2) throw Refusal(400, "提现类型错误")
        val cents = if (type == 1) u.coin else u.diamonds / GOLD_PER_CENT
        return DrawInfoBean(userMsg(u), yuan(cents), if (type == 1) u.coin else u.diamonds,
            DRAW.indices.map { drawItem(u, type, it) }.toMutableList())
    }

    /** Status: 1 can withdraw, 11 short but reward videos remain, 12 nothing remains, 13 daily limit used, 21 watch task. */
    private fun drawItem(u: User, type: Int, idx: Int): DrawInfoBean.DrawInfoItemBean {
        val unitId = "draw_${type}_${DRAW[idx]}"
        val has = if (type == 1) u.coin else u.diamonds
        val need = if (type == 1) DRAW[idx] else DRAW[idx] * GOLD_PER_CENT
        val videosLeft = if (type == 1) u.count("REWARD_COIN") < COIN_MAX else u.count("REWARD_DI") < DI_MAX
        val usedToday = u.withdrawals.any { it.unitId == unitId && it.day == LocalDate.now() }
        val status = when {
            idx == 0 && usedToday -> 13
            idx == 1 && u.records.size < WATCH_NEED -> 21
            has >= need -> 1
            videosLeft -> 11
            else -> 12
        }
        return DrawInfoBean.DrawInfoItemBean(plain(DRAW[idx]), if (idx == 0) "每日限提" else if (idx == 1) "看剧${WATCH_NEED}部" else null,
            status, if (status == 13) "每日限提1次" else null, WATCH_NEED, minOf(u.records.size, WATCH_NEED), idx == 0, unitId)
    }

    private fun view(u: User, v: Video) = videos.bean(v, unlockOf(u, v), u.records.firstOrNull { it.vedioId == v.id }?.seeIndex ?: 1)

    private fun unlockOf(u: User, v: Video) = u.unlocked[v.id] ?: minOf(Catalogue.FREE, v.total)

    private fun record(u: User, p: Params): VedioBean {
        val v = videos.find(p.long("vedioId"))
        u.records.removeAll { it.vedioId == v.id }
        u.records.add(0, Record(v.id, p.str("seeIndex")?.toDoubleOrNull()?.toInt() ?: 1))
        return view(u, v)
    }

    private fun episodes(u: User, v: Video): IndexList {
        val unlock = unlockOf(u, v)
        return IndexList(videos.tips(v, unlock), view(u, v), (1..unlock).map { videos.episode(v, it) })
    }

    private fun unlock(u: User, v: Video, ecpmId: String?): IndexList {
        ecpmId?.let { u.unlockAnswers[it] }?.let { return it }
        val from = unlockOf(u, v)
        val to = minOf(v.total, from + Catalogue.AD_GIVE)
        u.unlocked[v.id] = to
        val answer = IndexList(videos.tips(v, to), view(u, v), (from + 1..to).map { videos.episode(v, it) })
        ecpmId?.let { u.unlockAnswers[it] = answer }
        return answer
    }

    /** The group's messages, oldest first: the generated ones, then what this user sent. */
    private fun hongbaoPage(u: User, page: Int): HongbaoBean {
        val all = (0 until GROUP_MESSAGES).map { k ->
            val reward = k % 3 == 1
            HongbaoBean.ListDTO(reward, NICKS[k * 7 % NICKS.size], if (reward) "恭喜发财，大吉大利" else TEXTS[k % TEXTS.size],
                url + "img/avatar_${k % 8}.png")
        } + u.sent.map { HongbaoBean.ListDTO(false, "游客", it, url + "img/avatar_visitor.png") }
        val end = all.size - page * PAGE
        return HongbaoBean(if (page < 0 || end <= 0) ArrayList() else all.subList(maxOf(0, end - PAGE), end).toMutableList())
    }

    private fun openPacket(u: User): JsonObject {
        val n = ++u.opened
        return JsonObject().apply {
            if (n % 3 == 0) {
                val cents = 30 + 10 * ((n / 3 - 1) % 3)
                u.packetUnits["hongbao_$n"] = cents
                addProperty("isForcash", true); addProperty("amount", cents / 100.0); addProperty("unitId", "hongbao_$n")
            } else {
                u.lastPacket = 30 + 7 * (n % 5)
                addProperty("isForcash", false); addProperty("amount", u.lastPacket.toDouble()); addProperty("unitId", "")
            }
        }
    }

    private fun status(u: User, t: TaskDef) = if (t.id in u.claimed) 2 else if (t.progress(u) >= t.need) 1 else 0

    private fun task(u: User, t: TaskDef) = TaskInfoBean.TaskItemBean.TaskBaseBean(
        "${t.title}(${minOf(t.progress(u), t.need)}/${t.need})", status(u, t), t.id,
        nextCoin(u.count("REWARD_COIN")), nextDi(u.count("REWARD_DI")), t.coin, "REWARD_COIN", "REWARD_DI",
        u.count("REWARD_COIN") < COIN_MAX, u.count("REWARD_DI") < DI_MAX)

    private fun claim(u: User, id: Int): JsonObject {
        val t = TASKS.firstOrNull { it.id == id } ?: throw Refusal(400, "任务不存在")
        if (status(u, t) != 1) throw Refusal(400, if (t.id in u.claimed) "奖励已领取" else "任务未完成")
        u.claimed.add(id)
        u.coin += t.coin
        return JsonObject().apply { addProperty("coin", t.coin); addProperty("diamonds", 0) }
    }

    /** The two h5 pages WebActivity opens, written from the same rules. */
    fun page(path: String): String? = when (path) {
        "h5/withdrawRule" -> "提现规则" to listOf(
            "红包可提现档位：${DRAW.joinToString("、") { plain(it) + "元" }}。",
            "${plain(DRAW[0])}元档每日限提1次，需先看一个视频；${plain(DRAW[1])}元档需先看完${WATCH_NEED}部短剧。",
            "签到7天共可领${plain(WEEK.sum())}元，每天分两次到账。")
        "h5/incomeExplain" -> "收益说明" to listOf(
            "100个红包 = 1元，${GOLD_PER_CENT * 100}个元宝 = 1元。",
            "每天可看${COIN_MAX}个红包视频、${DI_MAX}个元宝视频，越早看奖励越多。",
            "猜歌每答对${MUSIC_TURN}题可提现${plain(MUSIC_CASH)}元。")
        else -> null
    }?.let { (title, lines) ->
        "<html><head><meta charset=\"utf-8\"><title>$title</title></head><body><h3>$title</h3>" +
            lines.joinToString("") { "<p>$it</p>" } + "</body></html>"
    }

    companion object {
        const val NEWCOMER = 1888
        const val DI_MAX = 10
        const val COIN_MAX = 10
        const val WATCH_NEED = 5
        const val MUSIC_TURN = 5
        const val MUSIC_CASH = 30
        const val GOLD_PER_CENT = 1
        const val GROUP_MESSAGES = 50
        const val PAGE = 10
        const val APP_ID = "2021000000000001"
        const val PID = "2088000000000001"
        val WEEK = listOf(30, 50, 80, 100, 150, 200, 300)
        val DRAW = listOf(30, 100, 500, 1000, 2000, 5000)
        val NICKS = listOf("小鱼", "阿杰", "晴天", "大海", "木子", "花花", "老王", "星星", "安安")
        val TEXTS = listOf("大家好", "今天又抢到了", "红包来了没", "谢谢老板", "手慢了", "刚提现到账了")
        val TASKS = listOf(
            TaskDef(1, "新手任务", "完成首日签到", 1, 100) { it.signDay - 1 },
            TaskDef(2, "新手任务", "领取新人红包", 1, 50) { it.rewardFirst },
            TaskDef(3, "每日任务", "观看短剧", 3, 150) { it.records.size },
            TaskDef(4, "每日任务", "观看更多短剧", 10, 300) { it.records.size },
            TaskDef(5, "每日任务", "猜歌答题", 5, 200) { it.musicAnswered },
            TaskDef(6, "每日任务", "拆红包", 3, 200) { it.opened })

        /** Cents as yuan with two decimals, e.g. "12.34". */
        fun yuan(cents: Int): String = BigDecimal.valueOf(cents.toLong(), 2).toPlainString()

        /** Cents as yuan without trailing zeros, e.g. "0.3", "1". */
        fun plain(cents: Int): String = BigDecimal.valueOf(cents.toLong(), 2).stripTrailingZeros().toPlainString()
    }
}
