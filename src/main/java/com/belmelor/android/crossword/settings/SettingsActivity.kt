/*
 * Shows the app's settings screen: on creation it copies each stored preference into a switch, and
 * each row's click flips that switch and writes the new value back to SharedPrefsSettings. Some
 * rows do more: sound also changes ad volume and the click-sound row, ads consent goes to
 * MobileAdsManager, notifications go through the runtime permission flow and the reminder
 * scheduler, and picking a theme restarts the activity. The player row follows PlayGamesManager
 * through the PlayerListener callbacks, registered in onCreate and removed in onDestroy. Reset
 * wipes progress in the background behind a progress dialog, and a mini mode started through
 * createIntent hides several sections.
 */
package com.belmelor.android.crossword.settings

import android.Manifest
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckedTextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import app.crossword.ui.BaseActivity
import app.crossword.PlayGamesManager
import app.crossword.MobileAdsManager
import app.crossword.GridTheme
import app.crossword.LevelStorage
import app.crossword.SharedPrefsSettings
import app.crossword.SchedulerTransformers
import app.crossword.ThemeApplier
import app.crossword.ActivityUtils
import databinding.ActivitySettingsBinding
import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.R
import com.belmelor.android.crossword.activities.GoogleGamesAccountActivity
import com.belmelor.android.crossword.db.CrossDatabase
import com.belmelor.android.crossword.notif.NotificationHelper
import com.belmelor.android.crossword.theme.SelectColorsActivity
import com.google.android.gms.common.images.ImageManager
import com.google.android.ump.UserMessagingPlatform
import dialogs.WordEntryDialogFragment
import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import javax.inject.Inject
import logging.DebugLog
import analytics.AnalyticsWrapper

class SettingsActivity : BaseActivity(), PlayGamesManager.PlayerListener {
    @Inject lateinit var preferences: SharedPrefsSettings
    @Inject lateinit var colorOptions: GridTheme
    @Inject lateinit var analyticsWrapper: AnalyticsWrapper
    @Inject lateinit var gamesHelper: PlayGamesManager
    @Inject lateinit var adHelper: MobileAdsManager
    @Inject lateinit var db: CrossDatabase
    /**
     * Set once in onCreate from the MINI extra and passed along when a theme change restarts the
     * screen, so the restarted screen stays in mini mode.
     */
    private var miniMode = false
    /**
     * Holds the one alert dialog now shown, so onPause can dismiss it and a new notification
     * dialog can replace it.
     */
    private var alertDialog: AlertDialog? = null
    private var progressDialog: ProgressDialog? = null
    private lateinit var binding: ActivitySettingsBinding
    /**
     * Becomes true only after a permission request in this activity instance returns denied;
     * onNotificationsClicked then sends the user to the app settings instead of asking again.
     */
    private var permissionDenied = false

