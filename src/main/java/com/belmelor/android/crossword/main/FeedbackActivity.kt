/*
 * Lets the user write feedback and submit it to analytics, giving hints for the first submission
 * and counting every one. The text watcher re-evaluates the send button on each edit, and the
 * toolbar menu offers a separate route through ActivityUtils.sendFeedback.
 */
package com.belmelor.android.crossword.main

import app.crossword.ui.BaseActivity
import analytics.AnalyticsWrapper
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import billing.RemoteConfig
import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.R
import databinding.FeedbackBinding
import app.crossword.ActivityUtils
import app.crossword.SharedPrefsSettings

class FeedbackActivity : BaseActivity() {

    private lateinit var binding: FeedbackBinding

    lateinit var prefs: SharedPrefsSettings

    lateinit var analyticsWrapper: AnalyticsWrapper

    lateinit var remoteConfigManager: RemoteConfig

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = FeedbackBinding.inflate(layoutInflater)
        setContentView(binding.container)
        (applicationContext as App).appComponent.injectFeedbackActivity(this)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.feedback_title)

        binding.feedbackText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                updateSubmitButton(s)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })

        binding.sendButton.setOnClickListener {
            val message = binding.feedbackText.text.toString()
            // Validation uses the trimmed text, while the untrimmed message is logged.
            if (ActivityUtils.isValidText(message.trim())) {

                analyticsWrapper.logFeedback(message)

                // The bonus is three times rewardHintsCount, e.g. 5 gives 15 hints, and
                // markFeedbackSent stops it repeating.
                if (!prefs.isFeedbackSent) {
                    prefs.addHints(remoteConfigManager.rewardHintsCount * 3)
                    App.showToast(this, getString(R.string.daily_reward_message))
                }
                prefs.markFeedbackSent()

                // Once this count passes 5 the send button stays disabled, so six submissions are
                // possible.
                prefs.setFeedbackSentCount(prefs.feedbackSentCount + 1)

                finish()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_feedback, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        // This route does not finish the screen and still falls through to super.
        if (item.itemId == R.id.menuSend) {
            ActivityUtils.sendFeedback(this)
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Disables first, then enables only when fewer than six sends exist and the trimmed text
     * exceeds 5 chars: "hello!" enables, "hello" does not.
     */
    private fun updateSubmitButton(s: Editable?) {
        binding.sendButton.isEnabled = false
        if (prefs.feedbackSentCount <= 5 && s != null) {
            binding.sendButton.isEnabled = s.toString().trim().length > 5
        }
    }
}
