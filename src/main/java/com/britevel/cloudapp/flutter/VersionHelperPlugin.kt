/*
 * Answers Dart queries on one method channel about the installed package, the device, the
 * distribution channel and an advertising identifier, and starts several native SDKs on request.
 * Each query builds its answer fresh from getPackageInfo or the build constants, and a failed
 * lookup is answered with null or a partial map rather than an error. initializeSDKs must be
 * called before getOAID can return anything, because the identifier supplier is only stored by the
 * callback registered there.
 */
package com.britevel.cloudapp.flutter

import android.app.Application
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.util.Log

import cn.jiguang.verifysdk.api.JVerificationInterface

import com.bun.miitmdid.core.MdidSdkHelper
import com.bun.miitmdid.interfaces.IdSupplier
import com.britevel.cloudapp.vegame.CloudGameClient
import com.tencent.vasdolly.reader.ChannelReader

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.io.File

class VersionHelperPlugin: FlutterPlugin, MethodChannel.MethodCallHandler {
  private lateinit var channel : MethodChannel
  private lateinit var context: Context
  /**
   * Filled in by the MdidSdkHelper callback registered in initializeSDKs; null until then.
   */
  private var idSupplier: IdSupplier? = null

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    context = flutterPluginBinding.applicationContext
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "com.britevel.cloudapp/version_helper")
    channel.setMethodCallHandler(this)
  }

  companion object {
    /**
     * Must be assigned before initializeSDKs runs, otherwise reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var application: Application
  }

  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    when (call.method) {
      "getVersionInfo" -> {
        result.success(getVersionInfo())
      }
      "getAppVersion" -> {
        result.success(getAppVersion())
      }
      "getBuildNumber" -> {
        result.success(getBuildNumber())
      }
      "getChannel" -> {
        result.success(getChannel())
      }
      "getOAID" -> {
        result.success(getOAID())
      }
      "initializeSDKs" -> {
        // 初始化 SDKs
        CloudGameClient.getInstance().init(application, true)
        JVerificationInterface.setDebugMode(true)
        JVerificationInterface.init(context)

        // getOAID sees the supplier only once this callback has run, which need not happen before
        // the reply below.
        val code = MdidSdkHelper.InitSdk(context, true) { idSupplier ->
          this@VersionHelperPlugin.idSupplier = idSupplier
        }
        Log.i("VersionHelperPlugin", "SDKs initialized successfully, MIIT MDID code: $code")
        // The MDID init code is only logged; Dart gets null regardless of its value.
        result.success(null)
      }
      else -> {
        result.notImplemented()
      }
    }
  }

  private fun getAppVersion(): String? {
    return try {
      val packageInfo = getPackageInfo()
      packageInfo?.versionName
    } catch (e: Exception) {
      e.printStackTrace()
      null
    }
  }

  private fun getBuildNumber(): String? {
    return try {
      val packageInfo = getPackageInfo()
      // longVersionCode exists from API 28; older releases fall back to the int versionCode.
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
        packageInfo?.longVersionCode?.toString()
      } else {
        packageInfo?.versionCode?.toString()
      }
    } catch (e: Exception) {
      e.printStackTrace()
      null
    }
  }

  private fun getChannel(): String? {
    try {
      val packageInfo = getPackageInfo()
      // Any null in the package info or source path throws at a !!, is caught below, and yields
      // null.
      val channel = ChannelReader.getChannelByV2(File(packageInfo!!.applicationInfo?.sourceDir!!))
      Log.i("ChannelReaderUtil", "getChannelByV2 , channel = " + channel);
      return channel
    } catch (e: Exception) {
      e.printStackTrace()
      return null
    }
  }

  private fun getOAID(): String? {
    return try {
      // Returns null without touching the supplier until the initializeSDKs callback has stored
      // one.
      val _idSupplier = idSupplier ?: return null
      val oaid = _idSupplier.getOAID()
      Log.i("VersionHelperPlugin", "OAID: $oaid")
      oaid
    } catch (e: Exception) {
      e.printStackTrace()
      null
    }
  }

  private fun getVersionInfo(): Map<String, String> {
    val versionInfo = mutableMapOf<String, String>()
    
    // On an exception the keys gathered so far are still returned; if package info is null, only
    // the version, build and package keys are missing.
    try {
      val packageInfo = getPackageInfo()
      packageInfo?.let {
        versionInfo["version"] = it.versionName ?: "Unknown"
        versionInfo["buildNumber"] = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
          it.longVersionCode.toString()
        } else {
          @Suppress("DEPRECATION")
          it.versionCode.toString()
        }
        versionInfo["packageName"] = it.packageName ?: "Unknown"
      }
      
      val applicationInfo = context.applicationInfo
      // A nonzero labelRes resolves through resources; otherwise loadLabel supplies the label,
      // which may be a literal string.
      val appName = if (applicationInfo.labelRes != 0) {
        context.getString(applicationInfo.labelRes)
      } else {
        applicationInfo.loadLabel(context.packageManager).toString()
      }
      versionInfo["appName"] = appName
      versionInfo["platform"] = "Android"
      versionInfo["osVersion"] = android.os.Build.VERSION.RELEASE
      versionInfo["sdkVersion"] = android.os.Build.VERSION.SDK_INT.toString()
      versionInfo["deviceModel"] = android.os.Build.MODEL
      versionInfo["deviceBrand"] = android.os.Build.BRAND
      versionInfo["deviceManufacturer"] = android.os.Build.MANUFACTURER
      
    } catch (e: Exception) {
      e.printStackTrace()
    }
    
    return versionInfo
  }

  private fun getPackageInfo(): PackageInfo? {
    return try {
      // API 33 and up need the PackageInfoFlags overload; flags of 0 request only base info, and
      // only NameNotFoundException is mapped to null.
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
        context.packageManager.getPackageInfo(
          context.packageName,
          PackageManager.PackageInfoFlags.of(0)
        )
      } else {
        @Suppress("DEPRECATION")
        context.packageManager.getPackageInfo(context.packageName, 0)
      }
    } catch (e: PackageManager.NameNotFoundException) {
      e.printStackTrace()
      null
    }
  }

  /**
   * Clearing the handler stops calls from reaching this instance after detach.
   */
  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
  }
}