    /**
     * The Activity Result API requires registering before the activity is started, which this
     * property initializer does; each result goes to onNotificationPermissionResult.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
        onNotificationPermissionResult(isGranted)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        (applicationContext as App).appComponent.injectSettingsActivity(this)
        // The comparison with true turns missing extras or a missing key into false, so a plain
        // Intent opens the full screen.
        miniMode = intent.extras?.getBoolean(MINI) == true

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // The non-null assertion holds only because the toolbar was set as the action bar on the
        // line above.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.settings)

        // This switch shows the inverse of the stored flag: checked means the custom keyboard is
        // off, and then the vibration row has no effect and is disabled.
        binding.customKeyboardSwitch.isChecked = !preferences.isCustomKeyboard
        if (binding.customKeyboardSwitch.isChecked) {
            binding.keyboardVibroSwitch.isEnabled = false
            binding.keyboardVibroRow.isEnabled = false
        }
        binding.keyboardVibroSwitch.isChecked = preferences.isKeyboardVibro
        binding.fullscreenSwitch.isChecked = preferences.isFullscreen
        val sEnabled = preferences.isSound
        binding.soundSwitch.isChecked = sEnabled
        binding.optionZoomSwitch.isChecked = preferences.isOptionZoom
        binding.sidePanelsSwitch.isChecked = preferences.isSidePanels
        binding.roundedCornersSwitch.isChecked = preferences.isRoundedCorners
        binding.soundCSwitch.isChecked = preferences.isSoundC
        // Checked means personalized ads are not allowed; an unset preference reads as allowed, so
        // the switch starts unchecked.
        binding.adsSwitch.isChecked = !preferences.getPersonalizedAdsAllowed(true)
        binding.cmrlnsSwitch.isChecked = preferences.isCmrlns
        binding.keepScreenOnSwitch.isChecked = preferences.isKeepScreenOn
        binding.largeFontSwitch.isChecked = preferences.isLargeFont
        binding.notificationsSwitch.isChecked = preferences.isNotifications

        // Click sound depends on sound, so with sound off its row is disabled, but its stored
        // value is kept for when sound comes back on.
        if (!sEnabled) {
            binding.soundCSwitch.isEnabled = false
            binding.soundCRow.isEnabled = false
        }

        if (!ActivityUtils.isTablet()) {
            // The safe call allows layouts that have no such container.
            findViewById<View>(R.id.main_bg_container)?.visibility = View.GONE
        }

        binding.themeName.text = ThemeApplier.getThemeNameById(this, themeMode)

        // Activated marks the signed-out look; onPlayerChanged clears it once a player is known.
        binding.playerIcon.isActivated = true

        // The listener must be added before the refresh so the callbacks it causes reach this
        // screen and fill in the player row.
        gamesHelper.addListener(this)
        gamesHelper.refreshSignInState()

        findViewById<View>(R.id.game_services_row).setOnClickListener { v: View ->
            openGoogleGames(v)
        }

        if (miniMode) {
            hideViews()
        }

        // Three start states: permission held enables the switch; the system would show a
        // rationale (the user denied before) forces it unchecked but leaves it usable; otherwise
        // the switch is disabled. The row's click listener still runs in each case.
        if (NotificationHelper.instance.hasNotificationPermission(this)) {
            binding.notificationsSwitch.isEnabled = true
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.POST_NOTIFICATIONS
            )
        ) {
            binding.notificationsSwitch.isChecked = false
        } else {
            binding.notificationsSwitch.isEnabled = false
        }

        bindClickListeners()
    }

    private fun resetConsent(view: View) {
        val consentInformation = UserMessagingPlatform.getConsentInformation(this)
        // Clears the stored consent state of the User Messaging Platform SDK; nothing on this
        // screen is updated afterwards.
        consentInformation.reset()
    }

    private fun openPrivacyPolicy(v: View?) {
        val i = Intent(Intent.ACTION_VIEW)
            .setData(Uri.parse("https://app-docs.example/privacy_policy_br.html"))
        startActivity(i)
    }

    private fun openTermsAndConditions(v: View?) {
        val i = Intent(Intent.ACTION_VIEW)
            .setData(Uri.parse("https://app-docs.example/terms_and_conditions_br.html"))
        startActivity(i)
    }

    private fun toggleAds(v: View?) {
        // Flips the stored flag, shows the inverse on the switch, and hands the new value to the
        // ad helper. Example: allowed true becomes false, so the switch turns checked and
        // updateConsent gets false.
        preferences.setPersonalizedAdsAllowed(!preferences.getPersonalizedAdsAllowed(true))
        binding.adsSwitch.isChecked = !preferences.getPersonalizedAdsAllowed(true)
        adHelper.updateConsent(preferences.getPersonalizedAdsAllowed(true))
    }

    private fun toggleCustomKeyboard(v: View?) {
        // Flip the switch first, then store its inverse, so that checked always means the custom
        // keyboard is off, as set up in onCreate.
        binding.customKeyboardSwitch.isChecked = !binding.customKeyboardSwitch.isChecked
        preferences.isCustomKeyboard = !binding.customKeyboardSwitch.isChecked
        binding.keyboardVibroSwitch.isEnabled = !binding.customKeyboardSwitch.isChecked
        binding.keyboardVibroRow.isEnabled = !binding.customKeyboardSwitch.isChecked
    }

    private fun toggleKeyboardVibro(v: View?) {
        binding.keyboardVibroSwitch.isChecked = !binding.keyboardVibroSwitch.isChecked
        preferences.isKeyboardVibro = binding.keyboardVibroSwitch.isChecked
    }

    private fun toggleLargeFont(v: View?) {
        binding.largeFontSwitch.isChecked = !binding.largeFontSwitch.isChecked
        preferences.isLargeFont = binding.largeFontSwitch.isChecked
    }

    private fun onNotificationsClicked(v: View?) {
        // With permission the click toggles the setting and either schedules or cancels the
        // reminder to match. Without it the click requests permission, or after a denial in this
        // session shows a dialog that opens the app settings.
        if (NotificationHelper.instance.hasNotificationPermission(this)) {
            binding.notificationsSwitch.isChecked = !binding.notificationsSwitch.isChecked
            preferences.isNotifications = binding.notificationsSwitch.isChecked
            if (preferences.isNotifications) NotificationHelper.instance.scheduleReminder(this, preferences)
            else NotificationHelper.instance.cancelReminder(this, preferences)
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.POST_NOTIFICATIONS
            )
        ) {
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        } else if (permissionDenied) {
            // Dismissing any earlier dialog first keeps the dialogs from stacking on repeated
            // clicks.
            alertDialog?.dismiss()

            // the permission can only be granted from the app settings now
            alertDialog = AlertDialog.Builder(this)
                .setTitle(R.string.main_title)
                .setMessage(R.string.notification_permission_explanation)
                .setPositiveButton(android.R.string.ok) { dialog: DialogInterface, _ ->
                    dialog.dismiss()
                    NotificationHelper.instance.openAppSettings(this@SettingsActivity)
                }
                .show()
        } else {
            // Also reached on a first request, when the system shows no rationale yet and nothing
            // has been denied in this session.
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    private fun onNotificationPermissionResult(isGranted: Boolean) {
        DebugLog.debug("Permission is granted %s", isGranted)
        // The result is recorded as a user property named prm_notif, with the value true or false
        // as text.
        analyticsWrapper.setUserProperty(
            "prm_notif",
            isGranted.toString()
        )

        // Only enables or disables the switch; its checked state and the stored preference stay as
        // they were until the user clicks the row again.
        binding.notificationsSwitch.isEnabled = isGranted
        permissionDenied = !isGranted
    }

    private fun toggleFullscreen(v: View?) {
        binding.fullscreenSwitch.isChecked = !binding.fullscreenSwitch.isChecked
        preferences.isFullscreen = binding.fullscreenSwitch.isChecked
    }

    private fun toggleOptionZoom(v: View?) {
        binding.optionZoomSwitch.isChecked = !binding.optionZoomSwitch.isChecked
        preferences.isOptionZoom = binding.optionZoomSwitch.isChecked
    }

    private fun toggleSidePanels(v: View?) {
        binding.sidePanelsSwitch.isChecked = !binding.sidePanelsSwitch.isChecked
        preferences.isSidePanels = binding.sidePanelsSwitch.isChecked
    }

    private fun toggleKeepScreenOn(v: View?) {
        binding.keepScreenOnSwitch.isChecked = !binding.keepScreenOnSwitch.isChecked
        preferences.setKeepScreenOn(binding.keepScreenOnSwitch.isChecked)
    }

    private fun onSoundRowClicked(v: View?) {
        toggleSound()
    }

    private fun toggleSound() {
        // Turning sound on sets ad volume to 0.5 and unmutes ads; turning it off mutes them and
        // sets the volume to 0.
        binding.soundSwitch.isChecked = !binding.soundSwitch.isChecked
        val isChecked = binding.soundSwitch.isChecked
        preferences.isSound = isChecked
        adHelper.setMuted(!isChecked)
        adHelper.setVolume(if (isChecked) 0.5f else 0f)

        binding.soundCSwitch.isEnabled = isChecked
        binding.soundCRow.isEnabled = isChecked
        // With sound off the click-sound switch shows unchecked while preferences.isSoundC keeps
        // its value. Example: isSoundC true, sound turned off then on again, and the switch
        // returns to checked from the stored value.
        if (!isChecked) {
            binding.soundCSwitch.isChecked = false
        } else {
            binding.soundCSwitch.isChecked = preferences.isSoundC
        }
    }

    private fun toggleClickSound(v: View?) {
        binding.soundCSwitch.isChecked = !binding.soundCSwitch.isChecked
        preferences.isSoundC = binding.soundCSwitch.isChecked
    }

    private fun toggleRoundedCorners(v: View?) {
        binding.roundedCornersSwitch.isChecked = !binding.roundedCornersSwitch.isChecked
        preferences.isRoundedCorners = binding.roundedCornersSwitch.isChecked
    }

    private fun toggleCmrlns(v: View?) {
        binding.cmrlnsSwitch.isChecked = !binding.cmrlnsSwitch.isChecked
        preferences.isCmrlns = binding.cmrlnsSwitch.isChecked
    }

    private fun showThemeDialog(mini: Boolean) {
        val currentTheme = SharedPrefsSettings.getThemeStatic()
        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setTitle(R.string.menu_theme)

        // The current theme id is both the preselected item and the row the adapter marks, so the
        // list assumes theme ids match list positions.
        dialogBuilder.setSingleChoiceItems(ThemeAdapter(this, currentTheme), currentTheme) { dialog: DialogInterface, newTheme: Int ->
            onThemeSelected(currentTheme, mini, dialog, newTheme)
        }

        val alertThemeDialog = dialogBuilder.create()
        alertThemeDialog.show()
    }

    private fun onThemeSelected(currentTheme: Int, mini: Boolean, dialog: DialogInterface, newTheme: Int) {
        dialog.dismiss()

        // Choosing the theme that is already set only closes the dialog.
        if (currentTheme != newTheme) {
            preferences.theme = newTheme
            // Custom colors and the grid background image are cleared so the new theme starts from
            // its own defaults.
            colorOptions.reset()
            colorOptions.clearGridBgImage()
            val theme = ThemeApplier.getThemeNameById(this, newTheme)
            analyticsWrapper.logTheme(theme)
            // The screen is finished and started again so the new theme is applied while the new
            // instance is created; createIntent keeps mini mode for that instance.
            finish()
            if (mini) {
                startActivity(createIntent(applicationContext))
            } else {
                startActivity(Intent(applicationContext, SettingsActivity::class.java))
            }
        }
    }

    private fun openColorSelection(v: View?) {
        startActivity(Intent(this, SelectColorsActivity::class.java))
    }

    private fun openCrossSettings(v: View?) {
        startActivity(Intent(this, CrossSettingsActivity::class.java))
    }

    private fun openMoreSettings(v: View?) {
        // The dialog fragment is added without a tag, so each click adds a new one.
        supportFragmentManager.beginTransaction()
            .add(WordEntryDialogFragment(), null)
            .commit()
    }

    private fun openGoogleGames(view: View?) {
        startActivity(
            Intent(
                this,
                GoogleGamesAccountActivity::class.java
            )
        )
    }

    /**
     * Mini mode hides the colors, theme, game services and discover-more sections; every other row
     * stays.
     */
    private fun hideViews() {
        findViewById<View>(R.id.colors_container).visibility = View.GONE
        findViewById<View>(R.id.option_theme).visibility = View.GONE
        findViewById<View>(R.id.game_services_row).visibility = View.GONE
        findViewById<View>(R.id.discover_more_container).visibility = View.GONE
    }

