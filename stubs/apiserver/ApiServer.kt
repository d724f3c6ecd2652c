// Stand-in for the app's API server (ApiUrls root, paths under "/api"): a loopback JDK HttpServer answering the endpoints the app calls from small in-memory state.
package apiserver

import app.network.H5Urls
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import kotlin.math.roundToLong

/**
 * start() binds a free loopback port and returns the base URL ("http://127.0.0.1:PORT/") that the
 * `api.root` system property takes; "/api" before a path is optional, so the report and WeChat
 * OAuth addresses can point here too. Answers use the envelope that configs/Parse.kt reads:
 * {"errorCode": 0, "errorMessage": "", "data": ...}. A request's user is the one of its
 * Authorization token, else the tourist of its udi. Token headers are those AuthInterceptor reads.
 * Members below let a test steer answers and read what the app sent; reset() restores defaults.
 */
object ApiServer {

    class User(val id: Int) {
        var member = 0
        var name = "游客$id"
        var phone = ""
        var wx = ""
        val inviteCode = "RW$id"
        var invited = false
        var coin = 0
        var cash = 0.0
        var deleted = 0
        var token = ""
        var day = ""
        var steps = 0L
        var stepCoins = 0
        val bubbles = IntArray(4)     // per position: 0 open, 1 taken, 2 taken and doubled
        val packets = IntArray(4)     // per position: 0 open, 1 taken
        val records = mutableListOf<Map<String, Any?>>()
        val tasks = mutableListOf(task(11, "新人红包", 500), task(43, "添加桌面小组件", 200), task(1, "每日签到", 100))
    }

    class Request(val method: String, val path: String, val params: Map<String, String>, val headers: Map<String, String>, val body: String)
    class ApiError(val code: Int, message: String) : Exception(message)
    private class Raw(val type: String, val bytes: ByteArray)
    private class Fault(val path: String?, val status: Int, val code: Int, val message: String)
    private class Token(val userId: Int, val exp: Long, var expired: Boolean = false) {
        fun valid() = !expired && System.currentTimeMillis() < exp
    }

    class Call(val method: String, val path: String, val params: Map<String, String>, val headers: Map<String, String>) {
        lateinit var user: User
        var newToken: String? = null
        fun str(name: String) = params[name].orEmpty()
        fun int(name: String, def: Int = 0) = params[name]?.toDoubleOrNull()?.toInt() ?: def
    }

    // ---- what a test may set or read ----
    var gsMode = false                      // /huawei/switchStatus: the GS (health) mode instead of the normal one
    var qid = "default"                     // qid handed out by the device endpoints; change it to simulate a qid update
    var stepCoinLimit = 1000                // coins a user may get from steps per day (10 steps = 1 coin)
    var validCode: String? = null           // phone code: null accepts any non-empty code
    var wxNeedsPhone = false                // /login/wx of an unknown WeChat user answers 1000 (bind a phone first)
    var contactQQ = "客服QQ：100001"
    var newcomerClaimed = false             // new users come with the newcomer red packet (task 11) claimed: a returning user
    var shoesBonus: Map<String, Any?>? = null  // /runningShoes/getReward: the shoes bonus of the last coin reward (none when null)
    var navTabs: List<Map<String, Any?>>? = null          // null: walk, task, mine
    var afterSplashAd = mutableMapOf<String, Any?>("is_show" to 0, "ad_type" to 0)
    var protectConfig = mutableMapOf<String, Any?>("protocol_dialog_close" to 1, "is_close_protocal_dialog" to 1)  // agreement dialog: 1 lets decline close it
    val shortcuts = CopyOnWriteArrayList<Map<String, Any?>>()       // ShortCutEntity
    val messages = CopyOnWriteArrayList<Map<String, Any?>>()        // WalkMessage
    val activityBubbles = CopyOnWriteArrayList<Map<String, Any?>>() // ActivityBubbleEntity
    val activities = mutableMapOf<String, MutableList<Map<String, Any?>>>()  // normal/wheel/banner_activity
    val operateDialogs = CopyOnWriteArrayList<Map<String, Any?>>()  // OperateEntity: the walk tab's timed popups
    val notifications = CopyOnWriteArrayList<Map<String, Any?>>()   // SysNotifyEntity: /sys_notify/get_list, and what /sys_notify/reward pays
    val requests = CopyOnWriteArrayList<Request>()
    val reportBatches = CopyOnWriteArrayList<String>()   // /report/event: the JSON of each upload (decrypted), {common fields, "et": [events]}
    val feedbacks = CopyOnWriteArrayList<Map<String, Any?>>()
    val users = mutableMapOf<Int, User>()
    val fallbackHosts = mutableMapOf<String, List<String>>()  // /hosts: host → fallback base URLs (the app's DynamicUrlInterceptor)
    val downHosts = mutableSetOf<String>()                   // requests addressed to these host names get 503: a failing host
    private val CACHED = arrayOf("/getContactQQ", "/nav/getNewNav", "/huawei/switchStatus")
    val cachedPaths = mutableSetOf(*CACHED)                  // successful answers to these carry "isCache: 1" (the app's CacheInterceptor)

