/*
 * Builds the native views that Flutter embeds, passing each one the factory's type id, the engine
 * and activity bindings, the view id and its creation arguments. A Flutter side decodes those
 * arguments with the standard message codec before they get here.
 */
package com.qr.shortDrama.qr_short_sdk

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
    /**
     * A null args passes through as null, but any non-null value that is not a Map throws
     * ClassCastException here.
     */
    override fun create(context: Context, viewId: Int, args: Any?): PlatformView =
        ShortView(
            context,
            typeId,
            fpBinding,
            apBinding,
            viewId,
            args as Map<*, *>?
        )
}
