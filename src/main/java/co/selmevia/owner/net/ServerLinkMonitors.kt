/*
 * Builds the app's ServerLinkMonitor: the network flow comes from ConnectivityManager's default
 * network callback, and a probe is any HTTP answer from the owner API's base URL.
 */
package co.selmevia.owner.net

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.withContext

fun serverLinkMonitor(context: Context, baseUrl: String, scope: CoroutineScope): ServerLinkMonitor {
    // The cast expects the connectivity system service to be present.
    val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // A cold flow: each collector registers its own default-network callback, and awaitClose
    // unregisters it when collection is cancelled. It emits true on onAvailable and false on
    // onLost.
    val networkUp = callbackFlow {
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) { trySend(true) }
            override fun onLost(network: Network) { trySend(false) }
        }
        connectivity.registerDefaultNetworkCallback(callback)
        awaitClose { connectivity.unregisterNetworkCallback(callback) }
    }
    val probe: suspend () -> Boolean = {
        withContext(Dispatchers.IO) {
            // Any exception, such as a timeout, a refused connection or a bad URL, turns into
            // false.
            runCatching {
                val connection = URL(baseUrl.trimEnd('/') + "/mobile/app-config").openConnection() as HttpURLConnection
                // With 5 s to connect and 5 s to read, a dead server fails a probe in about ten
                // seconds at most.
                connection.connectTimeout = 5_000
                connection.readTimeout = 5_000
                // Any status code counts as reachable, 404 and 500 included; finally disconnects
                // on success and on failure alike.
                try { connection.responseCode > 0 } finally { connection.disconnect() }
            }.getOrDefault(false)
        }
    }
    // The network flow and the probe are handed over with the caller's scope, which the monitor
    // runs in.
    return ServerLinkMonitor(networkUp, probe, scope)
}
