package co.selmevia.owner

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import co.selmevia.owner.update.appUpdateManager
import keystore.AndroidKeyStoreStandIn
import ownerapi.OwnerApiServer
import ownerapi.SeedWeighing
import org.junit.Rule
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.robolectric.annotation.Config
import runner.screenText
import java.net.ServerSocket

/** MainActivity against the owner API replacement, started fresh for each test on one port. */
@Config(shadows = [MainThreadHttp::class], instrumentedPackages = ["io.ktor.client.engine"])
abstract class OwnerAppTest {
    companion object {
        val port = ServerSocket(0).use { it.localPort }
        init {
            System.setProperty("owner.api.base.url", "http://127.0.0.1:$port")
            // Each test starts a new server on the port: no pooled connection to the last one.
            System.setProperty("http.keepAlive", "false")
        }
    }

    lateinit var server: OwnerApiServer

    /** Runs before the activity starts. */
    open fun beforeStart() {}

    val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: TestRule = RuleChain.outerRule { base, _ ->
        object : org.junit.runners.model.Statement() {
            override fun evaluate() {
                AndroidKeyStoreStandIn.install()
                server = OwnerApiServer.load().start(port)
                val store = appUpdateManager
                try { beforeStart(); base.evaluate() } finally { server.stop(); appUpdateManager = store }
            }
        }
    }.around(compose)

    fun screen(): String =
        compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().flatMap(::screenText).joinToString("\n")

    fun shows(text: String) =
        compose.onAllNodes(hasText(text, substring = true) or hasContentDescription(text, substring = true), useUnmergedTree = true)
            .fetchSemanticsNodes().isNotEmpty()

    fun tapIcon(description: String) {
        waitFor(description)
        compose.onAllNodes(hasContentDescription(description, substring = true) and hasClickAction())[0].performClick()
    }

    /** Waits until the text shows, scrolling lists towards it. */
    fun waitFor(text: String, ms: Long = 10_000) {
        val until = System.currentTimeMillis() + ms
        while (!shows(text)) {
            if (System.currentTimeMillis() > until) throw AssertionError("\"$text\" not on screen:\n${screen()}")
            val lists = compose.onAllNodes(hasScrollAction())
            lists.fetchSemanticsNodes().indices.forEach { runCatching { lists[it].performScrollToNode(hasText(text, substring = true)) } }
            // The app's own delays (such as the app-config back-off) run on the test clock: keep it
            // in step with the wait.
            Thread.sleep(100)
            compose.mainClock.advanceTimeBy(100)
        }
    }

    /** Waits for a condition off the screen. Each check first lets the main looper, where the
     *  app's calls run under test (MainThreadHttp), go on. */
    fun waitUntil(ms: Long = 5_000, condition: () -> Boolean) = compose.waitUntil(ms) { compose.waitForIdle(); condition() }

    fun tap(text: String) {
        waitFor(text)
        compose.onAllNodes(hasText(text) and hasClickAction(), useUnmergedTree = false).onFirst().also { runCatching { it.performScrollTo() } }.performClick()
    }

    fun type(label: String, value: String) {
        waitFor(label)
        compose.onNode(hasSetTextAction() and hasText(label)).also { runCatching { it.performScrollTo() } }.performTextReplacement(value)
    }

    /** A scale house finishes a weighing of the vehicle. */
    fun weigh(vehicle: String) {
        server.weighings += SeedWeighing("x-$vehicle", "h2", vehicle, "새거래처", "철근", "outbound", 7000, 15000, daysAgo = 0, time = "11:00")
    }

    fun signIn(id: String = "owner1", password: String = "pass1234") {
        type("아이디", id)
        type("비밀번호", password)
        compose.onAllNodes(hasText("로그인") and hasClickAction()).onFirst().performClick()
    }
}

private fun androidx.compose.ui.test.SemanticsNodeInteractionCollection.onFirst() = this[0]
