/*
 * Runs the Play Games account screen. Sign-in state decides which cards are visible, and the save
 * and load buttons start a cloud snapshot upload or download through the injected
 * PlayGamesManager. The activity registers itself as a PlayerListener, so sign-in and sign-out
 * changes re-run updateUi. Snapshot results come back through a weak-reference wrapper that calls
 * this activity's own SnapshotCallback methods. Each save or load disables both buttons and shows
 * a progress bar until a result callback calls dismissProgressBar.
 */
package com.belmelor.android.crossword.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.R
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.images.ImageManager
import databinding.ActivityGoogleGamesAccountBinding
import java.lang.ref.WeakReference
import javax.inject.Inject
import app.crossword.ui.BaseActivity
import app.crossword.PlayGamesManager
import app.crossword.PlayGamesManager.PlayerListener
import app.crossword.PlayGamesManager.SnapshotCallback
import app.crossword.ViewAnimations

class GoogleGamesAccountActivity : BaseActivity(), SnapshotCallback, PlayerListener {
	
	@Inject
	lateinit var googleGamesHelper: PlayGamesManager
	
	private lateinit var binding: ActivityGoogleGamesAccountBinding
	
	private var listener: SnapshotCallback? = null
	
	/**
	 * Holds the activity only through a WeakReference, so the manager keeping this callback does
	 * not keep a closed activity in memory; once the activity is collected, results are silently
	 * dropped.
	 */
	private class WeakActivityListener(activity: GoogleGamesAccountActivity) : SnapshotCallback {
		private val activityRef = WeakReference(activity)
		
		override fun onUpdated() {
			activityRef.get()?.onUpdated()
		}
		
		override fun onEmpty() {
			activityRef.get()?.onEmpty()
		}
		
		override fun onSaveFailed() {
			activityRef.get()?.onSaveFailed()
		}
		
		override fun onOpenFailed() {
			activityRef.get()?.onOpenFailed()
		}
		
		override fun onWriteDone() {
			activityRef.get()?.onWriteDone()
		}
	}
	
