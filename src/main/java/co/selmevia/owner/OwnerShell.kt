/*
 * Runs the owner app shell in Compose: it shows the sign-in screen until a session exists, then
 * polls proofs and stats on a timer and routes between the notice center, settings and the tabbed
 * home. All screen state lives here. Child screens get values plus callbacks that write back into
 * it. Each poll compares the proof list with a set of already-seen IDs to announce arrivals and,
 * when allowed, post a notification. Sign-out and account deletion both call signOut, which clears
 * session-bound state so the next sign-in starts from scratch.
 */
package co.selmevia.owner

import android.Manifest
import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import co.selmevia.owner.account.requestAccountDeletion
import co.selmevia.owner.analytics.AnalyticsApi
import co.selmevia.owner.api.OwnerApi
import co.selmevia.owner.api.Proof
import co.selmevia.owner.api.Stats
import co.selmevia.owner.api.StatsPeriod
import co.selmevia.owner.houses.HousesApi
import co.selmevia.owner.houses.ScaleHouse
import co.selmevia.owner.net.LinkState
import co.selmevia.owner.notices.InboxSource
import co.selmevia.owner.notices.NoticeCenterScreen
import co.selmevia.owner.notices.rememberInboxBadge
import co.selmevia.owner.notices.notifyInboxArrival
import co.selmevia.owner.notify.NotificationAccess
import co.selmevia.owner.proofs.NewProofs
import co.selmevia.owner.settings.OwnerSettingsScreen
import co.selmevia.owner.settings.OwnerThemeMode
import co.selmevia.owner.signup.SignInScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun OwnerApp(
    api: OwnerApi,
    houses: HousesApi,
    analytics: AnalyticsApi,
    notices: InboxSource,
    linkState: LinkState,
    linkRetrying: Boolean,
    onLinkRetry: () -> Unit,
    themeMode: OwnerThemeMode,
    onThemeMode: (OwnerThemeMode) -> Unit,
) {
    val context = LocalContext.current
    // This scope is tied to this composition, so coroutines started by reload are cancelled when
    // OwnerApp leaves the tree.
    val scope = rememberCoroutineScope()
    var signedIn by remember { mutableStateOf(api.signedIn) }
    val proofsState = remember { mutableStateOf<List<Proof>>(emptyList()) }
    var proofs by proofsState
    val housesListState = remember { mutableStateOf<List<ScaleHouse>>(emptyList()) }
    var housesList by housesListState
    val selectedHouseState = remember { mutableStateOf("") }
    var selectedHouse by selectedHouseState
    val refreshingState = remember { mutableStateOf(false) }
    // knownProofIds and knownLoaded work as a pair: the first successful load only seeds the ID
    // set, so existing proofs are not announced as new. Each picked house lists other proofs, so
    // its first load seeds too.
    var knownProofIds by remember { mutableStateOf<Set<String>>(emptySet()) }
    var knownLoaded by remember(selectedHouse) { mutableStateOf(false) }
    val selectedProofState = remember { mutableStateOf<Proof?>(null) }
    var selectedProof by selectedProofState
    val statsState = remember { mutableStateOf<Stats?>(null) }
    var stats by statsState
    val periodState = remember { mutableStateOf(StatsPeriod.WEEK) }
    val period by periodState
    val messageState = remember { mutableStateOf("") }
    var message by messageState
    var signInError by remember { mutableStateOf("") }
    // Only settingsOpen, noticesOpen and currentTab use rememberSaveable and survive activity
    // recreation; every other value here goes back to its initial value.
    var settingsOpen by rememberSaveable { mutableStateOf(false) }
    var noticesOpen by rememberSaveable { mutableStateOf(false) }
    val housesOpenState = remember { mutableStateOf(false) }
    var housesOpen by housesOpenState
    val currentTabState = rememberSaveable { mutableStateOf(OwnerTab.PROOFS) }
    val currentTab by currentTabState
    // Starts true and is cleared after the first pass of the polling loop, whether or not the
    // stats call succeeded.
    val statsLoadingState = remember { mutableStateOf(true) }
    var statsLoading by statsLoadingState
    var realtimeEnabled by remember { mutableStateOf(true) }
    var pushEnabled by remember { mutableStateOf(true) }
    val notificationsGrantedState = remember { mutableStateOf(notificationGranted(context)) }
    var notificationsGranted by notificationsGrantedState
    var inboxRefresh by remember { mutableIntStateOf(0) }

    val notificationLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        notificationsGranted = granted
    }

    // Keyed on signedIn, so the permission prompt is offered once per transition into the
    // signed-in state. It is declared before the early return below, so it stays in composition
    // while the sign-in screen is shown.
    LaunchedEffect(signedIn) {
        if (
            signedIn &&
            NotificationAccess.runtimeRequestRequired() &&
            !notificationsGranted
        ) {
            notificationLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        notificationsGranted = notificationGranted(context)
        // inboxRefresh is an input to rememberInboxBadge, so each increment changes that input.
        // Resume, reading a notice and closing the notice center all bump it.
        inboxRefresh += 1
    }

    if (!signedIn) {
        SignInScreen(
            api = api,
            onSignedIn = {
                signedIn = true
                message = ""
                signInError = ""
            },
            message = signInError,
        )
        // Everything below, including the polling effect, is only composed while signed in.
        // Signing out removes it from composition, and its coroutine is cancelled.
        return
    }

    // Poll proofs and stats every 15 seconds while realtime updates are on.
    LaunchedEffect(signedIn, realtimeEnabled, period, selectedHouse) {
        if (!signedIn || !realtimeEnabled) return@LaunchedEffect
        // The house list is fetched only while it is empty. A failed fetch leaves it empty, so it
        // is tried again the next time this effect restarts.
        if (housesList.isEmpty()) {
            runCatching { houses.list() }
                .onSuccess { loaded -> housesList = loaded }
        }
        while (true) {
            runCatching { api.proofs(selectedHouse) }
                .onSuccess { loaded ->
                    val fresh = NewProofs.unseen(knownProofIds, loaded)
                    knownProofIds = NewProofs.remember(knownProofIds, loaded)
                    proofs = loaded
                    // Example: the first load returns 5 proofs, and knownLoaded is false, so
                    // nothing is announced. A later poll returns 7, 2 of them not in the set, so
                    // the message reports 2 and a notification for 2 is posted if allowed.
                    if (knownLoaded && fresh.isNotEmpty()) {
                        message = "새 계량 증명 ${fresh.size}건이 도착했습니다."
                        if (
                            pushEnabled &&
                            NotificationAccess.canNotify(notificationsGranted)
                        ) {
                            notifyArrival(context, fresh.size)
                        }
                    }
                    knownLoaded = true
                }
                .onFailure {
                    // A failure only signs the user out when the API itself no longer reports a
                    // session, clearing the proofs and the seen set as signOut does, for the next
                    // sign-in. Other failures are ignored, and the loop tries again after the delay.
                    if (!api.signedIn) {
                        signedIn = false
                        proofs = emptyList()
                        knownProofIds = emptySet()
                        knownLoaded = false
                        signInError = "로그인이 만료되었습니다. 다시 로그인해 주세요."
                    }
                }
            // Stats are fetched even when the proofs call failed, and a failed stats call keeps
            // the previous value.
            runCatching { api.stats(period) }
                .onSuccess { stats = it }
            statsLoading = false
            delay(15_000)
        }
    }

    // New inbox items raise a system notification only when realtime updates, push and the OS
    // grant are all on.
    val inbox = rememberInboxBadge(notices, inboxRefresh) { fresh ->
        if (
            realtimeEnabled &&
            pushEnabled &&
            NotificationAccess.canNotify(notificationsGranted)
        ) {
            notifyInboxArrival(context, fresh)
        }
    }

    when {
        // The branch order sets priority: the notice center covers settings, and settings covers
        // the home tabs.
        noticesOpen -> NoticeCenterScreen(
            source = notices,
            summary = inbox.summary,
            writes = scope,
            onChanged = { inboxRefresh += 1 },
            onClose = {
                noticesOpen = false
                inboxRefresh += 1
            },
        )
        settingsOpen -> OwnerSettingsScreen(
            themeMode = themeMode,
            onThemeMode = onThemeMode,
            realtime = realtimeEnabled,
            onRealtime = { realtimeEnabled = it },
            push = pushEnabled,
            onPush = { pushEnabled = it },
            askNotify = !notificationsGranted,
            onAskNotify = {
                notificationLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            },
            onHouses = { housesOpen = true },
            onSignOut = {
                signOut(
                    api,
                    setSignedIn = { signedIn = false },
                    setProofs = { proofs = emptyList() },
                    setKnown = { knownProofIds = emptySet() },
                    setLoaded = { knownLoaded = false },
                    setSettingsOpen = { settingsOpen = false },
                    setNoticesOpen = { noticesOpen = false },
                )
            },
            onClose = { settingsOpen = false },
            deleteAccount = { password ->
                requestAccountDeletion { deleteAccountStep(api, password) }
            },
            onAccountDeleted = { notice ->
                signOut(
                    api,
                    setSignedIn = { signedIn = false },
                    setProofs = { proofs = emptyList() },
                    setKnown = { knownProofIds = emptySet() },
                    setLoaded = { knownLoaded = false },
                    setSettingsOpen = { settingsOpen = false },
                    setNoticesOpen = { noticesOpen = false },
                )
                signInError = notice
            },
        )
        else -> {
            val status = OwnerStatus.of(
                realtimeEnabled = realtimeEnabled,
                notifyGranted = notificationsGranted,
            )
            OwnerHome(
                tab = currentTab,
                onTab = { currentTabState.value = it },
                status = status,
                linkState = linkState,
                linkRetrying = linkRetrying,
                onLinkRetry = {
                    onLinkRetry()
                    reload(
                        scope = scope,
                        api = api,
                        selectedHouse = selectedHouse,
                        proofsLoader = { loaded -> proofs = loaded },
                        period = period,
                        statsLoader = { loaded -> stats = loaded },
                    )
                },
                unread = inbox.unread,
                onHouses = { housesOpen = true },
                onInbox = { noticesOpen = true },
                onSettings = { settingsOpen = true },
            ) {
                OwnerTabContent(
                    analytics, scope, api, currentTabState,
                    selectedHouseState, statsState, periodState,
                    statsLoadingState, messageState,
                    proofsState, housesListState,
                    refreshingState, selectedProofState,
                )
            }
        }
    }

    // The proof and houses dialogs are composed after the when block, so they appear above
    // whichever screen is showing.
    selectedProof?.let { proof ->
        ProofDialog(
            proof = proof,
            onClose = { selectedProof = null },
        )
    }
    if (housesOpen) {
        HousesDialog(
            houses = houses,
            onClose = { housesOpen = false },
        )
    }
}

