// Stand-in for the Flutter engine (a host program that can't be had here): platform views.
package io.flutter.plugin.platform

import android.content.Context
import android.view.View
import io.flutter.plugin.common.StandardMessageCodec

interface PlatformView {
    fun getView(): View
    fun dispose()
}

abstract class PlatformViewFactory(val createArgsCodec: StandardMessageCodec) {
    abstract fun create(context: Context, viewId: Int, args: Any?): PlatformView
}

class PlatformViewRegistry {
    private val factories = HashMap<String, PlatformViewFactory>()

    fun registerViewFactory(viewType: String, factory: PlatformViewFactory): Boolean =
        factories.putIfAbsent(viewType, factory) == null

    /** What the engine does when Dart shows a view of a registered type. */
    fun createView(viewType: String, context: Context, viewId: Int, creationParams: Any?): PlatformView =
        factories.getValue(viewType).create(context, viewId, creationParams)
}