    fun requests(path: String) = requests.filter { it.path == path }
    fun userOf(token: String) = tokens[token]?.let { users[it.userId] }

    /** The next request (to [path], or any) gets HTTP [status] instead of an answer. */
    fun failNext(path: String? = null, status: Int = 500) = synchronized(lock) { faults += Fault(path, status, 0, "") }

    /** The next request (to [path], or any) gets errorCode [code] with [message]. */
    fun errorNext(path: String? = null, code: Int = 1, message: String = "服务器繁忙") =
        synchronized(lock) { faults += Fault(path, 200, code, message) }

    /** Every token given so far counts as expired: answers carry TokenIsExp 1. */
    fun expireTokens() = synchronized(lock) { tokens.values.forEach { it.expired = true } }

    /** The next answer to a signed-in request carries a new token. */
    fun renewToken() = synchronized(lock) { renewNext = true }

    fun reset() = synchronized(lock) {
        gsMode = false; qid = "default"; stepCoinLimit = 1000; validCode = null; wxNeedsPhone = false; newcomerClaimed = false; shoesBonus = null
        navTabs = null; afterSplashAd = mutableMapOf("is_show" to 0, "ad_type" to 0)
        protectConfig = mutableMapOf("protocol_dialog_close" to 1, "is_close_protocal_dialog" to 1)
        listOf(shortcuts, messages, activityBubbles, operateDialogs, notifications, requests, reportBatches, feedbacks).forEach { it.clear() }
        activities.clear(); users.clear(); tokens.clear(); touristByUdi.clear(); faults.clear()
        fallbackHosts.clear(); downHosts.clear(); cachedPaths.clear(); cachedPaths += CACHED
        renewNext = false; seq = 1000
    }

    // ---- server ----
    private val lock = Any()
    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private var http: HttpServer? = null
    private var baseUrl = ""
    private val tokens = mutableMapOf<String, Token>()
    private val touristByUdi = mutableMapOf<String, Int>()
    private val faults = mutableListOf<Fault>()
    private var renewNext = false
    private var seq = 1000
    private const val TOKEN_TTL = 7 * 24 * 3600 * 1000L
    private val guest = User(0)
    private val PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=")

    /** Starts once (later calls return the same URL); port 0 takes any free port. */
    @JvmStatic
    @JvmOverloads
    fun start(port: Int = 0): String = synchronized(lock) {
        http?.let { return baseUrl }
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        server.executor = Executors.newCachedThreadPool { r -> Thread(r, "api-stand-in").apply { isDaemon = true } }
        server.createContext("/") { handle(it) }
        // Started from a daemon thread so that its dispatcher thread is a daemon too and never holds the JVM.
        Thread { server.start() }.apply { isDaemon = true; start(); join() }
        http = server
        baseUrl = "http://127.0.0.1:${server.address.port}/"
        baseUrl
    }

    @JvmStatic
    fun stop() = synchronized(lock) {
        http?.stop(0)
        http = null
    }

    @JvmStatic
    fun main(args: Array<String>) {
        println(start(args.firstOrNull()?.toInt() ?: 0))
        Thread.currentThread().join()
    }

