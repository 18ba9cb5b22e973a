package co.selmevia.owner

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Runs the app's HTTP calls on the main looper under test. The test rule resumes effects on
 * whichever thread finishes a call, so a response from a worker thread could change state in the
 * middle of a frame, which a phone's main dispatcher never does.
 */
@Implements(className = "io.ktor.client.engine.HttpClientEngineConfig", isInAndroidSdk = false)
class MainThreadHttp {
    @Implementation
    fun getDispatcher(): CoroutineDispatcher = Dispatchers.Main
}
