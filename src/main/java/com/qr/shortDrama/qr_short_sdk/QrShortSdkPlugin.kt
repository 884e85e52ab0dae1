/*
 * Connects a Flutter method channel to the PSSDK short-play SDK. The engine attach stores the
 * application context and binding and installs the channel handler. Each channel call is
 * dispatched by name to a helper that calls PSSDK and answers through a callback, often after the
 * SDK calls back. The activity attach registers two platform view factories using the stored
 * engine binding, so it has to come after the engine attach. Yes-or-no answers go back to Dart as
 * the integers 1 and 0, not as booleans.
 */
package com.qr.shortDrama.qr_short_sdk

import android.content.Context
import android.os.Build
import android.util.Log
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.bytedance.sdk.shortplay.api.PSSDK
import com.bytedance.sdk.shortplay.api.ShortPlay
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/** QrShortSdkPlugin */
class QrShortSdkPlugin: FlutterPlugin, MethodCallHandler, ActivityAware {
  private val TAG = "QrShortSdkPlugin"
  companion object {
    /**
     * The Dart side must open its MethodChannel with this same name, or calls never reach this
     * handler.
     */
    const val CHANNEL_ID = "qr_short_sdk"
    /**
     * The view type ids are passed into each factory as well, so a created view knows which kind
     * it is.
     */
    const val PLAY_SINGLE_VIEW_TYPE_ID = "playSingleWidget"
    const val PLAY_LIST_VIEW_TYPE_ID = "playListWidget"
  }
  private var appContext: Context? = null
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private lateinit var channel : MethodChannel
  /**
   * This is lateinit, so reading it before onAttachedToEngine throws
   * UninitializedPropertyAccessException.
   */
  lateinit var fpBinding: FlutterPlugin.FlutterPluginBinding

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    appContext = flutterPluginBinding.applicationContext
    fpBinding = flutterPluginBinding
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, CHANNEL_ID)
    channel.setMethodCallHandler(this)
    // This turns on LogUtils output, which the failure path of requestShortDetail relies on.
    LogUtils.getConfig().setLogSwitch(true)
  }

  /**
   * Every branch replies exactly once, though some reply later from an SDK callback. The catch
   * only covers exceptions thrown while dispatching; an exception thrown inside a later callback
   * escapes it.
   */
  override fun onMethodCall(call: MethodCall, result: Result) {
    try {
      when (call.method) {
        "getPlatformVersion" -> {
          result.success("Android ${Build.VERSION.RELEASE}")
        }
        "initialize" -> {
          initPSSDK(call) { result.success(if (it) 1 else 0) }
        }
        "setContentLanguage" -> {
          setContentLanguage(call) { result.success(1) }
        }
        "areaDetection" -> {
          checkPlayStatus { if (it) result.success(1) else result.success(0) }
        }
        "requestShortDetail" -> {
          // The reply is a one-entry map whose "short" value is a JSON string, or null when the
          // lookup failed or found nothing.
          requestShortDetail(call) { result.success(mapOf("short" to it)) }
        }
        else -> {
          result.notImplemented()
        }
      }
    } catch (e: Exception) {
      e.printStackTrace()
      // Synchronous failures reach Dart as a PlatformException with code "error" and the exception
      // message.
      result.error("error", e.message, null)
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // Clearing the handler stops the channel from dispatching to this plugin instance.
    channel.setMethodCallHandler(null)
  }

  /**
   * Both factories keep this activity binding, and the views they create later receive it.
   */
  override fun onAttachedToActivity(apBinding: ActivityPluginBinding) {
    fpBinding.platformViewRegistry.registerViewFactory(
      PLAY_SINGLE_VIEW_TYPE_ID,
      NativeViewFactory(PLAY_SINGLE_VIEW_TYPE_ID, fpBinding, apBinding)
    )
    fpBinding.platformViewRegistry.registerViewFactory(
      PLAY_LIST_VIEW_TYPE_ID,
      NativeViewFactory(PLAY_LIST_VIEW_TYPE_ID, fpBinding, apBinding)
    )

  }

  override fun onDetachedFromActivity() {
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
  }

  override fun onDetachedFromActivityForConfigChanges() {
  }

  private fun initPSSDK(call: MethodCall, onDone: (Boolean) -> Unit) {
    // Missing arguments become empty strings rather than failing here, so checking them is left to
    // PSSDK.
    val appId = call.argument<String>("appid") ?: ""
    val vodAppId = call.argument<String>("vodAppId") ?: ""
    val securityKey = call.argument<String>("securityKey") ?: ""
    val licenseAssertPath = call.argument<String>("licenseAssertPath") ?: ""
    val userId = call.argument<String>("appUserId") ?: ""
    val language = call.argument<String>("language") ?: ""
    val config = PSSDK.Config.Builder()
      .appId(appId)
      .vodAppId(vodAppId)
      .securityKey(securityKey)
      .licenseAssertPath(licenseAssertPath)
      .userId(userId)
      .debug(true)
      .build()
    // The content language is applied only once init reports back, whether or not it succeeded.
    PSSDK.init(appContext, config) { success, errorInfo ->
      PSSDK.setContentLanguage(language)
      onDone.invoke(success)
      Log.d(TAG, "initPSSDK called with: success = [$success], errorInfo = [$errorInfo]")
    }
    // This runs right after init is started, without waiting for its callback.
    PSSDK.setEligibleAudience(true)
  }

  private fun checkPlayStatus(onSupportState: (Boolean) -> Unit = { }) {
    PSSDK.checkPlayStatus {
      Log.d(TAG, "checkPlayStatus() called with: result = [$it]")
      // Any availability result other than SUPPORT is reported as false.
      onSupportState.invoke(it == PSSDK.ServiceAvailableResult.SUPPORT)
    }
  }

  private fun setContentLanguage(call: MethodCall, onDone: (Boolean) -> Unit = { }) {
    val language = call.argument<String>("language")
    PSSDK.setContentLanguage(language ?: "")
    onDone.invoke(true)
  }

  private fun requestShortDetail(call: MethodCall, onCallback: (String?) -> Unit = { }) {
    // A missing id becomes 0, and it is widened to Long for the one-element list of ids.
    val shortId = call.argument<Int>("shortId") ?: 0
    PSSDK.requestFeedListByCategoryIds(
      null,
      listOf(shortId.toLong()),
      1,
      1,
      object : PSSDK.FeedListResultListener {
        override fun onFail(errorInfo: PSSDK.ErrorInfo?) {
          LogUtils.d("onFail: $errorInfo")
          onCallback.invoke(null)
        }

        override fun onSuccess(result: PSSDK.FeedListLoadResult<ShortPlay>?) {
          // Only the first item is used; a null result or an empty list yields a null reply.
          val play = result?.dataList?.firstOrNull()
          // Strings go through GsonUtils.toJson, so quotes are escaped and null becomes the null
          // literal: a title He said "hi" becomes "He said \"hi\"". The id and total are inserted
          // as raw numbers, and category is always an empty object.
          val json = if (play == null) null else """
                            {
                                "title": ${GsonUtils.toJson(play.title)},
                                "shortplay_id": ${play.id},
                                "cover_image": ${GsonUtils.toJson(play.coverImage)},
                                "total": ${play.total},
                                "category":{},
                                "language": ${GsonUtils.toJson(play.language)}
                            }
                        """.trimIndent()
          onCallback.invoke(json)
        }
      })
  }
}
