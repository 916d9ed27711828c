// Stand-in for the app's own server, which can't be had: REST under /api/ and WebSockets under /ws/ on
// okhttp's MockWebServer, written from the app's Retrofit interfaces and socket code, only the endpoints
// and frames the app calls. State is in memory, loaded from stubs/server/seed.json and changed by every
// call. The mafia game server in it (MafiaTable) is a plain stand-in that plays bots through the phases.
package com.renvotro.radio.stub

import com.renvotro.radio.feature.ads.Ad
import com.renvotro.radio.feature.ads.AdCategory
import com.renvotro.radio.feature.ads.AdsPage
import com.renvotro.radio.feature.communities.CommentsPage
import com.renvotro.radio.feature.communities.CommunitiesPage
import com.renvotro.radio.feature.communities.Community
import com.renvotro.radio.feature.communities.CommunityComment
import com.renvotro.radio.feature.communities.CommunityPost
import com.renvotro.radio.feature.communities.CommunityPostsPage
import com.renvotro.radio.feature.events.AttendResponse
import com.renvotro.radio.feature.events.CityEvent
import com.renvotro.radio.feature.feed.FeedAuthor
import com.renvotro.radio.feature.feed.FeedContent
import com.renvotro.radio.feature.feed.FeedItem
import com.renvotro.radio.feature.feed.FeedItemType
import com.renvotro.radio.feature.feed.FeedPage
import com.renvotro.radio.feature.games.CityExists
import com.renvotro.radio.feature.gamification.GamificationState
import com.renvotro.radio.feature.gamification.ReferralsInfo
import com.renvotro.radio.feature.gamification.ShopReward
import com.renvotro.radio.feature.mafia.MafiaRoomInfo
import com.renvotro.radio.feature.masters.Master
import com.renvotro.radio.feature.masters.MasterReview
import com.renvotro.radio.feature.masters.MasterReviewsPage
import com.renvotro.radio.feature.masters.MastersPage
import com.renvotro.radio.feature.messages.ChatMessage
import com.renvotro.radio.feature.messages.Dialog
import com.renvotro.radio.feature.profile.Badge
import com.renvotro.radio.feature.profile.FollowPage
import com.renvotro.radio.feature.profile.FollowUser
import com.renvotro.radio.feature.profile.GameStats
import com.renvotro.radio.feature.profile.NicknameCheck
import com.renvotro.radio.feature.profile.UserProfile
import java.io.File
import java.net.InetAddress
import java.net.URLDecoder
import java.time.Instant
import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNamingStrategy
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.serializer
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

class RadioServerStandIn {
    val server = MockWebServer()
    internal val json = Json {
        namingStrategy = JsonNamingStrategy.SnakeCase
        encodeDefaults = true
        ignoreUnknownKeys = true
    }
    private fun seeded() = Db(json.decodeFromString(Seed.serializer(), File("stubs/server/seed.json").readText()))
    internal var db = seeded()
    internal val sockets = Sockets(this)

    /** Every request the app made, in order: "METHOD path?query". */
    val log = mutableListOf<String>()

    /** Starts on 127.0.0.1 and points the app's REST and WebSocket URLs at it (system properties radio.api / radio.ws). */
    fun start(): RadioServerStandIn {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = synchronized(this@RadioServerStandIn) { handle(request) }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        System.setProperty("radio.api", server.url("/api/").toString())
        System.setProperty("radio.ws", "ws://127.0.0.1:${server.port}")
        return this
    }

    /** Back to the seed, with no sessions. */
    @Synchronized fun reset() {
        db = seeded()
        log.clear()
    }

    /** Makes every access token given so far invalid, as if they had expired; refresh tokens stay valid. */
    @Synchronized fun expireAccessTokens() = db.access.clear()

    /** Makes the refresh tokens invalid too, so a refresh is refused. */
    @Synchronized fun revokeSessions() { db.access.clear(); db.refresh.clear() }

    internal fun userOf(request: RecordedRequest): Int? =
        request.getHeader("Authorization")?.removePrefix("Bearer ")?.let { db.access[it] }

