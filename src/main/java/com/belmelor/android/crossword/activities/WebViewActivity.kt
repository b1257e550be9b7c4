/*
 * Shows the intent's data URI in a full-screen WebView. When the intent carries no data, the view
 * stays blank.
 */
package com.belmelor.android.crossword.activities

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView

/**
 * Shows the web page given as the intent's data, where no browser is there to open it.
 */
class WebViewActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        // loadUrl takes a String, so the Uri is turned into text first.
        intent.data?.let { webView.loadUrl(it.toString()) }
    }
}