	/**
	 * Every activity result is handed to the manager together with this activity, after the
	 * superclass has seen it.
	 */
	override fun onActivityResult(requestCode: Int, responseCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, responseCode, data)
		googleGamesHelper.onActivityResult(this, requestCode, responseCode, data)
	}
	
	private fun setButtonsEnabled(enabled: Boolean) {
		binding.btnSave.isEnabled = enabled
		binding.btnLoad.isEnabled = enabled
	}
	
	/**
	 * Returns true only for SUCCESS. Any other status returns false, and onCreate then shows a
	 * toast; the system dialog appears first only when the error is user-resolvable.
	 */
	private fun checkPlayServices(activity: Activity): Boolean {
		val googleAPI = GoogleApiAvailability.getInstance()
		val result = googleAPI.isGooglePlayServicesAvailable(activity)
		if (result != ConnectionResult.SUCCESS) {
			if (googleAPI.isUserResolvableError(result)) {
				val dlg = googleAPI.getErrorDialog(activity, result, 2404)
				dlg?.show()
			}
			return false
		}
		return true
	}
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		
		binding = ActivityGoogleGamesAccountBinding.inflate(layoutInflater)
		setContentView(binding.root)
		
		setSupportActionBar(binding.toolbar)
		supportActionBar?.setDisplayHomeAsUpEnabled(true)
		setTitle(R.string.accountTitle)
		
		(applicationContext as App).appComponent.injectGoogleGamesAccountActivity(this)
		// Snapshot requests receive this wrapper rather than the activity itself.
		listener = WeakActivityListener(this)
		
		updateUi()
		
		binding.cvAchievements.setOnClickListener { onAchievementsClick(it) }
		binding.cvLeaderboards.setOnClickListener { onLeaderboardsClick(it) }
		binding.cvSignIn.setOnClickListener { onSignInClick(it) }
		binding.cvSignOut.setOnClickListener { googleGamesHelper.signOut() }
		binding.btnSave.setOnClickListener { onSaveGameClick(it) }
		binding.btnLoad.setOnClickListener { onLoadGameClick(it) }
		
		googleGamesHelper.addListener(this)
		
		// The switch is seeded from the manager here, and onPause writes its state back.
		binding.switchCloudSave.isChecked = googleGamesHelper.isCloudSaveEnabled()
		
		if (!checkPlayServices(this)) {
			App.showToast(this, getString(R.string.googleAccountUnavailable))
		}
	}
	
	private fun onAchievementsClick(view: View) {
		googleGamesHelper.showAchievements(this)
	}
	
	private fun onLeaderboardsClick(view: View) {
		googleGamesHelper.showLeaderboards(this)
	}
	
	private fun onSignInClick(view: View) {
		googleGamesHelper.signIn(this)
	}
	
	/**
	 * Both buttons stay disabled until one of the five result callbacks calls dismissProgressBar.
	 */
	private fun onSaveGameClick(view: View) {
		setButtonsEnabled(false)
		ViewAnimations.setVisible(binding.pbSaveLoad, true)
		googleGamesHelper.uploadLevels(listener)
	}
	
	private fun onLoadGameClick(view: View) {
		setButtonsEnabled(false)
		ViewAnimations.setVisible(binding.pbSaveLoad, true)
		googleGamesHelper.openSnapshot(listener)
	}
	
	private fun updateUi() {
		val playerName = googleGamesHelper.getPlayerName()
		// A signed-in player whose name is null or empty counts as no player, so only the sign-in
		// card is shown.
		val hasPlayer = googleGamesHelper.isSignedIn() && !playerName.isNullOrEmpty()
		
		ViewAnimations.setVisible(binding.cvSignIn, !hasPlayer)
		ViewAnimations.setVisible(binding.cvAchievements, hasPlayer)
		ViewAnimations.setVisible(binding.cvLeaderboards, hasPlayer)
		ViewAnimations.setVisible(binding.cvSavedGames, hasPlayer)
		
		if (hasPlayer) {
			ViewAnimations.setVisible(binding.cvUser, true)
			binding.tvUserName.text = playerName
			
			val playerIconUri = googleGamesHelper.getPlayerIconUri()
			// Without an icon URI the avatar view is hidden, so an image from an earlier player is
			// not left showing.
			if (playerIconUri != null) {
				val imageManager = ImageManager.create(this)
				imageManager.loadImage(binding.ivAvatar, playerIconUri)
				ViewAnimations.setVisible(binding.ivAvatar, true)
			} else {
				ViewAnimations.setVisible(binding.ivAvatar, false)
			}
		} else {
			ViewAnimations.setVisible(binding.cvUser, false)
		}
	}
	
	override fun onPlayerChanged(name: String) {
		updateUi()
	}
	
	override fun onWriteDone() {
		dismissProgressBar()
		App.showToast(this, getString(R.string.writeGoogleDriveOk))
	}
	
	override fun onUpdated() {
		dismissProgressBar()
		App.showToast(this, getString(R.string.syncOK))
	}
	
	/**
	 * Onempty means nothing was found to load, yet it still ends the progress state like the other
	 * outcomes.
	 */
	override fun onEmpty() {
		App.showToast(this, getString(R.string.syncEmpty))
		dismissProgressBar()
	}
	
	override fun onSignedOut() {
		updateUi()
	}
	
	override fun onSaveFailed() {
		App.showToast(this, getString(R.string.syncError))
		dismissProgressBar()
	}
	
	override fun onOpenFailed() {
		App.showToast(this, getString(R.string.openFailed))
		dismissProgressBar()
	}
	
	/**
	 * This is the only place that re-enables the buttons and hides the progress bar.
	 */
	private fun dismissProgressBar() {
		setButtonsEnabled(true)
		ViewAnimations.setVisible(binding.pbSaveLoad, false)
	}
	
	/**
	 * Writing the switch state in onPause stores a change whenever the screen leaves the
	 * foreground.
	 */
	override fun onPause() {
		super.onPause()
		googleGamesHelper.setCloudSaveEnabled(binding.switchCloudSave.isChecked)
	}
	
	override fun onStart() {
		super.onStart()
		googleGamesHelper.addListener(this)
	}
	
	/**
	 * Player events are received only while the activity is started; onStart registers the
	 * listener again.
	 */
	override fun onStop() {
		super.onStop()
		googleGamesHelper.removeListener(this)
	}
}