    private fun handle(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val path = url.encodedPath
        log += "${request.method} ${path}${url.encodedQuery?.let { "?$it" } ?: ""}"
        if (path.startsWith("/ws/")) return sockets.upgrade(request, path)
        if (path.startsWith("/media/")) return db.media[path.removePrefix("/media/")]
            ?.let { MockResponse().setHeader("Content-Type", "image/jpeg").setBody(Buffer().write(it)) } ?: status(404)
        val p = path.removePrefix("/api/").trimEnd('/')
        val q = { name: String -> url.queryParameter(name) }
        val bytes = request.body.readByteArray()
        val body = bytes.toString(Charsets.UTF_8)
        if (p == "auth/firebase") return firebaseLogin(body)
        if (p == "auth/refresh") return refresh(body)
        val me = userOf(request) ?: return status(401, "Учётные данные не были предоставлены.")
        return Api(this, db, me, request.method!!, p, q, body, bytes, request).route() ?: status(404)
    }

    private fun firebaseLogin(body: String): MockResponse {
        val idToken = json.parseToJsonElement(body).jsonObject["id_token"]?.jsonPrimitive?.content.orEmpty()
        if (!idToken.startsWith("phone:")) return status(401, "Неверный токен Firebase")
        val phone = idToken.removePrefix("phone:")
        val user = db.users.values.firstOrNull { it.phone == phone && !it.deleted }
            ?: User(db.nextId(), phone, "Житель", "user${db.users.size + 1}").also { db.users[it.id] = it }
        return tokens(user.id)
    }

    private fun refresh(body: String): MockResponse {
        val token = json.parseToJsonElement(body).jsonObject["refresh_token"]?.jsonPrimitive?.content
        val userId = db.refresh[token] ?: return status(401, "Токен недействителен")
        val access = UUID.randomUUID().toString()
        db.access[access] = userId
        return ok(Tokens(access, token!!))
    }

    private fun tokens(userId: Int): MockResponse = session(userId).let { (access, refresh) -> ok(Tokens(access, refresh)) }

    /** A new session of [userId]: its (access, refresh) tokens. */
    @Synchronized fun session(userId: Int): Pair<String, String> {
        val access = UUID.randomUUID().toString()
        val refresh = UUID.randomUUID().toString()
        db.access[access] = userId
        db.refresh[refresh] = userId
        return access to refresh
    }

    internal inline fun <reified T> ok(value: T): MockResponse = send(serializer(), value)
    internal fun <T> send(s: KSerializer<T>, value: T): MockResponse =
        MockResponse().setHeader("Content-Type", "application/json").setBody(json.encodeToString(s, value))

    /** A response with no data: `{"detail": ..}` or `{}`, and no body at all for 204. */
    internal fun status(code: Int, detail: String? = null): MockResponse = MockResponse().setResponseCode(code).apply {
        if (code != 204) setHeader("Content-Type", "application/json").setBody(detail?.let { """{"detail":"$it"}""" } ?: "{}")
    }

    companion object {
        /** One server for the test JVM: the app reads its URL once. */
        val shared: RadioServerStandIn by lazy { RadioServerStandIn().start() }
    }
}

@Serializable internal class Tokens(val accessToken: String, val refreshToken: String)

@Serializable internal class SeedUser(
    val id: Int, val phone: String, val name: String, val nickname: String, val district: String? = null, val bio: String? = null,
    val streakDays: Int = 0, val badges: List<Badge> = emptyList(),
)
@Serializable internal class SeedPost(val id: Int, val communityId: Int, val authorId: Int, val text: String, val createdAt: String)
@Serializable internal class SeedComment(val id: Int, val postId: Int, val authorId: Int, val text: String, val createdAt: String)
@Serializable internal class SeedReview(val id: Int, val masterId: Int, val authorId: Int, val rating: Int, val text: String, val createdAt: String)
@Serializable internal class SeedMessage(val id: Int, val from: Int, val to: Int, val text: String, val createdAt: String)
@Serializable internal class Seed(
    val users: List<SeedUser>, val follows: List<List<Int>>, val ads: List<Ad>, val events: List<CityEvent>,
    val communities: List<Community>, val members: List<List<Int>>, val posts: List<SeedPost>, val comments: List<SeedComment>,
    val masters: List<Master>, val reviews: List<SeedReview>, val messages: List<SeedMessage>, val cities: List<String>,
)

