package co.selmevia.owner

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun startsOnTheSignInScreen() {
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("비밀번호 찾기")).fetchSemanticsNodes().isNotEmpty() }
    }
}