    private fun handle(ex: HttpExchange) {
        try {
            val body = ex.requestBody.readBytes()
            val path = ex.requestURI.path.replace(Regex("/+"), "/").let { if (it.startsWith("/api/")) it.substring(4) else it }
            val headers = ex.requestHeaders.entries.associate { it.key.lowercase() to it.value.firstOrNull().orEmpty() }
            if (headers["host"].orEmpty().substringBeforeLast(":") in downHosts) return ex.sendResponseHeaders(503, -1)
            val call = Call(ex.requestMethod, path, params(ex, body), headers)
            val (status, raw, extra) = synchronized(lock) {
                requests += Request(call.method, path, call.params, headers, String(body, Charsets.UTF_8))
                answer(call)
            }
            extra.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
            ex.responseHeaders.add("Content-Type", raw.type)
            ex.sendResponseHeaders(status, if (raw.bytes.isEmpty()) -1 else raw.bytes.size.toLong())
            if (raw.bytes.isNotEmpty()) ex.responseBody.write(raw.bytes)
        } catch (e: Exception) {
            runCatching { ex.sendResponseHeaders(500, -1) }
        } finally {
            ex.close()
        }
    }

    private fun answer(c: Call): Triple<Int, Raw, Map<String, String>> {
        faults.firstOrNull { it.path == null || it.path == c.path }?.let {
            faults.remove(it)
            if (it.status != 200) return Triple(it.status, Raw("text/plain", "stand-in failure".toByteArray()), emptyMap())
            return Triple(200, envelope(it.code, it.message, null), emptyMap())
        }
        if (c.path.startsWith("/img/")) return Triple(200, Raw("image/png", PNG), emptyMap())
        if (c.path.startsWith("/apk/")) return Triple(200, Raw("application/vnd.android.package-archive", PNG), emptyMap())
        val route = routes[c.path] ?: return Triple(404, envelope(404, "no such path: ${c.path}", null), emptyMap())
        val token = c.headers["authorization"].orEmpty().trim()
        val held = tokens[token]
        if (token.isNotEmpty() && held?.valid() != true && c.path !in open) {
            val real = held?.let { users[it.userId]?.member } ?: 0
            return Triple(200, envelope(401, "登录已失效，请重新登录", null),
                mapOf("Authorization" to token, "TokenIsExp" to "1", "TokenIsReal" to "$real"))
        }
        c.user = held?.takeIf { it.valid() }?.let { users[it.userId] } ?: touristFor(c.str("udi").ifEmpty { c.headers["udi"].orEmpty() })
        rollDay(c.user)
        if (held?.valid() == true && renewNext) {
            renewNext = false
            c.newToken = issue(c.user)
        }
        val (code, message, data) = try {
            Triple(0, "", route(c))
        } catch (e: ApiError) {
            Triple(e.code, e.message.orEmpty(), null)
        }
        if (data is Raw) return Triple(200, data, emptyMap())
        val sent = c.newToken ?: token.takeIf { held?.valid() == true }
        val extra = sent?.let {
            val t = tokens.getValue(it)
            mapOf("Authorization" to it, "TokenExpTime" to "${t.exp}", "TokenIsExp" to "0",
                "TokenIsReal" to "${users[t.userId]?.member ?: 0}")
        } ?: emptyMap()
        val cache = if (code == 0 && c.path in cachedPaths) mapOf("isCache" to "1") else emptyMap()
        return Triple(200, envelope(code, message, data), extra + cache)
    }

    private fun envelope(code: Int, message: String, data: Any?) =
        Raw("application/json; charset=utf-8",
            gson.toJson(mapOf("errorCode" to code, "errorMessage" to message, "data" to data)).toByteArray())

