/*
 * Shows a hint-shop dialog whose buttons reveal a letter or word, ask a friend, watch a video or
 * open the store, with prices from remote config and the balance from prefs. The companion
 * factories put arguments in a Bundle that choose tutorial mode (free reveals, video card hidden),
 * mini mode (word and ask-friend cards and store button hidden) and an optional card colour.
 * onResume subscribes to the live hint count and starts a one-minute video cooldown, and onPause
 * disposes both. Actions that pass the balance check dismiss the dialog and hand the request to
 * the host through HintDialogListener.
 */
package dialogs

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import app.crossword.MobileAdsManager
import app.crossword.PlayGamesManager
import app.crossword.SharedPrefsSettings
import app.crossword.ViewAnimations
import app.ui.layout.HintDialogBinding
import billing.RemoteConfig
import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.R
import com.belmelor.android.crossword.store.StoreActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import timber.log.Timber
import java.util.concurrent.TimeUnit

class HintDialogFragment : DialogFragment() {
    private var _binding: HintDialogBinding? = null
    /**
     * Non-null accessor that is valid only between onCreateView and onDestroyView, because it
     * throws while _binding is null.
     */
    private val binding get() = _binding!!

    /**
     * Set only when the attaching context implements the interface and cleared on detach, so each
     * callback made through it is silently skipped when there is no such host.
     */
    private var listener: HintDialogListener? = null

    lateinit var prefs: SharedPrefsSettings

    lateinit var adHelper: MobileAdsManager

    lateinit var remoteConfigManager: RemoteConfig