    /**
     * Starts as an empty disposable so onStop can always call dispose, even when no reset ever
     * ran.
     */
    private var clearSubscription: Disposable = Disposables.empty()
    private fun clearProgress() {
        // The dialog stays on screen until the completion callback calls dismissProgress.
        progressDialog = ProgressDialog(this).also { it.show() }
        val applicationContext = applicationContext
        // Runs the wipe on the schedulers given by SchedulerTransformers and dismisses the dialog
        // once the work completes; onStop disposes the subscription, after which the callback no
        // longer runs.
        clearSubscription = Completable
            .fromAction { clearProgressData(applicationContext) }
            .compose(SchedulerTransformers.getCompletableSchedulers())
            .subscribe { dismissProgress() }
    }

    private fun clearProgressData(applicationContext: Context) {
        // Clears stored categories, every solved record in the database, the solved counter and
        // the hints, so all progress starts over.
        LevelStorage.cleanCategories(applicationContext)
        db.clearAllSolved()
        preferences.setSolvedCount(0)
        preferences.resetHints()
    }

    private fun dismissProgress() {
        // Safe to call more than once, because the field is cleared after the first dismissal.
        if (progressDialog != null) {
            progressDialog!!.dismiss()
            progressDialog = null
        }
    }

    override fun onSignedOut() {
        // Resets the row to the sign-in prompt and the default icon.
        binding.playerTitle.setText(R.string.sign_in_button)
        binding.playerName.text = ""
        binding.playerIcon.isActivated = true
        binding.playerIcon.setImageResource(R.drawable.ic_player_nosign)
    }