    private fun params(ex: HttpExchange, body: ByteArray): Map<String, String> {
        val out = linkedMapOf<String, String>()
        ex.requestURI.rawQuery?.let { form(it, out) }
        val type = ex.requestHeaders.getFirst("Content-Type").orEmpty().lowercase()
        val text = String(body, Charsets.UTF_8)
        when {
            type.contains("json") -> runCatching {
                JsonParser.parseString(text).asJsonObject.entrySet().forEach { (k, v) ->
                    out[k] = if (v.isJsonPrimitive) v.asString else v.toString()
                }
            }
            type.contains("multipart") -> Regex("name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?\r\n(?:[^\r\n]+\r\n)*\r\n([^\r]*)")
                .findAll(String(body, Charsets.ISO_8859_1))
                .forEach { out[it.groupValues[1]] = it.groupValues[2].ifEmpty { it.groupValues[3] } }
            text.isNotEmpty() -> form(text, out)
        }
        return out
    }

    private fun form(text: String, out: MutableMap<String, String>) = text.split("&").filter { it.isNotEmpty() }.forEach {
        val kv = it.split("=", limit = 2)
        out[URLDecoder.decode(kv[0], "UTF-8")] = URLDecoder.decode(kv.getOrElse(1) { "" }, "UTF-8")
    }

    // ---- state helpers ----
    private val open = setOf("/login/temp", "/login/phone", "/login/wx", "/check/send_code_check", "/regist_device",
        "/save_device", "/hosts", "/sns/oauth2/access_token", "/report/event", "/report/joinGame")

    private fun task(id: Int, title: String, coin: Int) =
        mutableMapOf<String, Any?>("id" to id, "title" to title, "coin" to coin, "status" to 0, "receive_coin_status" to 0)

    private fun newUser() = User(++seq).also {
        users[it.id] = it
        if (newcomerClaimed) it.tasks[0].putAll(mapOf("status" to 1, "receive_coin_status" to 1))
    }

    private fun touristFor(udi: String): User {
        if (udi.isEmpty()) return guest
        touristByUdi[udi]?.let { users[it] }?.takeIf { it.member == 0 && it.deleted == 0 }?.let { return it }
        return newUser().also { touristByUdi[udi] = it.id }
    }

    private fun issue(u: User): String {
        val t = "t${u.id}-${++seq}-${Integer.toHexString((Math.random() * 0xffffff).toInt())}"
        tokens[t] = Token(u.id, System.currentTimeMillis() + TOKEN_TTL)
        u.token = t
        return t
    }

    private fun signIn(c: Call, u: User): Map<String, Any?> {
        c.newToken = issue(u)
        return userJson(u)
    }

    private fun rollDay(u: User) {
        val today = LocalDate.now().toString()
        if (u.day == today) return
        u.day = today; u.steps = 0; u.stepCoins = 0; u.bubbles.fill(0); u.packets.fill(0)
    }

    private fun credit(u: User, coin: Int): Map<String, Any?> {
        u.coin += coin
        return mapOf("coin" to coin)
    }

    private fun userJson(u: User) = mapOf(
        "token" to u.token, "user_name" to u.name, "head_img" to "", "id" to u.id, "need_bind_phone" to false,
        "bingPhone" to u.phone, "bingWx" to u.wx, "inviteCode" to u.inviteCode, "member" to u.member, "online" to 1,
        "balance" to u.cash, "coin" to u.coin, "deleted" to u.deleted, "isDelete" to (u.deleted == 1))

    private fun img(name: String) = "${baseUrl}img/$name.png"

    private fun share() = mapOf("bg_img" to img("share_bg"), "channel" to qid, "created_at" to "2024-01-01 00:00:00", "id" to 1,
        "logo_img" to img("share_logo"), "status" to 1, "updated_at" to "2024-01-01 00:00:00", "version" to "1", "domain" to "${baseUrl}share/")

    private val walkers = listOf("晨跑的猫" to 23810L, "快走阿姨" to 20455L, "一万步" to 18760L, "老张" to 15342L, "小雨" to 12987L,
        "阿明" to 10450L, "散步达人" to 9876L, "清风" to 8012L, "好运来" to 6543L, "木子" to 5021L, "早睡早起" to 3210L, "慢慢走" to 1500L)