    lateinit var gamesHelper: PlayGamesManager
    private var soundButton: Boolean = false
    private var blinkAnimation: Animation? = null
    private var tutorialMode: Boolean = false
    private var miniMode: Boolean = false
    /**
     * Both start as empty disposables so that onPause can dispose them even if onResume never
     * replaced them with real subscriptions.
     */
    private var timerSubscription: Disposable = Disposables.empty()
    private var counterSubscription: Disposable = Disposables.empty()

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the binding so the destroyed view hierarchy is not kept alive while the
        // fragment instance itself survives.
        _binding = null
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is HintDialogListener) {
            listener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val context = requireContext().applicationContext as App
        // Injection must run here, before onViewCreated, onResume and the click handlers read
        // prefs, adHelper and remoteConfigManager, since those lateinit fields throw until they
        // are set.
        context.appComponent.injectHintDialogFragment(this)

        blinkAnimation = AnimationUtils.loadAnimation(this.context, R.anim.attention)
        // A missing Bundle or key reads as false, so a fragment created without arguments acts as
        // the full dialog outside tutorial mode.
        soundButton = arguments?.getBoolean(KEY_SOUND_BUTTON) ?: false
        tutorialMode = arguments?.getBoolean(KEY_TUTORIAL_MODE) ?: false
        miniMode = arguments?.getBoolean(KEY_MINI_MODE) ?: false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = HintDialogBinding.inflate(inflater, container, false)
        val view = binding.root

        // Requesting the no-title feature has to happen before the dialog content is shown, which
        // is why it sits in onCreateView.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)

        // Without the key (a null colour) the card keeps its own background.
        val color = arguments?.takeIf { it.containsKey(KEY_COLOR) }?.getInt(KEY_COLOR)
        view.findViewById<View>(R.id.cardBackground)?.let { v ->
            color?.let {
                // The cast expects the card background to be a GradientDrawable, and setColor
                // recolours it while keeping its shape.
                val drawable = v.background as GradientDrawable
                drawable.setColor(it)
            }
        }

        if (tutorialMode) {
            view.findViewById<View>(R.id.reveal_button)?.let { ViewAnimations.setVisible(it, false) }
            view.findViewById<View>(R.id.skip_ad_button)?.let { ViewAnimations.setVisible(it, false) }
        }

        return view
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // A transparent window background lets the layout's own card shape show without the
        // default dialog frame behind it.
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val hintPrice = remoteConfigManager.letterPrice()
        val revealPrice = remoteConfigManager.wordPrice()
        // Tutorial labels carry no price; otherwise each label is filled with its price, so a
        // letterPrice of 3 puts "3" into label_reveal_letter.
        if (tutorialMode) {
            ViewAnimations.setVisible(binding.cardViewBtnVideo, false)
            binding.revealHintButton.text = getString(R.string.label_reveal_letter_tutorial)
            binding.revealWordButton.text = getString(R.string.label_reveal_word_tutorial)
        } else {
            binding.skipAdButton.text =
                getString(R.string.label_skip_ad, remoteConfigManager.videoReward().toString())
            binding.revealHintButton.text = getString(R.string.label_reveal_letter, hintPrice.toString())
            binding.revealWordButton.text = getString(R.string.label_reveal_word, revealPrice.toString())
        }

        if (miniMode) {
            ViewAnimations.setVisible(binding.cardHintWord, false)
            ViewAnimations.setVisible(binding.cardAskFriend, false)
        }

        if (miniMode) {
            binding.openStoreButton.visibility = View.GONE
        }

        bindClickListeners()
    }

    private fun bindClickListeners() {
        binding.skipAdButton.setOnClickListener { onHintWordClicked(it) }
        binding.revealHintButton.setOnClickListener { onHintClicked(it) }
        binding.revealWordButton.setOnClickListener { onRevealClicked(it) }
        binding.askFriendBtn.setOnClickListener { onAskFriendClicked(it) }
        binding.closeBtn.setOnClickListener { onCloseClicked(it) }
        binding.skipAdButton2.setOnClickListener { onSkipClicked(it) }
        binding.openStoreButton.setOnClickListener { openStore(it) }
    }

    override fun onResume() {
        super.onResume()

        // Each emission of the hint count rewrites the badge, but in tutorial mode the count is
        // ignored and fixed tutorial text is shown.
        counterSubscription = prefs.hintsObservable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (tutorialMode) {
                    binding.badge.text = getString(R.string.tutorial_for_mode_sd)
                } else {
                    binding.badge.text = getString(R.string.you_have_x_hints, it)
                }
            }

        // Seconds since the last ad; the next video is locked for the rest of that minute
        val t = (System.currentTimeMillis() - adHelper.getLastShownTime()) / 1000
        // Only 1 to 59 seconds counts as cooling down, so 0 and 60 or more leave the video button
        // unlocked. For example, an ad shown 45 s ago gives t=45 and left=15, and the bar starts
        // at 45 with a counter of 15.
        if (t in 1..59) {
            val left = 60 - t
            binding.progressView.progress = t.toInt()
            binding.counter.text = left.toString()
            binding.progressLayout.visibility = View.VISIBLE
            binding.skipAdButton.isSelected = true

            // interval emits 0, 1, 2… once per second and take(left) stops after left ticks. With
            // t=45 the last tick is 14, which shows progress 59 and counter 1, and then completion
            // clears the lock. skipAdButton.isSelected is the lock flag that onHintWordClicked
            // reads.
            timerSubscription = Observable.interval(1L, TimeUnit.SECONDS).take(left)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { counter ->
                        binding.progressView.progress = (t + counter).toInt()
                        binding.counter.text = (60 - t - counter).toString()
                    },
                    { e ->
                        Timber.e(e)
                    },
                    {
                        binding.skipAdButton.isSelected = false
                        binding.progressLayout.visibility = View.GONE
                        binding.counter.text = ""
                    }
                )
        } else {
            binding.skipAdButton.isSelected = false
            binding.progressLayout.visibility = View.GONE
            binding.counter.text = ""
        }
    }

    override fun onPause() {
        super.onPause()
        // Disposing on pause stops the updates while the dialog is hidden. onResume recomputes the
        // remaining time from the last ad time, so the countdown picks up where it should.
        timerSubscription.dispose()
        counterSubscription.dispose()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    private fun onHintWordClicked(v: View) {
        // The selected state means the cooldown is still running, so a toast is shown instead of a
        // request.
        if (!v.isSelected) {
            listener?.onHintWordRequested(this)
        } else {
            App.showToast(activity, getString(R.string.next_video_limit))
        }
    }

    private fun onHintClicked(v: View) {
        val hints = prefs.hints
        // In tutorial mode the cost is zero, so the check passes for any non-negative balance and
        // the listener receives 0.
        val hintsNeeded = if (tutorialMode) 0 else remoteConfigManager.letterPrice()
        if (hints < hintsNeeded) {
            startBlinkAnimation()
            App.showToast(activity, getString(R.string.not_enough_hints))
        } else {
            // The dialog is dismissed before the listener is told, and the checked price is passed
            // on to the host.
            dismiss()
            listener?.onRevealLetterRequested(hintsNeeded)
        }
    }

    private fun onRevealClicked(v: View) {
        val hints = prefs.hints
        val hintsNeeded = if (tutorialMode) 0 else remoteConfigManager.wordPrice()
        if (hints < hintsNeeded) {
            startBlinkAnimation()
            App.showToast(activity, getString(R.string.not_enough_hints))
        } else {
            dismiss()
            listener?.onRevealWordRequested(hintsNeeded)
        }
    }

    private fun onAskFriendClicked(v: View) {
        val hints = prefs.hints
        // Asking a friend has no tutorial exemption, so it always costs the remote-config price.
        val hintsNeeded = remoteConfigManager.askFriendPrice()
        if (hints < hintsNeeded) {
            startBlinkAnimation()
            Toast.makeText(activity, R.string.not_enough_hints, Toast.LENGTH_SHORT).show()
        } else {
            dismiss()
            listener?.onAskFriendRequested()
        }
    }

    private fun onCloseClicked(v: View) {
        dismiss()
    }

    private fun startBlinkAnimation() {
        // The guard makes the blink a no-op once the view has been destroyed.
        if (_binding != null && binding.badge != null) {
            binding.badge.startAnimation(blinkAnimation)
        }
    }

    private fun onSkipClicked(v: View) {
        // The second skip button asks the host for an ad and passes this dialog along.
        listener?.onAdRequested(this)
    }

    private fun openStore(v: View) {
        // The store activity is started with the boolean extra "novideo" set to true.
        val intent = Intent(context, StoreActivity::class.java)
        intent.putExtra("novideo", true)
        startActivity(intent)
    }

    /**
     * Implemented by the host context. The two ad-related callbacks receive the dialog itself,
     * while the reveal callbacks receive the price already checked against the balance.
     */
    interface HintDialogListener {
        fun onAdRequested(dlg: HintDialogFragment)
        fun onHintWordRequested(dlg: HintDialogFragment)
        fun onRevealLetterRequested(hintsToReveal: Int)
        fun onAskFriendRequested()
        fun onRevealWordRequested(hintsToAsk: Int)
    }

    companion object Factory {
        const val KEY_SOUND_BUTTON: String = "sndbtn"
        private const val KEY_TUTORIAL_MODE: String = "tutorial"
        const val KEY_COLOR: String = "color"
        private const val KEY_MINI_MODE: String = "mini"

        /**
         * The colour is stored only when non-null, so onCreateView can tell "no colour" apart from
         * any Int by whether the key is present. This factory never sets mini mode.
         */
        fun newInstance(soundButton: Boolean, color: Int?, tutorialMode: Boolean): HintDialogFragment {
            val fragment = HintDialogFragment()
            val args = Bundle()
            args.putBoolean(KEY_SOUND_BUTTON, soundButton)
            args.putBoolean(KEY_TUTORIAL_MODE, tutorialMode)
            color?.let { args.putInt(KEY_COLOR, it) }
            fragment.arguments = args
            return fragment
        }

        /**
         * A mini instance stores only the mini flag and an optional colour, so the sound and
         * tutorial keys are absent and read back as false.
         */
        fun newMiniInstance(color: Int?): HintDialogFragment {
            val fragment = HintDialogFragment()
            val args = Bundle()
            args.putBoolean(KEY_MINI_MODE, true)
            color?.let { args.putInt(KEY_COLOR, it) }
            fragment.arguments = args
            return fragment
        }
    }
}
