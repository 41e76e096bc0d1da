/*
 * Loads one URL in a WebView inside this app. The activity is started through newIntent, which
 * carries the URL and an optional title.
 */
package com.pelvitro.iu.webview

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.Toolbar
import com.pelvitro.iu.R
import com.pelvitro.iu.base.BaseActivityNew

/**
 * A web page, with its title, or else its address, in the toolbar.
 */
class WebViewActivity : BaseActivityNew() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        setupToolbar(findViewById<Toolbar>(R.id.webview_toolbar))
        // The URL extra is required; starting without it throws here.
        val url = intent.getStringExtra(URL_EXTRA)!!
        title = intent.getStringExtra(TITLE_EXTRA) ?: url
        with(findViewById<WebView>(R.id.webview)) {
            // With a plain WebViewClient set, links load in this view instead of being handed to
            // another app.
            webViewClient = WebViewClient()
            loadUrl(url)
        }
    }

    /**
     * The toolbar's up arrow acts like back.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        android.R.id.home -> {
            onBackPressed()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    companion object {
        private const val URL_EXTRA = "url"
        private const val TITLE_EXTRA = "title"

        @JvmStatic
        fun newIntent(context: Context, url: String, title: String?): Intent =
                Intent(context, WebViewActivity::class.java).putExtra(URL_EXTRA, url).putExtra(TITLE_EXTRA, title)
    }
}