    /** Ranking of [steps] against the fixed walkers (or every second one, the friends): the user's row and the top ten. */
    private fun ranking(u: User, friends: Boolean): Map<String, Any?> {
        val others = walkers.filterIndexed { i, _ -> !friends || i % 2 == 1 }.mapIndexed { i, (n, s) ->
            mapOf("avatar" to img("u$i"), "nickname" to n, "sex" to i % 2, "steps" to s)
        }
        val mine = mapOf("avatar" to "", "nickname" to u.name, "sex" to 1, "steps" to u.steps)
        val sorted = (others + mine).sortedByDescending { it["steps"] as Long }.mapIndexed { i, m -> m + ("rank" to i + 1) }
        val rank = sorted.first { it["nickname"] == u.name && it["avatar"] == "" }["rank"] as Int
        return mapOf("cur_user_rank" to mine + ("rank" to if (rank > 999) 0 else rank), "all_user_rank" to sorted.take(10))
    }

    private val skies = listOf("晴", "多云", "阴", "小雨", "晴", "多云", "阵雨")
    private fun sky(offset: Int) = skies[(LocalDate.now().dayOfYear + offset) % skies.size]

    private fun bubble(c: Call, coins: IntArray, state: IntArray): Map<String, Any?> {
        val p = c.int("position")
        if (p !in coins.indices) throw ApiError(1, "参数错误")
        val double = c.int("add_double") == 1
        if (state[p] == 2 || (!double && state[p] == 1)) throw ApiError(1, "金币已领取")
        state[p] = if (double) 2 else 1
        return credit(c.user, coins[p])
    }

    private val bubbleCoins = intArrayOf(18, 25, 50, 30)
    private val packetCoins = intArrayOf(30, 30, 50, 80)
    private fun gameCoin(c: Call) = credit(c.user, 10 + 5 * c.int("level", 1).coerceIn(1, 50))

    // ---- path → handler (data of the envelope; ApiError for a failure code) ----
    private infix fun String.answers(handler: (Call) -> Any?) = this to handler