internal class User(
    val id: Int, val phone: String, var name: String, var nickname: String, var district: String? = null, var bio: String? = null,
    var streakDays: Int = 0, var badges: List<Badge> = emptyList(),
) {
    var avatarUrl: String? = null
    var coins = 300
    var reviewBonus = false
    var deleted = false
    var deviceToken: String? = null
    var settings: Map<String, Boolean> = emptyMap()
    val results = mutableListOf<Pair<String, Int>>()
}

internal class Post(val id: Int, val communityId: Int, val authorId: Int, val text: String, val image: String?, val createdAt: String) {
    val likes = mutableSetOf<Int>()
    var reports = 0
}
internal class Comment(val id: Int, val postId: Int, val authorId: Int, val text: String, val parentId: Int?, val createdAt: String)
internal class Review(val id: Int, val masterId: Int, val authorId: Int, val rating: Int, val text: String, val createdAt: String)
internal class Msg(val id: Int, val from: Int, val to: Int, val text: String, val createdAt: String, var read: Boolean = false)

/** All server state. Ids come from one counter, so they never clash. */
internal class Db(seed: Seed) {
    private var lastId = 1000
    fun nextId() = ++lastId
    fun now(): String = Instant.now().toString()

    val access = mutableMapOf<String, Int>()
    val refresh = mutableMapOf<String?, Int>()
    val users = seed.users.associate { it.id to User(it.id, it.phone, it.name, it.nickname, it.district, it.bio, it.streakDays, it.badges) }.toMutableMap()
    val follows = seed.follows.map { it[0] to it[1] }.toMutableSet()      // follower to followee
    val ads = seed.ads.toMutableList()
    val events = seed.events.toMutableList()
    val attending = mutableSetOf<Pair<Int, Int>>()                          // event to user
    val communities = seed.communities.toMutableList()
    val members = seed.members.map { it[0] to it[1] }.toMutableSet()       // community to user
    val posts = seed.posts.map { Post(it.id, it.communityId, it.authorId, it.text, null, it.createdAt) }.toMutableList()
    val comments = seed.comments.map { Comment(it.id, it.postId, it.authorId, it.text, null, it.createdAt) }.toMutableList()
    val masters = seed.masters.toMutableList()
    val reviews = seed.reviews.map { Review(it.id, it.masterId, it.authorId, it.rating, it.text, it.createdAt) }.toMutableList()
    val messages = seed.messages.map { Msg(it.id, it.from, it.to, it.text, it.createdAt) }.toMutableList()
    val feedLikes = mutableSetOf<Pair<Int, Int>>()                         // feed item to user
    val media = mutableMapOf<String, ByteArray>()
    val cities = seed.cities
    val mafiaSubscribers = mutableSetOf<Int>()

    fun author(id: Int) = users[id]!!.let { FeedAuthor(it.id, it.name, it.avatarUrl, it.nickname) }
    /** Each follows the other: only then may they write to each other. */
    fun mutual(a: Int, b: Int) = (a to b) in follows && (b to a) in follows
}

