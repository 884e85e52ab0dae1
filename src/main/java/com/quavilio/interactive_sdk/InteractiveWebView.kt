/*
 * Hands the engine one WebView per view and destroys it on dispose. The bindings, type id and view
 * id are kept as fields, but only context and args are read here.
 */
package com.quavilio.interactive_sdk

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.webkit.WebView
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.platform.PlatformView

/** Platform view showing a WebView, with JavaScript enabled, that loads the creation param "url". */
@SuppressLint("SetJavaScriptEnabled")
class InteractiveWebView(
    val context: Context,
    val typeId: String,
    val fpBinding: FlutterPlugin.FlutterPluginBinding,
    val apBinding: ActivityPluginBinding,
    val viewId: Int,
    val args: Map<*, *>?,
) : PlatformView {
    /**
     * Built in the initializer, so loading starts before getView is first called. A missing args
     * map or a non-String "url" leaves the page blank.
     */
    private val webView = WebView(context).apply {
        settings.javaScriptEnabled = true
        (args?.get("url") as? String)?.let { loadUrl(it) }
    }

    override fun getView(): View = webView

    override fun dispose() = webView.destroy()
}
