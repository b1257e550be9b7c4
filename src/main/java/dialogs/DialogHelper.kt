/*
 * Holds five lateinit service slots that DialogHelperInjector fills. Reading any slot before its
 * setter has run throws UninitializedPropertyAccessException, so injection has to happen first.
 */
package dialogs

import analytics.AnalyticsWrapper
import app.crossword.GridTheme
import app.crossword.SharedPrefsSettings
import billing.BillingManager
import billing.RemoteConfig

/**
 * The services a dialog that is not injected itself reads: settings, grid colours, remote values,
 * the event log and the store.
 */
class DialogHelper {
    lateinit var prefs: SharedPrefsSettings
    lateinit var colorOptions: GridTheme
    lateinit var remoteConfig: RemoteConfig
    lateinit var analyticsWrapper: AnalyticsWrapper
    lateinit var storeHelper: BillingManager
}