/** One REST call of user [me]: [route] gives the response, or null for an unknown path. */
internal class Api(
    private val s: RadioServerStandIn, private val db: Db, private val me: Int,
    private val method: String, private val p: String, private val q: (String) -> String?, private val body: String,
    private val bytes: ByteArray, private val request: RecordedRequest,
) {
    private fun on(m: String, pattern: String): List<String>? =
        if (m != method) null else Regex(pattern).matchEntire(p)?.groupValues?.drop(1)

    private fun <T> page(all: List<T>, size: Int = 10): Triple<List<T>, String?, Boolean> {
        val from = q("cursor")?.toIntOrNull() ?: 0
        val to = minOf(all.size, from + size)
        return Triple(all.subList(minOf(from, to), to), if (to < all.size) "$to" else null, to < all.size)
    }

    private fun field(name: String): String? = form[name]
    private val form: Map<String, String> by lazy {
        body.split('&').filter { '=' in it }.associate { kv ->
            val (k, v) = kv.split('=', limit = 2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }
    }

    /** Text parts of a multipart body, and its files as served media URLs, by part name. */
    private fun multipart(): Pair<Map<String, String>, Map<String, List<String>>> {
        val boundary = request.getHeader("Content-Type")!!.substringAfter("boundary=")
        val texts = mutableMapOf<String, String>()
        val files = mutableMapOf<String, MutableList<String>>()
        val reader = MultipartReader(Buffer().write(bytes), boundary)
        while (true) {
            val part = reader.nextPart() ?: break
            val disposition = part.headers["Content-Disposition"].orEmpty()
            val name = Regex("name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: continue
            if ("filename=" in disposition) {
                val key = "${UUID.randomUUID()}.jpg"
                db.media[key] = part.body.readByteArray()
                files.getOrPut(name) { mutableListOf() } += s.server.url("/media/$key").toString()
            } else texts[name] = part.body.readUtf8()
        }
        return texts to files
    }

    private fun obj(): JsonObject = s.json.parseToJsonElement(body).jsonObject
    private fun user() = db.users[me]!!

    fun route(): MockResponse? {
        on("GET", "feed")?.let { return s.ok(feedPage()) }
        on("POST", "feed/(\\d+)/like")?.let { (id) -> toggle(db.feedLikes, id.toInt() to me); return s.status(200) }

        on("GET", "ads")?.let {
            val found = db.ads.filter { a ->
                (q("category") == null || a.category.query == q("category")) &&
                    (q("search") == null || listOf(a.title, a.description).any { it.contains(q("search")!!, ignoreCase = true) })
            }.sortedByDescending { it.createdAt }
            val (items, next, more) = page(found)
            return s.ok(AdsPage(items, next, more))
        }
        on("GET", "ads/(\\d+)")?.let { (id) -> return db.ads.firstOrNull { it.id == id.toInt() }?.let { s.ok(it) } ?: s.status(404, "Не найдено") }
        on("POST", "ads")?.let {
            val (f, files) = multipart()
            val text = f["description"].orEmpty()
            if (text.isBlank()) return s.status(400, "Добавьте описание")
            val ad = Ad(
                id = db.nextId(), title = text.lineSequence().first().take(60), description = text,
                price = f["price"]?.toIntOrNull(), priceType = f["price_type"] ?: "fixed",
                category = AdCategory.entries.firstOrNull { it.query == f["category"] } ?: AdCategory.PERSONAL,
                photos = files["photos"].orEmpty(), phone = f["phone"] ?: user().phone, district = f["district"],
                author = db.author(me), createdAt = db.now(),
            )
            db.ads += ad
            return s.ok(ad)
        }

        on("GET", "events")?.let {
            return s.send(ListSerializer(CityEvent.serializer()), db.events.filter { q("type") == null || it.eventType == q("type") })
        }
        on("POST", "events/(\\d+)/attend")?.let { (id) ->
            val i = db.events.indexOfFirst { it.id == id.toInt() }.takeIf { it >= 0 } ?: return s.status(404)
            if (db.attending.add(db.events[i].id to me)) db.events[i] = db.events[i].copy(attendees = db.events[i].attendees + 1)
            return s.ok(AttendResponse(db.events[i].attendees))
        }

        on("GET", "communities")?.let {
            val found = db.communities.filter { c -> q("search")?.let { c.name.contains(it, true) } ?: true }.map(::community)
            val (items, next, more) = page(found)
            return s.ok(CommunitiesPage(items, next, more))
        }
        on("GET", "communities/(\\d+)")?.let { (id) -> return db.communities.firstOrNull { it.id == id.toInt() }?.let { s.ok(community(it)) } ?: s.status(404) }
        on("POST", "communities/(\\d+)/join")?.let { (id) ->
            if (db.communities.none { it.id == id.toInt() }) return s.status(404, "Сообщество не найдено")
            db.members += id.toInt() to me
            return s.status(200)
        }
        on("DELETE", "communities/(\\d+)/join")?.let { (id) -> db.members -= id.toInt() to me; return s.status(200) }
        on("GET", "communities/(\\d+)/posts")?.let { (id) ->
            val (items, next, more) = page(db.posts.filter { it.communityId == id.toInt() }.sortedByDescending { it.createdAt }.map(::post))
            return s.ok(CommunityPostsPage(items, next, more))
        }
        on("POST", "communities/(\\d+)/posts")?.let { (id) ->
            val (f, files) = multipart()
            val post = Post(db.nextId(), id.toInt(), me, f["text"].orEmpty(), files["image"]?.firstOrNull(), db.now())
            db.posts += post
            return s.ok(post(post))
        }
        on("POST", "communities/posts/(\\d+)/like")?.let { (id) -> db.posts.firstOrNull { it.id == id.toInt() }?.let { toggle(it.likes, me) }; return s.status(200) }
        on("POST", "communities/posts/(\\d+)/report")?.let { (id) -> db.posts.firstOrNull { it.id == id.toInt() }?.let { it.reports++ }; return s.status(200) }
        on("GET", "communities/posts/(\\d+)/comments")?.let { (id) ->
            // Thread order: each top-level comment, then its replies (ids grow with time, the sort is stable).
            val (items, next, more) = page(db.comments.filter { it.postId == id.toInt() }.sortedBy { it.parentId ?: it.id }.map(::comment), 50)
            return s.ok(CommentsPage(items, next, more))
        }
        on("POST", "communities/posts/(\\d+)/comments")?.let { (id) ->
            val o = obj()
            val c = Comment(db.nextId(), id.toInt(), me, o["text"]!!.jsonPrimitive.content, o["parent_id"]?.jsonPrimitive?.content?.toIntOrNull(), db.now())
            db.comments += c
            return s.ok(comment(c))
        }

        on("GET", "masters")?.let {
            val found = db.masters.filter { m ->
                (q("category") == null || m.category == q("category")) &&
                    (q("search") == null || listOf(m.name, m.description).any { it.contains(q("search")!!, true) })
            }.map(::master)
            val (items, next, more) = page(found)
            return s.ok(MastersPage(items, next, more))
        }
        on("GET", "masters/(\\d+)")?.let { (id) -> return db.masters.firstOrNull { it.id == id.toInt() }?.let { s.ok(master(it)) } ?: s.status(404) }
        on("GET", "masters/(\\d+)/reviews")?.let { (id) ->
            val (items, next, more) = page(db.reviews.filter { it.masterId == id.toInt() }.sortedByDescending { it.createdAt }
                .map { MasterReview(it.id, it.rating.toDouble(), it.text, it.createdAt, db.author(it.authorId)) }, 20)
            return s.ok(MasterReviewsPage(items, next, more))
        }
        on("POST", "masters/(\\d+)/reviews")?.let { (id) ->
            val o = obj()
            val rating = o["rating"]!!.jsonPrimitive.int
            if (rating !in 1..5) return s.status(400, "Оценка от 1 до 5")
            db.reviews += Review(db.nextId(), id.toInt(), me, rating, o["text"]?.jsonPrimitive?.content.orEmpty(), db.now())
            return s.status(201)
        }
        on("POST", "masters")?.let {
            val name = field("name").orEmpty()
            if (name.isBlank()) return s.status(400, "Укажите имя")
            val m = Master(db.nextId(), name, field("category") ?: "other", field("description").orEmpty(), field("phone").orEmpty(),
                district = field("district"), priceFrom = field("price_from")?.toIntOrNull(), createdAt = db.now())
            db.masters += m
            return s.ok(m)
        }

        on("GET", "messages/dialogs")?.let {
            val dialogs = db.messages.filter { it.from == me || it.to == me }.groupBy { if (it.from == me) it.to else it.from }
                .filterKeys { db.users[it]?.deleted == false }
                .map { (peer, list) ->
                    val last = list.maxBy { it.createdAt }
                    Dialog(db.author(peer), last.text, last.createdAt, list.count { it.to == me && !it.read })
                }.sortedByDescending { it.lastTime }
            val (items, next, more) = page(dialogs)
            return s.ok(DialogsOut(items, next, more))
        }
        on("DELETE", "messages/dialogs/(\\d+)")?.let { (id) ->
            db.messages.removeAll { (it.from == me && it.to == id.toInt()) || (it.to == me && it.from == id.toInt()) }
            return s.status(204)
        }
        on("GET", "messages/(\\d+)")?.let { (id) ->
            val peer = id.toInt()
            if (!db.mutual(me, peer)) return s.status(403, "Писать можно только при взаимной подписке")
            val history = db.messages.filter { (it.from == me && it.to == peer) || (it.from == peer && it.to == me) }
            history.filter { it.to == me }.forEach { it.read = true }
            val (items, next, more) = page(history.sortedByDescending { it.createdAt }.map { chat(it, me) }, 50)
            return s.ok(HistoryOut(items, next, more, true))
        }

        on("GET", "users/me")?.let { return s.ok(profile(me)) }
        on("PUT", "users/me")?.let {
            val (f, files) = multipart()
            val u = user()
            if (db.users.values.any { it.id != me && it.nickname.equals(f["nickname"], true) }) return s.status(400, "Этот ник занят")
            f["name"]?.let { u.name = it }; f["nickname"]?.let { u.nickname = it }; f["bio"]?.let { u.bio = it }
            f["district"]?.let { u.district = it }
            files["avatar"]?.firstOrNull()?.let { u.avatarUrl = it }
            return s.ok(profile(me))
        }
        on("DELETE", "users/me")?.let {
            if (user().deleted) return s.status(404, "Пользователь не найден")
            user().deleted = true
            db.access.values.removeAll { it == me }; db.refresh.values.removeAll { it == me }
            return s.status(204)
        }
        on("GET", "users/check-nickname")?.let {
            val nick = q("nickname").orEmpty()
            return s.ok(NicknameCheck(db.users.values.none { it.id != me && it.nickname.equals(nick, true) }))
        }
        on("POST", "users/device-token")?.let { user().deviceToken = obj()["token"]!!.jsonPrimitive.content; return s.status(201) }
        on("PUT", "users/notification-settings")?.let {
            user().settings = obj().mapValues { it.value.jsonPrimitive.boolean }
            return s.status(200)
        }
        on("GET", "users/(\\d+)")?.let { (id) -> return if (db.users[id.toInt()]?.deleted == false) s.ok(profile(id.toInt())) else s.status(404, "Пользователь не найден") }
        on("GET", "users/(\\d+)/ads")?.let { (id) ->
            val (items, next, more) = page(db.ads.filter { it.author.id == id.toInt() }.sortedByDescending { it.createdAt }, 6)
            return s.ok(AdsPage(items, next, more))
        }
        on("POST", "users/(\\d+)/follow")?.let { (id) ->
            if (db.users[id.toInt()]?.deleted != false) return s.status(404, "Пользователь не найден")
            if (id.toInt() == me) return s.status(400, "Нельзя подписаться на себя")
            db.follows += me to id.toInt()
            return s.status(200)
        }
        on("DELETE", "users/(\\d+)/follow")?.let { (id) -> db.follows -= me to id.toInt(); return s.status(200) }
        on("GET", "users/(\\d+)/(followers|following)")?.let { (id, which) ->
            val ids = db.follows.filter { if (which == "followers") it.second == id.toInt() else it.first == id.toInt() }
                .map { if (which == "followers") it.first else it.second }
            val (items, next, more) = page(ids.mapNotNull { db.users[it] }.filter { !it.deleted }
                .map { FollowUser(it.id, it.name, it.nickname, it.avatarUrl, (me to it.id) in db.follows) })
            return s.ok(FollowPage(items, next, more))
        }

        on("GET", "gamification/me")?.let { return s.ok(gamification()) }
        on("POST", "gamification/reward")?.let {
            val reward = ShopReward.entries.firstOrNull { it.key == obj()["reward"]?.jsonPrimitive?.content } ?: return s.status(400, "Нет такой награды")
            if (user().coins < reward.cost) return s.status(400, "Недостаточно монет")
            user().coins -= reward.cost
            return s.ok(gamification())
        }
        on("GET", "gamification/referrals")?.let {
            val code = "KB$me"
            return s.ok(ReferralsInfo(code, "https://radio.example/invite/$code"))
        }
        on("POST", "gamification/review-bonus")?.let {
            if (user().reviewBonus) return s.status(400, "Бонус уже получен")
            user().reviewBonus = true
            user().coins += 150
            return s.status(200)
        }

        on("GET", "games/city-exists")?.let {
            val name = q("name").orEmpty().trim()
            val city = db.cities.firstOrNull { norm(it) == norm(name) }
            return s.ok(CityExists(city != null, city ?: name))
        }
        on("POST", "games/result")?.let {
            val o = obj()
            user().results += o["game"]!!.jsonPrimitive.content to o["score"]!!.jsonPrimitive.int
            return s.status(201)
        }

        on("GET", "mafia/room")?.let { return s.ok(MafiaRoomInfo("main", s.sockets.mafiaPlayers(), 12, 6)) }
        on("POST", "mafia/subscribe")?.let { db.mafiaSubscribers += me; return s.status(200) }
        return null
    }

    private fun norm(city: String) = city.lowercase().replace('ё', 'е')
    private fun <T> toggle(set: MutableSet<T>, value: T) { if (!set.remove(value)) set += value }

    private fun community(c: Community) = c.copy(
        membersCount = db.members.count { it.first == c.id }, isJoined = (c.id to me) in db.members,
        onlineCount = s.sockets.online(c.id),
    )
    private fun post(p: Post) = CommunityPost(p.id, db.author(p.authorId), p.text, p.image, p.createdAt, p.likes.size, me in p.likes, db.comments.count { it.postId == p.id })
    private fun comment(c: Comment) = CommunityComment(c.id, db.author(c.authorId), c.text, c.createdAt, c.parentId)
    private fun master(m: Master): Master {
        val rs = db.reviews.filter { it.masterId == m.id }
        val avg = if (rs.isEmpty()) 0.0 else Math.round(rs.map { it.rating }.average() * 10) / 10.0
        return m.copy(rating = avg, reviewsCount = rs.size)
    }
    private fun gamification() = user().let { u ->
        GamificationState(u.coins, if (u.coins >= 1000) "active" else "newbie", streakDays = u.streakDays, referralCode = "KB$me")
    }

    private fun profile(id: Int): UserProfile {
        val u = db.users[id]!!
        val results = u.results
        // Place among all users by their best cities result: 1 for the best, 0 without a result.
        val bestCities = { user: User -> user.results.filter { it.first == "cities" }.maxOfOrNull { it.second } }
        val cityRank = bestCities(u)?.let { mine -> 1 + db.users.values.count { (bestCities(it) ?: -1) > mine } } ?: 0
        return UserProfile(
            id = u.id, name = u.name, nickname = u.nickname, avatarUrl = u.avatarUrl, district = u.district, bio = u.bio,
            followersCount = db.follows.count { it.second == id && db.users[it.first]?.deleted == false },
            followingCount = db.follows.count { it.first == id && db.users[it.second]?.deleted == false },
            adsCount = db.ads.count { it.author.id == id }, badges = u.badges,
            gameStats = GameStats(results.count { it.first == "words" && it.second > 0 }, results.filter { it.first == "quiz" }.sumOf { it.second },
                cityRank),
            isFollowing = (me to id) in db.follows, isMe = id == me,
        )
    }

    private fun feedPage(): FeedPage {
        val items = db.ads.map { a ->
            FeedItem(a.id, FeedItemType.AD, a.author, a.createdAt, FeedContent(title = a.title, imageUrl = a.photos.firstOrNull(), price = a.priceDisplay, category = a.category.title), 0, false, 0)
        } + db.posts.map { p ->
            FeedItem(POST_FEED_ID + p.id, FeedItemType.COMMUNITY_POST, db.author(p.authorId), p.createdAt,
                FeedContent(text = p.text, imageUrl = p.image, communityName = db.communities.firstOrNull { it.id == p.communityId }?.name), 0, false,
                db.comments.count { it.postId == p.id })
        } + db.events.map { e ->
            FeedItem(EVENT_FEED_ID + e.id, FeedItemType.EVENT, FeedAuthor(0, e.organizer ?: "Афиша"), e.createdAt ?: e.startsAt.orEmpty(),
                FeedContent(eventTitle = e.title, venue = e.venue, startsAt = e.startsAt), 0, false, 0)
        }
        val liked = items.map { it.copy(likesCount = db.feedLikes.count { l -> l.first == it.id }, isLiked = (it.id to me) in db.feedLikes) }
        val (page, next, more) = page(liked.sortedByDescending { it.createdAt }, 5)
        return FeedPage(page, next, more)
    }
}

/** Feed item ids: ads keep theirs, posts and events are moved past them so that ids stay unique. */
private const val POST_FEED_ID = 100_000
private const val EVENT_FEED_ID = 200_000

internal fun chat(m: Msg, viewer: Int) = ChatMessage(m.id, m.from, m.text, m.createdAt, m.from == viewer)

@Serializable internal class DialogsOut(val items: List<Dialog>, val nextCursor: String?, val hasMore: Boolean)
@Serializable internal class HistoryOut(val items: List<ChatMessage>, val nextCursor: String?, val hasMore: Boolean, val canMessage: Boolean)
