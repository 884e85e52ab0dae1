package com.qr.shortDrama.qr_short_sdk

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.quavilio.interactive_sdk.InteractiveSdkPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewRegistry
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Does the Flutter engine's part: both plugins attached to the engine and to a FragmentActivity. */
class Host {
    companion object {
        const val NOT_IMPLEMENTED = "notImplemented"
        const val NO_REPLY = "no reply"
    }

    val activity: FragmentActivity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    val messenger = BinaryMessenger()
    val registry = PlatformViewRegistry()

    /** What reached the Dart side: channel, method and arguments of each event. */
    val events = mutableListOf<Triple<String, String, Any?>>()

    init {
        messenger.toDart = { channel, method, arguments -> events += Triple(channel, method, arguments) }
        val binding = FlutterPlugin.FlutterPluginBinding(activity.applicationContext, messenger, registry)
        for (plugin in listOf(QrShortSdkPlugin(), InteractiveSdkPlugin())) {
            plugin.onAttachedToEngine(binding)
            plugin.onAttachedToActivity(ActivityPluginBinding(activity))
        }
    }

    /** Sends a Dart call and returns its reply. */
    fun call(channel: String, method: String, arguments: Any? = null): Any? {
        var reply: Any? = NO_REPLY
        messenger.send(channel, method, arguments, object : MethodChannel.Result {
            override fun success(result: Any?) { reply = result }
            override fun notImplemented() { reply = NOT_IMPLEMENTED }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { reply = errorCode }
        })
        idle()
        return reply
    }

    /** Shows a view as the engine does when Dart builds one. */
    fun show(viewType: String, viewId: Int, creationParams: Map<String, Any?>): PlatformView =
        registry.createView(viewType, activity, viewId, creationParams).also {
            activity.setContentView(it.getView())
            idle()
        }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