    private val routes: Map<String, (Call) -> Any?> = mapOf(
        // device and start-up
        "/regist_device" answers { _ -> mapOf("udi" to "udi${++seq}", "qid" to qid) },
        "/save_device" answers { _ -> mapOf("qid" to qid) },
        "/getAsyncTime" answers { _ -> mapOf("time" to System.currentTimeMillis() / 1000) },
        "/huawei/switchStatus" answers { _ -> mapOf("state" to if (gsMode) "1" else "0", "operate_tag" to if (gsMode) "yunkong" else "nomal") },
        "/push/aurora_state" answers { _ -> mapOf("state" to "0") },
        "/nav/getNewNav" answers { _ ->
            navTabs ?: listOf(mapOf("name" to "走路", "path" to "/module_walk/index"),
                mapOf("name" to "任务", "path" to "/module_task/index?url=${H5Urls.taskUrl}"),
                mapOf("name" to "我的", "path" to "/module_mine/index"))
        },
        "/get_app_protocal_conf" answers { _ -> protectConfig },
        "/get_kaiping_dialog" answers { _ -> afterSplashAd },
        "/uninstall_item/info" answers { _ -> shortcuts.toList() },
        "/jinpin" answers { _ -> emptyMap<String, Any>() },
        "/push/cid_upload" answers { _ -> null },
        "/refresh" answers { c -> if (c.user === guest) throw ApiError(401, "未登录") else mapOf("token" to issue(c.user).also { c.newToken = it }) },
        "/hosts" answers { _ ->
            val md5 = { host: String -> MessageDigest.getInstance("MD5").digest(host.toByteArray()).joinToString("") { "%02x".format(it) } }
            Raw("application/json", gson.toJson(fallbackHosts.mapKeys { md5(it.key) }).toByteArray())
        },
        "/step/getInitStep" answers { c -> mapOf("initStep" to c.user.steps) },
        // user and sign-in
        "/login/temp" answers { c -> signIn(c, c.user.takeIf { it !== guest && it.member == 0 } ?: newUser()) },
        "/check/send_code_check" answers { c -> if (c.str("phone").length != 11) throw ApiError(1, "手机号格式错误") else null },
        "/login/phone" answers { c ->
            val phone = c.str("phone")
            val code = c.str("code")
            if (code.isEmpty() || (validCode != null && code != validCode)) throw ApiError(1, "验证码错误")
            val known = users.values.firstOrNull { it.phone == phone }
            when {
                known != null && known.deleted == 1 -> userJson(known)
                known != null -> signIn(c, known)
                else -> signIn(c, (c.user.takeIf { it !== guest && it.member == 0 } ?: newUser()).apply {
                    member = 1; this.phone = phone; name = "用户${phone.takeLast(4)}"
                })
            }
        },
        "/login/wx" answers { c ->
            val openId = c.str("open_id")
            val known = users.values.firstOrNull { it.wx == openId && openId.isNotEmpty() }
            when {
                openId.isEmpty() -> throw ApiError(1, "微信授权失败")
                known != null && known.deleted == 1 -> userJson(known)
                known != null -> signIn(c, known)
                wxNeedsPhone -> throw ApiError(1000, "请先绑定手机号")
                else -> signIn(c, (c.user.takeIf { it !== guest && it.member == 0 } ?: newUser()).apply {
                    member = 1; wx = openId; name = "微信用户$id"
                })
            }
        },
        "/sns/oauth2/access_token" answers { c ->
            val code = c.str("code")
            // Any non-empty code gets tokens and an openid made from the code itself, and appid
            // and secret are never read; WeChat's own endpoint checks the code against the app's
            // id and secret and rejects one it did not issue.
            Raw("application/json", gson.toJson(if (code.isEmpty()) mapOf("errcode" to 40029, "errmsg" to "invalid code")
            else mapOf("access_token" to "wxat-$code", "expires_in" to 7200, "refresh_token" to "wxrt-$code",
                "openid" to "wxid-$code", "scope" to "snsapi_userinfo")).toByteArray())
        },
        "/bind/phone" answers { c ->
            val phone = c.str("phone")
            if (c.str("code").isEmpty() || (validCode != null && c.str("code") != validCode)) throw ApiError(1, "验证码错误")
            if (users.values.any { it.phone == phone && it !== c.user }) throw ApiError(1, "该手机号已绑定其他账号")
            c.user.phone = phone
            null
        },
        "/bind/wx" answers { c ->
            val openId = c.str("open_id")
            if (users.values.any { it.wx == openId && it !== c.user }) throw ApiError(1, "该微信已绑定其他账号")
            c.user.wx = openId
            userJson(c.user)
        },
        "/user" answers { c -> userJson(c.user) },
        "/user/delete" answers { c ->
            c.user.deleted = 1
            val udi = c.str("udi").ifEmpty { c.headers["udi"].orEmpty() }
            signIn(c, if (udi.isEmpty()) newUser() else touristFor(udi))
        },
        "/userInvitation/invitationOtherUser" answers { c ->
            val code = c.str("invitation_code")
            if (code.isEmpty() || code == c.user.inviteCode) throw ApiError(1, "邀请码无效")
            if (c.user.invited) throw ApiError(1, "已填写过邀请码")
            c.user.invited = true
            credit(c.user, 200)
        },
        "/getContactQQ" answers { _ -> contactQQ },
        "/runningShoes/getReward" answers { _ -> shoesBonus?.let { it + ("success" to true) } ?: mapOf("success" to false) },
        "/coin/info" answers { c -> mapOf("coin" to c.user.coin, "coin_rmb" to Math.round(c.user.coin / 100.0) / 100.0) },
        "/user/pay" answers { c ->
            mapOf("money_type" to c.str("money_type"), "app_response" to mapOf("appid" to "wx-stand-in", "partnerid" to "1900000109",
                "prepayid" to "wx${++seq}", "noncestr" to "n$seq", "timestamp" to "${System.currentTimeMillis() / 1000}",
                "sign" to "stand-in", "package" to "Sign=WXPay"))
        },
        "/user/feedback/add" answers { c ->
            feedbacks += mapOf("id" to feedbacks.size + 1, "content" to c.str("content"), "contact_way" to c.str("contact_way"),
                "url" to c.str("url"), "reply" to "", "created_at" to LocalDate.now().toString())
            null
        },
        "/user/feedback/list" answers { _ -> mapOf("list" to feedbacks.reversed()) },
        "/upload" answers { c -> "${baseUrl}uploads/${++seq}-${c.str("file").ifEmpty { "file" }}" },
        // walk tab
        "/bddTask/getTasks" answers { c -> c.user.tasks },
        "/bddTask/finishTask" answers { c ->
            val id = c.int("id")
            val t = c.user.tasks.firstOrNull { it["id"] == id } ?: task(id, "任务$id", 0).also { c.user.tasks += it }
            if (t["status"] == 1) throw ApiError(1, "任务已完成")
            t["status"] = 1; t["receive_coin_status"] = 1
            credit(c.user, t["coin"] as Int)
        },
        "/userStep/saveStep" answers { c -> c.user.steps = c.int("step").toLong(); null },
        "/step/getReceivedCoin" answers { c -> mapOf("received" to c.user.stepCoins, "limit" to stepCoinLimit) },
        "/step/exchange" answers { c ->
            val u = c.user
            val step = c.int("step").toLong()
            if (step > u.steps) u.steps = step
            val coin = minOf(step / 10 - u.stepCoins, (stepCoinLimit - u.stepCoins).toLong()).toInt()
            if (coin <= 0) throw ApiError(1, if (u.stepCoins >= stepCoinLimit) "今日步数兑换已达上限" else "暂无可兑换的金币")
            u.stepCoins += coin
            credit(u, coin)
        },
        "/getRandomCoin/getCoinList" answers { c ->
            bubbleCoins.indices.map { mapOf("position" to it, "coin" to bubbleCoins[it], "is_random" to if (it == 2) 1 else 0, "is_get" to if (c.user.bubbles[it] > 0) 1 else 0) }
        },
        "/getRandomCoin/addCoin" answers { c -> bubble(c, bubbleCoins, c.user.bubbles) },
        "/floatRedPackage/getUserFloatRedPackage" answers { c ->
            mapOf("status" to 1, "list" to packetCoins.indices.map { mapOf("position" to it, "img" to img("packet"), "coin" to packetCoins[it], "is_get" to c.user.packets[it]) })
        },
        "/floatRedPackage/addCoin" answers { c -> bubble(c, packetCoins, c.user.packets) },
        "/message" answers { _ -> mapOf("list" to messages.toList()) },
        "/activityBubble/getActivityBubble" answers { _ -> activityBubbles.toList() },
        "/homePage/getNewActivityList" answers { _ ->
            listOf("normal_activity", "wheel_activity", "banner_activity").associateWith { activities[it].orEmpty() }
        },
        "/strategy/get_strategy_dialog_conf" answers { _ -> mapOf("dialog_style" to 1) },
        "/strategy_dialog/get_list" answers { _ -> operateDialogs.toList() },
        "/strategy_dialog/send_coin" answers { c -> credit(c.user, c.int("coin")) },
        "/shareQrcode/getDomain" answers { _ -> "${baseUrl}share/" },
        "/shareQrcode/switchShare" answers { _ -> mapOf("switch" to 1, "data" to share()) },
        "/shareQrcode/getData" answers { _ -> share() },
        "/step_rank/get_all_country_rank" answers { c -> ranking(c.user, false) },
        "/step_rank/get_friend_rank" answers { c -> ranking(c.user, true) },
        "/news/getNewsList" answers { c ->
            val page = c.int("page")
            val size = c.int("size", 10)
            val list = (1..size).map { i ->
                val id = page * size + i
                val images = (1..(if (id % 3 == 0) 3 else 1)).map { img("news${id}_$it") }
                mapOf("id" to id, "title" to "健康资讯 第${id}条", "source" to "计步资讯", "url" to "${H5Urls.h5BaseUrl}/news/$id",
                    "content_img_list" to images, "type" to if (images.size >= 3) 1 else 0)
            }
            mapOf("list" to list, "post_body" to c.params + mapOf("page" to "${page + 1}", "last_news_id" to "${page * size + size}", "size" to "$size"))
        },
        "/weather/future_weather" answers { c ->
            val today = LocalDate.now()
            mapOf("today_weather" to mapOf("city" to c.str("county"), "weather" to sky(0), "now_temperature" to "23",
                "max_temperature" to "28", "min_temperature" to "18",
                "cur_date_txt" to today.format(DateTimeFormatter.ofPattern("M月d日 EEEE", Locale.CHINA))),
                "future_weather" to (1..6).map {
                    mapOf("week" to today.plusDays(it.toLong()).format(DateTimeFormatter.ofPattern("EEEE", Locale.CHINA)),
                        "date" to today.plusDays(it.toLong()).toString(), "weather" to sky(it),
                        "max_temperature" to "${26 + it % 3}", "min_temperature" to "${16 + it % 3}")
                })
        },
        "/weather/twentyFour" answers { _ -> (0 until 24).map { mapOf("weather_hour" to "%02d:00".format(it), "temperature" to "${18 + (if (it < 14) it else 28 - it) / 2}", "weather" to sky(it / 6)) } },
        "/weather/fifteenDays" answers { _ -> (0 until 15).map { mapOf("weather_date" to LocalDate.now().plusDays(it.toLong()).toString(), "max_temperature" to "${25 + it % 4}", "day_weather" to sky(it)) } },
        "/appwidgt" answers { _ -> mapOf("icon_conf" to emptyList<Any>(), "yellow_calendar" to mapOf("should" to "出行 会友", "avoid" to "动土")) },
        "/widget/info" answers { _ -> mapOf("is_check" to "0") },
        "/sys_notify/read_notify" answers { _ -> null },
        "/sys_notify/get_list" answers { _ -> notifications.toList() },
        "/sys_notify/reward" answers { c ->
            val n = notifications.firstOrNull { it["id"] == c.int("id") && it["show_id"] == c.int("show_id") } ?: throw ApiError(1, "参数错误")
            credit(c.user, (n["coin"] as Int) * if (c.int("is_double", 1) == 0) 1 else 2)
        },
        // games of the task tab
        "/plane/win" answers { c -> gameCoin(c) }, "/plane/ad_view" answers { c -> gameCoin(c) },
        "/jump/win" answers { c -> gameCoin(c) }, "/jump/ad_view" answers { c -> gameCoin(c) },
        "/fankuai/win" answers { c -> gameCoin(c) }, "/fankuai/ad_view" answers { c -> gameCoin(c) },
        // GS mode
        "/huawei/rankList" answers { c ->
            val mine = mapOf("nickname" to c.user.name, "headimgurl" to "", "step" to gsSteps(c.user))
            (walkers.mapIndexed { i, (n, s) -> mapOf("nickname" to n, "headimgurl" to img("u$i"), "step" to s) } + mine)
                .sortedByDescending { it["step"] as Long }.mapIndexed { i, m -> m + ("rank" to i + 1) }
        },
        "/huawei/recordList" answers { c -> c.user.records.reversed() },
        "/huawei/addRecord" answers { c ->
            c.user.records += mapOf("date" to c.str("date"), "duration" to c.int("duration"), "kilometres" to c.str("kilometres"), "calories" to c.str("calories"))
            mapOf("ranging" to 1 + walkers.count { it.second > gsSteps(c.user) })
        },
        // reports
        "/report/event" answers { _ -> reportBatches += reportJson(requests.last().body); null },
        "/report/joinGame" answers { _ -> null },
    )

    /** A report upload is the Base64 of its JSON under AES/CBC with the app's report key and IV (base.config.ReportConfig). */
    private fun reportJson(body: String): String {
        val config = base.config.ReportConfig()
        val cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(javax.crypto.Cipher.DECRYPT_MODE, javax.crypto.spec.SecretKeySpec(config.aesKey.toByteArray(), "AES"),
            javax.crypto.spec.IvParameterSpec(config.aesIv.toByteArray()))
        return String(cipher.doFinal(Base64.getDecoder().decode(body.trim())), Charsets.UTF_8)
    }

    /** GS records carry no steps: the duration sent is steps / 2.7. */
    private fun gsSteps(u: User) = maxOf(u.steps, ((u.records.lastOrNull()?.get("duration") as? Int ?: 0) * 2.7).roundToLong())
}
