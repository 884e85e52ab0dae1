/*
 * Registers the view factory for the interactive web view with the engine's view registry.
 * onAttachedToEngine must run before onAttachedToActivity, since registration reads the stored
 * engine binding, and the factory is handed both bindings so every view it makes can reach the
 * engine and the activity.
 */
package com.quavilio.interactive_sdk

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding

/** Registers the interactive web view; its factory needs the activity binding. */
class InteractiveSdkPlugin : FlutterPlugin, ActivityAware {
  companion object {
    const val WEB_VIEW_TYPE_ID = "interactiveWebView"
  }
  /**
   * Set only in onAttachedToEngine, so reading it earlier throws
   * UninitializedPropertyAccessException.
   */
  lateinit var fpBinding: FlutterPlugin.FlutterPluginBinding

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    fpBinding = flutterPluginBinding
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
  }

  override fun onAttachedToActivity(apBinding: ActivityPluginBinding) {
    fpBinding.platformViewRegistry.registerViewFactory(
      WEB_VIEW_TYPE_ID,
      NativeViewFactory(WEB_VIEW_TYPE_ID, fpBinding, apBinding)
    )
  }

  override fun onDetachedFromActivity() {
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
  }

  override fun onDetachedFromActivityForConfigChanges() {
  }
}
