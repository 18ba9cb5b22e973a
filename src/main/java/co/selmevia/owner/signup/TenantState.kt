package co.selmevia.owner.signup

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import co.selmevia.owner.api.MobileAppConfig
import co.selmevia.owner.auth.preselectedTenant

/**
 * The picked tenant code, preselected from [saved] and the config; a newly adopted config
 * re-checks the pick against its codes.
 */
@Composable
fun rememberTenant(config: MobileAppConfig, saved: String): MutableState<String> {
    val tenant = rememberSaveable { mutableStateOf(preselectedTenant(saved, config)) }
    LaunchedEffect(config) { tenant.value = preselectedTenant(tenant.value.ifBlank { saved }, config) }
    return tenant
}
