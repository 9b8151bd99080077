/*
 * Opens a URL in a full-screen WebView with JavaScript on.
 */
package rex.ibaselibrary.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

/**
 * A web page inside the app.
 */
class WebActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        webView.settings.javaScriptEnabled = true
        // With a client set, links followed in the page load in this WebView rather than in
        // another app.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(intent.getStringExtra(URL) ?: "")
    }

    companion object {
        const val URL = "url"

        fun start(context: Context, url: String) {
            val intent = Intent(context, WebActivity::class.java).putExtra(URL, url)
            // Outside an Activity, the start needs a new task.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
