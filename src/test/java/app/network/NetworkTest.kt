/*
 * Tests the app's HTTP stack against ApiServer through UserInfoViewModel's repository. They check
 * the headers the interceptors add, token renewal and expiry, falling back to another host, and
 * cached answers. The repository calls run on the test thread, which is not the main thread, so
 * each call returns its answer directly. The server is shared by the whole class and reset after
 * every test.
 */
package app.network

import androidx.lifecycle.Observer
import apiserver.ApiServer
import app.AppStartTest
import app.AppStartTest.Companion.onMain
import app.AppStartTest.Companion.runUntil
import app.http.cache.CacheState
import app.http.cache.RetryInitWorker
import app.http.cache.UrlCache
import com.base.common.BaseApplication
import com.jeremyliao.liveeventbus.LiveEventBus
import com.weldeza.rr.module.mine.viewmodel.UserInfoViewModel
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The HTTP layer that every job uses: the app's client with the interceptors that
 * MyApplication installs, against the API stand-in. Jobs are called as the app calls them, off the
 * main thread (so that the client answers synchronously).
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class NetworkTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = AppStartTest.startServer()
    }

    private val user = UserInfoViewModel.repository

    @After
    fun tearDown() {
        // Clearing the URL cache keeps a cached answer from one test from answering the next.
        UrlCache.keyUrls.clear()
        ApiServer.reset()
    }

    /**
     * The authorization header of the latest /getContactQQ request. It throws when no such request
     * was made.
     */
    private fun sentToken() = ApiServer.requests("/getContactQQ").last().headers["authorization"]

    @Test
    fun aJobsRequestReachesTheStandInThroughTheAppsInterceptors() {
        // A tourist sign-in first, so that a token exists to be sent.
        assertTrue(user.loginAsTourist())
        assertEquals(ApiServer.contactQQ, user.getContractQQ())
        val sent = ApiServer.requests("/getContactQQ").last().headers
        assertEquals(BaseApplication.app.packageName, sent["package"])  // ContextInterceptor
        assertEquals("android", sent["os"])                              // CommonInterceptor
        // the token of the sign-in's answer: AuthInterceptor saved it, ApiInterceptor sends it
        assertEquals(ApiServer.userOf(sent["authorization"]!!)?.token, sent["authorization"])
    }

    @Test
    fun aRenewedTokenGoesWithTheNextRequest() {
        assertTrue(user.loginAsTourist())
        user.getContractQQ()
        val first = sentToken()
        // From here the server hands out a new token, but the renewed value only arrives in the
        // next answer.
        ApiServer.renewToken()
        user.getContractQQ()
        // This request still carried the old token, because the renewal came back in its answer.
        assertEquals(first, sentToken())
        user.getContractQQ()
        val renewed = sentToken()
        // The request after that sends the renewed token, and the server knows it as a user's
        // current token.
        assertNotEquals(first, renewed)
        assertEquals(ApiServer.userOf(renewed!!)?.token, renewed)
    }

    @Test
    fun anExpiredTokenPostsTheLoginEvent() {
        // The list is thread-safe because events are added on the main thread while the test
        // thread reads them.
        val events = CopyOnWriteArrayList<Boolean>()
        val observer = Observer<Boolean> { events += it }
        // observeForever must be called on the main thread.
        onMain { LiveEventBus.get("login", Boolean::class.java).observeForever(observer) }
        try {
            user.phoneLogin("13800138000", "1234")
            assertTrue(ApiServer.users.values.any { it.phone == "13800138000" && it.token.isNotEmpty() })
            ApiServer.expireTokens()
            // The call still returns the expected text after the server expired the tokens, and
            // the login event is posted alongside it.
            assertEquals("加qq:123456789", user.getContractQQ())
            assertTrue(runUntil(5) { events.contains(true) })
        } finally {
            // Removed in finally, so a failed assertion doesn't leave an observer behind for later
            // tests.
            onMain { LiveEventBus.get("login", Boolean::class.java).removeObserver(observer) }
        }
    }

    @Test
    fun aRequestToAFailingHostIsAnsweredByTheFallbackHost() {
        // The fallback is the same URL with only the host changed to localhost, so the request
        // reaches the same server on the same port.
        val root = ApiUrls.rootUrl.toHttpUrl()
        ApiServer.fallbackHosts[root.host] = listOf(root.newBuilder().host("localhost").build().toString())
        // Waits until no write to the URL state is in progress before the refresh below runs.
        runUntil { !CacheState.lock.isWriteLocked }
        // The refresh runs synchronously, while the original host is still up, and loads the
        // fallback list.
        RetryInitWorker(CacheState.urls).run()     // the app's refresh of the host list
        ApiServer.downHosts += root.host
        assertEquals(ApiServer.contactQQ, user.getContractQQ())
        // The Host header shows the request went to localhost, e.g. "localhost:8080" when the root
        // uses port 8080.
        assertEquals("localhost:${root.port}", ApiServer.requests("/getContactQQ").last().headers["host"])
    }

    @Test
    fun aCachedAnswerServesWhileTheServerIsStopped() {
        val defaultQQ = ApiServer.contactQQ
        ApiServer.contactQQ = "客服QQ：200002"
        // This first call reaches the server, and its answer is what later serves from the cache.
        assertEquals("客服QQ：200002", user.getContractQQ())
        ApiServer.stop()
        try {
            assertEquals("客服QQ：200002", user.getContractQQ())
        } finally {
            // Restarted on the root's own port so later tests reach the same address, and the
            // default QQ text is restored.
            ApiServer.start(ApiUrls.rootUrl.toHttpUrl().port)
            ApiServer.contactQQ = defaultQQ
        }
    }
}
