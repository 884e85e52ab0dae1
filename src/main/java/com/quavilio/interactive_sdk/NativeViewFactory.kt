/*
 * Builds the native web views that Flutter embeds, handing each one the factory's type id, the
 * engine and activity bindings, the view id and its creation arguments. A non-map, non-null args
 * throws ClassCastException when the cast is made.
 */
package com.quavilio.interactive_sdk

import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class NativeViewFactory(val typeId: String, val fpBinding: FlutterPlugin.FlutterPluginBinding, val apBinding: ActivityPluginBinding) :
    PlatformViewFactory(
        StandardMessageCodec.INSTANCE
    ) {
    override fun create(context: Context, viewId: Int, args: Any?): PlatformView =
        InteractiveWebView(
            context,
            typeId,
            fpBinding,
            apBinding,
            viewId,
            args as Map<*, *>?
        )
}
