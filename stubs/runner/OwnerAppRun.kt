/*
 * The start, as a user would start the app here: Robolectric is the host. This runner installs the
 * key store stand-in, lets the store offer an update when `owner.update` is `optional` or
 * `required` (Play's FakeAppUpdateManager), starts MainActivity against `owner.api.base.url`,
 * waits for the first screen, prints its text and saves a screenshot to target/owner-app.png.
 */
package runner

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.isRoot
import co.selmevia.owner.MainActivity
import co.selmevia.owner.update.appUpdateManager
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import keystore.AndroidKeyStoreStandIn
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Lets the store stand-in offer an update from `owner.update` (optional or required). */
fun offerUpdate(kind: String?) {
    if (kind == null) return
    appUpdateManager = { context ->
        FakeAppUpdateManager(context).apply {
            setUpdateAvailable(Int.MAX_VALUE)
            if (kind == "required") setUpdatePriority(5)
        }
    }
}

/** Draws the view into a new bitmap: Robolectric draws no frame by itself. */
fun drawn(view: View): Bitmap =
    Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }

/** Every text on screen, in drawing order. */
fun screenText(node: SemanticsNode): List<String> =
    listOfNotNull(node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" "), node.config.getOrNull(SemanticsProperties.EditableText)?.text) +
        node.children.flatMap(::screenText)

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OwnerAppRun {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: TestRule = RuleChain.outerRule { base, _ ->
        AndroidKeyStoreStandIn.install()
        offerUpdate(System.getProperty("owner.update"))
        base
    }.around(compose)

    @Test
    fun start() {
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("비밀번호 찾기")).fetchSemanticsNodes().isNotEmpty() }
        compose.waitForIdle()
        println("---- on screen (${System.getProperty("owner.api.base.url")}) ----")
        compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().flatMap(::screenText).forEach(::println)
        val shot = File("target/owner-app.png")
        val view = compose.activity.window.decorView
        val image = compose.runOnUiThread { drawn(view) }
        shot.outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("---- screenshot: ${shot.absolutePath} ----")
    }
}