    override fun onPlayerChanged(playerName: String) {
        binding.playerTitle.setText(R.string.sign_out_button)
        binding.playerName.text = playerName
        // Not activated gives the signed-in look; with no icon URI the icon already shown is kept.
        binding.playerIcon.isActivated = false

        val playerIconUri = gamesHelper.getPlayerIconUri()
        if (playerIconUri != null) {
            val imageManager = ImageManager.create(this)
            imageManager.loadImage(binding.playerIcon, playerIconUri)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are forwarded to the games helper so sign-in flows it started can finish.
        gamesHelper.onActivityResult(this, requestCode, resultCode, data)
    }

    /**
     * Supplies the rows of the theme picker, one theme name per position, with a check mark on the
     * row whose position equals themeIndex.
     */
    class ThemeAdapter(
        private val context: Context,
        private val themeIndex: Int
    ) : BaseAdapter() {

        override fun getItem(position: Int): String {
            // The position is used directly as the theme id when looking up the name.
            return ThemeApplier.getThemeNameById(context, position)
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.theme_item, parent, false)
            (view as CheckedTextView).text = getItem(position)
            view.setChecked(position == themeIndex)
            return view
        }

        override fun getCount(): Int {
            // The picker has a fixed six rows, for positions 0 through 5.
            return 6
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the addListener in onCreate, so the games helper stops calling this activity
        // after it is destroyed.
        gamesHelper.removeListener(this)
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // Dismisses any open dialog so none is left attached to a window that is going away.
        alertDialog?.dismiss()
    }

    override fun onResume() {
        super.onResume()
        // Catches a permission granted in the system app settings while the user was away; a
        // denial found here does not disable the switch again.
        if (NotificationHelper.instance.hasNotificationPermission(this)) {
            binding.notificationsSwitch.isEnabled = true
        }
    }

    override fun onStop() {
        super.onStop()
        // Stopping also ends a running reset's subscription and its dialog; the wipe is not
        // restarted later.
        progressDialog?.dismiss()
        clearSubscription.dispose()
    }

    private fun showResetDialog() {
        alertDialog = AlertDialog.Builder(this)
            .setTitle(R.string.main_title)
            .setMessage(R.string.dialog_restart_message)
            .setPositiveButton(R.string.action_reset) { dialog: DialogInterface, _ ->
                dialog.dismiss()
                // The confirm dialog closes before the progress dialog opens, so only one dialog
                // is shown at a time.
                clearProgress()
            }
            .setNegativeButton(android.R.string.no) { dialog: DialogInterface, _ -> dialog.dismiss() }
            .show()
    }

    /**
     * Every row's click flows through one of these handlers; the game services row gets its
     * listener in onCreate instead.
     */
    private fun bindClickListeners() {
        binding.crossSettingsRow.setOnClickListener { v: View -> openCrossSettings(v) }
        binding.privacyPolicyRow.setOnClickListener { v: View -> openPrivacyPolicy(v) }
        binding.termsRow.setOnClickListener { v: View -> openTermsAndConditions(v) }
        binding.adsRow.setOnClickListener { v: View -> toggleAds(v) }
        binding.customKeyboardRow.setOnClickListener { v: View -> toggleCustomKeyboard(v) }
        binding.keyboardVibroRow.setOnClickListener { v: View -> toggleKeyboardVibro(v) }
        binding.largeFontRow.setOnClickListener { v: View -> toggleLargeFont(v) }
        binding.notificationsRow.setOnClickListener { v: View -> onNotificationsClicked(v) }
        binding.fullscreenRow.setOnClickListener { v: View -> toggleFullscreen(v) }
        binding.keepScreenOnRow.setOnClickListener { v: View -> toggleKeepScreenOn(v) }
        binding.soundRow.setOnClickListener { v: View -> onSoundRowClicked(v) }
        binding.soundCRow.setOnClickListener { v: View -> toggleClickSound(v) }
        binding.roundedCornersRow.setOnClickListener { v: View -> toggleRoundedCorners(v) }
        binding.cmrlnsRow.setOnClickListener { v: View -> toggleCmrlns(v) }
        binding.colorRow.setOnClickListener { v: View -> openColorSelection(v) }
        binding.themeRow.setOnClickListener { v: View -> onThemeRowClicked(v) }
        binding.resetRow.setOnClickListener { v: View -> onResetRowClicked(v) }
        binding.moreSettingsRow.setOnClickListener { v: View -> openMoreSettings(v) }
        binding.optionZoomRow.setOnClickListener { v: View -> toggleOptionZoom(v) }
        binding.sidePanelsRow.setOnClickListener { v: View -> toggleSidePanels(v) }
        binding.resetConsentRow.setOnClickListener { v: View -> resetConsent(v) }
    }

    private fun onThemeRowClicked(v: View?) {
        showThemeDialog(miniMode)
    }

    private fun onResetRowClicked(v: View?) {
        showResetDialog()
    }

    companion object {
        /**
         * Intent extra key read in onCreate to decide on mini mode.
         */
        private const val MINI = "mini"

        fun createIntent(context: Context): Intent {
            // Opens the screen in mini mode; a plain Intent to SettingsActivity opens the full
            // screen.
            return Intent(context, SettingsActivity::class.java).putExtra(MINI, true)
        }
    }
}
