/*
 * Shows a web page full-screen in a WebView under a collapsible toolbar. The page is chosen by a
 * string resource id passed in the launching intent, and a default resource is used when the extra
 * is absent. When a page finishes loading, its title replaces the toolbar title and the loading
 * bar is hidden.
 */
package com.ixrevo.smokebeat.ui

import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v4.widget.ContentLoadingProgressBar
import android.support.v7.widget.Toolbar
import android.webkit.WebView
import android.webkit.WebViewClient

import com.ixrevo.smokebeat.R

class WebViewerActivity : BaseActivity() {

    companion object {
        /**
         * Holds the id of a string resource whose text is the URL, not the URL itself, which is
         * why it is read with getIntExtra.
         */
        const val URL_RESOURCE = "url_resource"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.web_page_viewer_activity)
        setUpToolbar(findViewById(com.solrofen.smokebeat.R.id.toolbar), true)
        this.intent?.let {
            val urlResource = it.getIntExtra(URL_RESOURCE, R.string.ixrevo_url)
            findViewById<WebView>(com.solrofen.smokebeat.R.id.content_web_view).loadUrl(getString(urlResource))
        }
        findViewById<WebView>(com.solrofen.smokebeat.R.id.content_web_view).run {
            webViewClient = object : WebViewClient() {
                // WebView calls this for every finished page, so the toolbar title follows links
                // the user opens inside the view.
                override fun onPageFinished(view: WebView?, url: String?) {
                    view?.let {
                        this@WebViewerActivity.findViewById<Toolbar>(com.solrofen.smokebeat.R.id.toolbar).run {
                            title = it.title
                        }
                        this@WebViewerActivity.findViewById<ContentLoadingProgressBar>(com.solrofen.smokebeat.R.id.page_loading).hide()
                    }
                }
            }
        }
        (findViewById<Toolbar>(com.solrofen.smokebeat.R.id.toolbar).layoutParams as AppBarLayout.LayoutParams).scrollFlags =
            AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS or AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
    }
}