/**
 * Fetches proofs and then stats in order inside one coroutine. Each call's failure is swallowed on
 * its own, so a proofs error does not stop the stats request. The loaders are only called on
 * success.
 */
private fun reload(
    scope: CoroutineScope,
    api: OwnerApi,
    selectedHouse: String,
    proofsLoader: (List<Proof>) -> Unit,
    period: StatsPeriod,
    statsLoader: (Stats?) -> Unit,
) {
    scope.launch {
        runCatching { api.proofs(selectedHouse) }
            .onSuccess(proofsLoader)
        runCatching { api.stats(period) }
            .onSuccess(statsLoader)
    }
}

/**
 * The order here matters: the API session ends first. Clearing knownProofIds and knownLoaded makes
 * the next sign-in's first load seed the set again instead of announcing every proof as new.
 * Closing settings and notices means a new session opens on the home screen.
 */
private fun signOut(
    api: OwnerApi,
    setSignedIn: (Boolean) -> Unit,
    setProofs: (List<Proof>) -> Unit,
    setKnown: (Set<String>) -> Unit,
    setLoaded: (Boolean) -> Unit,
    setSettingsOpen: (Boolean) -> Unit,
    setNoticesOpen: (Boolean) -> Unit,
) {
    api.signOut()
    setSignedIn(false)
    setProofs(emptyList())
    setKnown(emptySet())
    setLoaded(false)
    setSettingsOpen(false)
    setNoticesOpen(false)
}
