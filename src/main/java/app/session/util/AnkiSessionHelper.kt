/*
 * Collects static helpers around a study-session gate. One group acts on shared state:
 * startAnkiSession sets fields on the running IxranexAccessibilityService and launches the
 * com.ichi2.anki package. grantSessionLease, getRemainingLeaseSeconds and revokeSessionLease
 * write, read and clear the service's three per-package lease maps, and refreshService asks the
 * service to reload. buildUsageStats reads card history, deck cache and gating settings from the
 * "IxranexPrefs" SharedPreferences and folds them into one UsageStats snapshot. The rest are
 * stateless utilities for Flutter setup, Bundles, lenient string formatting, deep equality, log
 * tags, coroutine continuations and display metrics.
 */
package app.session.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Point
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import android.util.Log
import android.util.Size
import android.util.SizeF
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.velvoro.ixranex.IxranexAccessibilityService
import com.velvoro.ixranex.OverlayActivity
import com.google.android.gms.internal.play_billing.D1_2
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugins.GeneratedPluginRegistrant
import java.io.IOException
import java.io.Serializable
import java.util.Arrays
import java.util.Calendar
import java.util.Collections
import java.util.Locale
import java.util.logging.Level
import java.util.logging.Logger
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext
import org.json.JSONArray
import org.json.JSONObject
import widgetdata.UsageStats
import app.ixranex.internal.OverlayTask

/**
 * Subclasses supply the three byte and string methods; every helper lives in the companion object
 * and needs no instance.
 */
abstract class AnkiSessionHelper {
  @Throws(IOException::class)
  abstract fun writeBuffer(buffer: ByteArray, offset: Int, length: Int)

  @Throws(androidx.datastore.preferences.protobuf.A_2::class)
  abstract fun decodeBytes(bytes: ByteArray, index: Int, size: Int): String

  abstract fun encodeInto(text: String, out: ByteArray, offset: Int, length: Int): Int

  companion object {
    /**
     * JvmField exposes this as a plain static field for Java callers; it starts null, so it has
     * three states rather than two.
     */
    @JvmField
    var sizingFlag: Boolean? =
        null

    @JvmStatic
    fun registerGeneratedPlugins(flutterEngine: FlutterEngine) {
      // Any exception here, whether from the lookup or thrown inside registration and wrapped by
      // reflection, is logged and swallowed, so engine setup carries on without plugins.
      try {
        val generatedPluginRegistrant =
            GeneratedPluginRegistrant::class.java
        // getDeclaredMethod throws if no registerWith(FlutterEngine) exists. Invoking with a null
        // receiver works only for a static method; any other outcome lands in the catch.
        val registrationMethod = generatedPluginRegistrant.getDeclaredMethod("registerWith", FlutterEngine::class.java)
        registrationMethod.invoke(null, flutterEngine)
      } catch (e: Exception) {
        Log.e(
            "GeneratedPluginsRegister",
            "Tried to automatically register plugins with FlutterEngine ($flutterEngine) but could not find or invoke the GeneratedPluginRegistrant.",
        )
        // A second log call carries the exception, so the stack trace shows up in logcat next to
        // the readable message above.
        Log.e(
            "GeneratedPluginsRegister",
            "Received exception while registering",
            e,
        )
      }
    }

    /** Rounds to the nearest int, clamping values outside the int range. */
    @JvmStatic
    fun roundToInt(value: Double): Int {
      // NaN must be rejected first: every comparison with NaN is false, so it would pass both
      // range checks below and reach Math.round.
      if (value.isNaN()) {
        throw IllegalArgumentException("Cannot round NaN value.")
      }
      // Math.round on a Double returns a Long, and toInt on a Long above the int range would wrap.
      // For example, 3e9 would come out negative, so out-of-range values are clamped here instead.
      if (value > Int.MAX_VALUE) {
        return Int.MAX_VALUE
      }
      if (value < Int.MIN_VALUE) {
        return Int.MIN_VALUE
      }
      // Math.round rounds halves toward positive infinity: 2.5 becomes 3 and -2.5 becomes -2.
      return Math.round(value).toInt()
    }

    @JvmStatic
    fun setSystemBarsHidden(window: Window, hide: Boolean) {
      // Android 15 and later, and Android 11 to 14, each go through a separate helper. Only below
      // Android 11 are the deprecated systemUiVisibility flags edited directly.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
        B.F_2.e(
            window,
            hide,
        )
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        B.F_2.d(
            window,
            hide,
        )
      } else {
        val decorView =
            window.decorView
        val currentVis =
            decorView.systemUiVisibility
        // Legacy layout flags: stable, hide-navigation and fullscreen layout.
        val layoutFlags =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        // Hiding clears the three layout flags and showing sets them. Every other bit already in
        // currentVis is kept untouched.
        val newVis =
            if (hide) {
              (currentVis and layoutFlags.inv())
            } else {
              (currentVis or layoutFlags)
            }
        decorView.systemUiVisibility = newVis
      }
    }

    /**
     * Starts a review session of pendingCount cards for the gated package pkg. It tries a
     * deck-specific launch first, then the app's launcher intent, then falls back to the overlay.
     * Without a running service, it only opens the app.
     */
    @JvmStatic
    fun startAnkiSession(pendingCount: Int, context: Context, pkg: String) {
      val service: IxranexAccessibilityService? =
          IxranexAccessibilityService.instance
      // Session fields are written before any launch attempt. They are undone at the end only when
      // no launch intent exists at all.
      if (service != null) {
        val handler = service.mainHandler
        service.sessionActive = true
        service.targetPackage = pkg
        service.sessionStartTime = System.currentTimeMillis()
        service.sessionFinished = false
        service.cardsReviewed = 0
        service.cardTarget = pendingCount
        Log.d(
            "IxranexAccessibilityService",
            "Starting Anki session for target='" + pkg + "'. Target: " + pendingCount + " cards",
        )
        // A stored deck id of zero or more enables the deck-specific launch. The default of -1, or
        // any negative value, skips straight to the generic launch.
        val deckId = service.getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE)
            .getLong("anki_deck_id", -1L)
        if (deckId >= 0L) {
          try {
            // The deck id is appended to the content path, so deck 42 yields a URI ending in
            // /decks/42.
            val uri = Uri
                .parse(
                    "content://com.ichi2.anki.flashcards/decks/$deckId",
                )
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // setPackage limits resolution to that one package, so no other app can answer the
            // VIEW intent.
            intent.setPackage("com.ichi2.anki")
            // NEW_TASK is needed because a service is not an activity context and cannot start an
            // activity in its own task.
            intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP,
            )
            // The query checks that some activity can handle the deck intent before starting it.
            // When none can, control falls through to the generic launch instead of failing.
            if (
            service.packageManager
                .queryIntentActivities(intent, 0)
                .isNotEmpty()
            ) {
              service.startActivity(intent)
              // The OverlayTask is posted on the service's main handler only after the activity
              // start, and return then skips the generic launch.
              handler.post(
                  OverlayTask(service, 3),
              )
              return
            }
          } catch (e: Exception) {
            // Any failure in the deck path is only logged as a warning, and the generic launch
            // below still runs.
            Log.w(
                "IxranexAccessibilityService",
                "Failed to launch specific deck intent: $e",
            )
          }
        }
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity; that case takes the else branch.
        val intent =
            service.packageManager
                .getLaunchIntentForPackage("com.ichi2.anki")
        if (intent != null) {
          intent.addFlags(
              Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP,
          )
          service.startActivity(intent)
          handler.post(
              OverlayTask(service, 3),
          )
        } else {
          // With nothing to launch, the session flags set above are rolled back so the service
          // does not treat a session as running.
          service.sessionActive = false
          service.targetPackage = ""
          if (pkg.isNotEmpty()) {
            // The overlay is opened only for a non-empty target package. CLEAR_TASK with NEW_TASK
            // starts it in a fresh task, passing the package as "target_package".
            val gatedIntent =
                Intent(service, OverlayActivity::class.java)
            gatedIntent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK,
            )
            gatedIntent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TASK,
            )
            gatedIntent.putExtra(
                "target_package", pkg
            )
            service.startActivity(gatedIntent)
          }
        }
      } else {
        // Without a service instance, no session state is recorded and no overlay is posted. If
        // the app is missing, nothing happens at all.
        val intent =
            context.packageManager
                .getLaunchIntentForPackage("com.ichi2.anki")
        if (intent != null) {
          intent.addFlags(
              Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP,
          )
          context.startActivity(intent)
        }
      }
    }

    /** Invokes [block] with a continuation wrapper around [completion], without interception. */
    @JvmStatic
    fun startCoroutineUnintercepted(
      block: Function2<Any?, Continuation<Any?>, Any?>,
      receiver: Any?,
      completion: Continuation<Any?>,
    ): Any? {
      // The wrapper is chosen by whether the completion's context is the empty context, with a
      // different y1 helper for each case.
      val context =
          completion.context
      val wrapped: Continuation<Any?>
      if (context === EmptyCoroutineContext) {
        wrapped =
            y1.b_2(
                completion,
            )
        if (completion.context !== EmptyCoroutineContext) {
          throw IllegalArgumentException("Coroutines with restricted suspension must have EmptyCoroutineContext")
        }
      } else {
        wrapped =
            y1.c_2(
                completion,
                context,
            )
      }
      // block is called synchronously on the current thread with the wrapped continuation. Its
      // return value is handed back unchanged.
      return block
          .invoke(
              receiver,
              wrapped,
          )
    }

    /**
     * Replaces each "%s" in order with the matching argument. Any extra arguments go into a
     * bracketed tail, and surplus placeholders are left as literal text.
     */
    @JvmStatic
    fun formatTemplate(
      template: String,
      vararg args: Any?,
    ):
        String {
      // Capacity is a guess of 16 characters per argument on top of the template, to limit buffer
      // regrowth.
      val builder =
          StringBuilder(
              template.length +
                  (args.size * 16),
          )
      var templateStart = 0
      var i = 0
      // Example trace: template "x=%s" with args 1, 2, 3. The first %s is at index 2, so "x=" and
      // "1" are appended and templateStart becomes 4. The next search returns -1, so the loop
      // stops with i = 1.
      while (i < args.size) {
        val placeholderStart =
            template.indexOf(
                "%s",
                templateStart,
            )
        // With fewer args than placeholders, the loop stops and the remaining "%s" sequences are
        // copied through unchanged by the append below.
        if (placeholderStart == -1) {
          break
        }
        builder.append(
            template,
            templateStart,
            placeholderStart,
        )
        builder.append(
            lenientToString(
                args[i],
            ),
        )
        // Adding 2 skips the two characters of "%s", so the next search starts after it.
        templateStart = placeholderStart + 2
        i++
      }
      builder.append(
          template,
          templateStart,
          template.length,
      )
      // Arguments that found no placeholder are not dropped. For the trace above, the result is
      // "x=1 [2, 3]".
      if (i < args.size) {
        builder.append(
            " [",
        )
        builder.append(
            lenientToString(
                args[i],
            ),
        )
        i++
        while (i < args.size) {
          builder.append(
              ", ",
          )
          builder.append(
              lenientToString(
                  args[i],
              ),
          )
          i++
        }
        builder.append(
            ']',
        )
      }
      return builder.toString()
    }

    @JvmStatic
    fun dispatchCommand(
      response: Int,
      result: BillingResult,
      logger: app.session.util.M_2,
      code: Int,
    ) {
      val loggingInit = app.session.util.L_2.a
      // The event is built from response and result, then passed with code to logger. The logger
      // must be an E0.b_2, or the cast throws ClassCastException.
      val event =
          app.session.util.L_2.b(
              response,
              29,
              result,
              null,
              D1_2.BROADCAST_ACTION_UNSPECIFIED,
          )
      (logger as E0.b_2).E(
          event,
          code,
      )
    }

    @JvmStatic
    fun lenientToString(value: Any?): String {
      // A null argument becomes the four letters "null" rather than throwing.
      if (value == null) {
        return "null"
      }
      // Only Exception is caught, so an Error thrown from toString still propagates.
      return try {
        value.toString()
      } catch (e: Exception) {
        // The fallback name is built from the class name and identity hash in hex, such as
        // "com.x.Foo@1a2b". It never calls the failing toString override again.
        val objectToString =
            value.javaClass.name +
                "@" +
                Integer.toHexString(
                    System.identityHashCode(
                        value,
                    ),
                )
        // The failure is logged at WARNING with the exception. The returned text, for example
        // "<com.x.Foo@1a2b threw java.lang.IllegalStateException>", marks the spot in the
        // formatted output.
        Logger.getLogger("com.google.common.base.Strings")
            .logp(
                Level.WARNING,
                "com.google.common.base.Strings",
                "lenientToString",
                "Exception during lenientFormat for $objectToString",
                e,
            )
        ("<" + objectToString + " threw " + e.javaClass.name + ">")
      }
    }

    /** Runs the collected clean-up steps, rethrowing the first failure with later ones suppressed. */
    @JvmStatic
    suspend fun runAllSuspending(
      effects: List<*>,
      runner: H.k_2,
    ) {
      val jobs = ArrayList<suspend () -> Unit>()
      // jobs starts empty and is handed, together with effects, to the object passed to runner.a.
      // The loop below runs whatever jobs holds afterwards, in list order.
      runner.a(H.g_2(effects, jobs, null))
      var thrown: Throwable? =
          null
      // Every job runs even after an earlier one fails, so one failure never skips later clean-up
      // steps.
      for (job in jobs) {
        try {
          job()
        } catch (t: Throwable) {
          // The first failure becomes the primary exception, and each later one is attached to it
          // as suppressed.
          val first = thrown
          if (first ===
              null) thrown = t
          else addSuppressedException(first, t)
        }
      }
      val failure = thrown
      // Only after all jobs have run is the primary failure rethrown. If none failed, the method
      // returns normally.
      if (failure !=
          null) throw failure
    }

    @JvmStatic
    fun addSuppressedException(exception: Throwable, suppressed: Throwable) {
      // Adding an exception as suppressed to itself is skipped, because Throwable.addSuppressed
      // rejects self-suppression with IllegalArgumentException.
      if (exception !== suppressed) {
        val sdkInt =
            C1.a_2.a
        // When the value read from C1.a_2.a is non-null and below 19, the call goes through
        // B1.a_2.a. If that is null, nothing is recorded.
        if (sdkInt != null &&
            sdkInt <
                19
        ) {
          val addSuppressed =
              B1.a_2.a
          if (addSuppressed != null) {
            addSuppressed.invoke(exception, suppressed)
            return
          }
        } else {
          // When the value is null or at least 19, the JVM method is called directly through the
          // java.lang.Throwable cast.
          @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
          (exception as java.lang.Throwable).addSuppressed(
              suppressed,
          )
        }
      }
    }

    @JvmStatic
    fun toBundle(
      vararg pairs: Pair<String, Any?>,
    ): Bundle {
      // The Bundle is presized to the number of pairs. A repeated key keeps the value of its last
      // pair.
      val bundle =
          Bundle(
              pairs.size,
          )
      for (pair in pairs) {
        val key = pair.first
        val value = pair.second
        // Branch order matters. A String is both a CharSequence and Serializable and is stored
        // with putCharSequence, and arrays are Serializable but are handled by the Array branch
        // first.
        when (value) {
          // A null value is stored as a null String under the key, so the key still exists in the
          // Bundle.
          null ->
              bundle.putString(
                  key,
                  null,
              )

          is Boolean ->
              bundle.putBoolean(
                  key,
                  value,
              )

          is Byte ->
              bundle.putByte(
                  key,
                  value,
              )

          is Char ->
              bundle.putChar(
                  key,
                  value,
              )

          is Double ->
              bundle.putDouble(
                  key,
                  value,
              )

          is Float ->
              bundle.putFloat(
                  key,
                  value,
              )

          is Int ->
              bundle.putInt(
                  key,
                  value,
              )

          is Long ->
              bundle.putLong(
                  key,
                  value,
              )

          is Short ->
              bundle.putShort(
                  key,
                  value,
              )

          is Bundle ->
              bundle.putBundle(
                  key,
                  value,
              )

          is CharSequence ->
              bundle.putCharSequence(
                  key,
                  value,
              )

          is Parcelable ->
              bundle.putParcelable(
                  key,
                  value,
              )

          is BooleanArray ->
              bundle.putBooleanArray(
                  key,
                  value,
              )

          is ByteArray ->
              bundle.putByteArray(
                  key,
                  value,
              )

          is CharArray ->
              bundle.putCharArray(
                  key,
                  value,
              )

          is DoubleArray ->
              bundle.putDoubleArray(
                  key,
                  value,
              )

          is FloatArray ->
              bundle.putFloatArray(
                  key,
                  value,
              )

          is IntArray ->
              bundle.putIntArray(
                  key,
                  value,
              )

          is LongArray ->
              bundle.putLongArray(
                  key,
                  value,
              )

          is ShortArray ->
              bundle.putShortArray(
                  key,
                  value,
              )

          is Array<*> -> {
            // componentType is never null here because value is known to be an array.
            val componentType =
                value
                    .javaClass
                    .componentType!!
            // Parcelable is checked before String, and String before CharSequence, so an
            // Array<String> goes to putStringArray rather than putCharSequenceArray.
            if (Parcelable::class
                    .java
                    .isAssignableFrom(
                        componentType,
                    )
            ) {
              @Suppress("UNCHECKED_CAST")
              bundle.putParcelableArray(
                  key,
                  value as Array<Parcelable>,
              )
            } else if (String::class
                    .java
                    .isAssignableFrom(
                        componentType,
                    )
            ) {
              @Suppress("UNCHECKED_CAST")
              bundle.putStringArray(
                  key,
                  value as Array<String>,
              )
            } else if (
            CharSequence::class
                .java
                .isAssignableFrom(
                    componentType,
                )
            ) {
              @Suppress("UNCHECKED_CAST")
              bundle.putCharSequenceArray(
                  key,
                  value as Array<CharSequence>,
              )
            } else if (Serializable::class
                    .java
                    .isAssignableFrom(
                        componentType,
                    )
            ) {
              // Any other array whose element type is Serializable is stored as one Serializable
              // object. For example, an Array<Int> has Integer elements and takes this path.
              bundle.putSerializable(
                  key,
                  value as Serializable,
              )
            } else {
              // An element type matching none of the checks, such as plain Object, fails with the
              // key and type name rather than being skipped.
              throw IllegalArgumentException(
                  "Illegal value array type ${componentType.canonicalName} for key \"$key\"",
              )
            }
          }

          is Serializable ->
              bundle.putSerializable(
                  key,
                  value,
              )

          is IBinder ->
              bundle.putBinder(
                  key,
                  value,
              )

          is Size ->
              bundle.putSize(
                  key,
                  value,
              )

          is SizeF ->
              bundle.putSizeF(
                  key,
                  value,
              )

          else ->
              throw IllegalArgumentException(
                  "Illegal value type ${value.javaClass.canonicalName} for key \"$key\"",
              )
        }
      }
      return bundle
    }

    @JvmStatic
    fun updateDisplayMetrics(
      context: Context,
      engine: t1.b_2,
    ) {
      // If no Activity is found by unwrapping the context, the method returns quietly without
      // updating anything.
      val activity: Activity =
          findActivity(
              context,
          ) ?: return
      val metricsInit = e0.m_2.b
      val currentWindowMetrics: Rect
      // On Android 11 and later, the maximum window bounds are used. Older versions use the
      // display's real size as a rectangle at the origin.
      if (Build.VERSION.SDK_INT >=
          Build.VERSION_CODES.R) {
        currentWindowMetrics =
            activity
                .getSystemService(
                    WindowManager::class
                        .java,
                )!!
                .maximumWindowMetrics
                .bounds
      } else {
        val wm =
            activity.getSystemService(
                Context.WINDOW_SERVICE,
            ) as WindowManager
        val display = wm.defaultDisplay
        val realSize = Point()
        display.getRealSize(
            realSize,
        )
        currentWindowMetrics =
            Rect(
                0,
                0,
                realSize.x,
                realSize.y,
            )
      }
      val currentWindowInsets: B.e0_2
      if (Build.VERSION.SDK_INT >=
          Build.VERSION_CODES.R) {
        if (Build.VERSION.SDK_INT <
            Build.VERSION_CODES.R) {
          throw Exception(
              "Incompatible SDK version",
          )
        }
        currentWindowInsets =
            i0.a_2.a.a(
                activity,
            )
      } else if (Build.VERSION.SDK_INT >= 36) {
        currentWindowInsets =
            B.N_2()
                .b()
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
        currentWindowInsets =
            B.M_2()
                .b()
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
        currentWindowInsets =
            B.L_2()
                .b()
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        currentWindowInsets =
            B.K_2()
                .b()
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        currentWindowInsets =
            B.J_2()
                .b()
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        currentWindowInsets =
            B.I().b()
      } else {
        currentWindowInsets =
            B.G_2()
                .b()
      }
      val left = currentWindowMetrics.left
      val top = currentWindowMetrics.top
      val right = currentWindowMetrics.right
      val bottom = currentWindowMetrics.bottom
      // The bounds are checked before any size is derived, so a rectangle with inverted edges
      // fails here with its values in the message.
      if (left > right) {
        throw IllegalArgumentException(
            "Left must be less than or equal to right, left: $left, right: $right",
        )
      }
      if (top > bottom) {
        throw IllegalArgumentException(
            "top must be less than or equal to bottom, top: $top, bottom: $bottom",
        )
      }
      // Width and height are the edge differences. For example, bounds (0, 0, 1080, 2400) give
      // 1080 by 2400.
      val width =
          Rect(left, top, right, bottom)
              .width()
              .toFloat()
      val height =
          Rect(left, top, right, bottom)
              .height()
              .toFloat()
      // Density comes from the passed context's resources, not from the activity found above.
      val density =
          context.resources.displayMetrics.density
      (engine as FlutterEngine).a.updateDisplayMetrics(
          0,
          width,
          height,
          density,
      )
    }

    @JvmStatic
    fun invokeWithResult(callback: (Result<Any?>) -> Unit, error: r1.a_2) {
      // The callback always receives a failure wrapping error; this path never produces a success
      // value.
      callback(Result.failure(error))
    }

    @JvmStatic
    fun countSince(
      array: JSONArray,
      thresholdMs: Long,
    ): Int {
      var count = 0
      // Entries may be JSONObject values or strings holding JSON object text. Anything else, or
      // text that fails to parse, counts as timestamp 0.
      for (i in 0 until array.length()) {
        val entry = array.opt(i)
        val record: JSONObject? =
            if (entry is JSONObject) {
              entry
            } else if ((entry is String &&
                    entry.startsWith(
                        "{",
                    ))
            ) {
              try {
                JSONObject(entry)
              } catch (_: Exception) {
                null
              }
            } else {
              null
            }
        val ts =
            record?.optLong(
                "timestamp",
                0L,
            ) ?: 0L
        // The threshold is inclusive: with thresholdMs 1000, entries stamped 999 and 1000 yield a
        // count of 1. Timestamps after the threshold, including future ones, also count.
        if (ts >= thresholdMs) {
          count++
        }
      }
      return count
    }

    @JvmStatic
    fun logDebug(
      tag: String,
      format: String,
      arg: Any?,
    ) {
      val logTag = makeLogTag(tag)
      // isLoggable is checked first so the String.format cost is paid only when the tag is
      // enabled. Formatting uses the default locale.
      if (Log.isLoggable(logTag, Log.DEBUG)) {
        Log.d(logTag, String.format(format, arg))
      }
    }

    /**
     * Calendar.MONTH is zero-based, hence the +1, so month field 0 prints as 01. Locale.US keeps
     * ASCII digits, and every part is zero-padded, which makes the keys sort as text.
     */
    @JvmStatic
    fun formatDate(calendar: Calendar): String =
        String.format(
            Locale.US,
            "%04d-%02d-%02d",
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH) + 1,
            calendar.get(Calendar.DAY_OF_MONTH),
        )

    @JvmStatic
    fun deepEquals(
      a: Any?,
      b: Any?,
    ):
        Boolean {
      // Only these four primitive array types are compared by content. Other primitive arrays, or
      // two arrays of different types, fall through to the final ==.
      if (a is ByteArray && b is ByteArray) {
        return Arrays.equals(a, b)
      }
      if (a is IntArray && b is IntArray) {
        return Arrays.equals(a, b)
      }
      if (a is LongArray && b is LongArray) {
        return Arrays.equals(a, b)
      }
      if (a is DoubleArray && b is DoubleArray) {
        return Arrays.equals(a, b)
      }
      // Object arrays are compared element by element with recursion, so nested arrays and lists
      // inside them are also compared by content.
      if (a is Array<*> && b is Array<*>) {
        if (a.size != b.size) return false
        for (i in a.indices) {
          if (!deepEquals(
                  a[i],
                  b[i],
              )
          ) return false
        }
        return true
      }
      // Lists are compared by index. An array is never equal to a list, because each branch needs
      // both sides of the same kind.
      if (a is List<*> &&
          b is List<*>
      ) {
        if (a.size != b.size) return false
        for (i in a.indices) {
          if (!deepEquals(
                  a[i],
                  b[i],
              )
          ) return false
        }
        return true
      }
      if (a is Map<*, *> &&
          b is Map<*, *>
      ) {
        // Equal sizes plus every key of a being present in b with a deeply equal value means b can
        // hold no extra keys.
        if (a.size != b.size) return false
        for ((k, v) in a) {
          if (!(b.containsKey(
                  k,
              ) && deepEquals(
                  v,
                  b[k],
              ))
          )
              return false
        }
        return true
      }
      // Everything else, including two nulls, uses ordinary equals.
      return a == b
    }

    @JvmStatic
    fun logError(
      e: Exception,
      tag: String,
      message: String,
    ) {
      val logTag = makeLogTag(tag)
      // The shared "TRuntime." tag goes through isLoggable, so error output can be switched per
      // tag.
      if (Log.isLoggable(logTag, Log.ERROR)) {
        Log.e(logTag, message, e)
      }
    }

    @JvmStatic
    fun findActivity(
      context: Context?,
    ):
        Activity? {
      if (context ===
          null) {
        return null
      }
      if (context is
              Activity) {
        return context
      }
      // Wrappers are peeled recursively through baseContext until an Activity appears. A context
      // that is neither, such as the bottom of an application context chain, yields null.
      if (context is
              ContextWrapper) {
        return findActivity(
            context.baseContext,
        )
      }
      return null
    }

    /**
     * Bundle.getBundle returns null both for an absent key and for a value of another type, so
     * both cases throw here with the key in the message.
     */
    @JvmStatic
    fun getRequiredBundle(
      key: String,
      bundle: Bundle,
    ): Bundle =
        bundle.getBundle(
            key,
        )
            ?: throw IllegalArgumentException(
                "No valid saved state was found for the" +
                    " key '" +
                    key +
                    "'. It may be missing, null, or not of the expected type. This can occur if the value was saved with a different type or if the saved state was modified unexpectedly.",
            )

    @JvmStatic
    fun getRemainingLeaseSeconds(
      packageName: String,
    ): Long {
      // This reads the stored lease duration, not time elapsed since leaseStartTimes. For example,
      // 90_500 ms gives 90, and an unknown package gives 0.
      val leaseDurationMs =
          IxranexAccessibilityService
              .leaseDurations[packageName] ?: 0L
      if (leaseDurationMs <= 0L)
          return 0L
      return (leaseDurationMs / 1000)
    }

    /**
     * Every tag gets the "TRuntime." prefix of 9 characters. On older platforms, only the first 14
     * characters of name survive the 23-character limit.
     */
    @JvmStatic
    fun makeLogTag(name: String): String {
      if (Build.VERSION.SDK_INT <
          Build.VERSION_CODES.O
      ) {
        // Older platforms reject log tags longer than 23 characters.
        val tag = "TRuntime.$name"
        // Example: "TRuntime.AnkiSessionHelper" has 26 characters and is cut to
        // "TRuntime.AnkiSessionHel".
        return if (tag.length > 23) tag.substring(0, 23) else tag
      }
      // From Android 8 onward, no length limit applies and the full name is kept.
      return "TRuntime.$name"
    }

    @JvmStatic
    fun grantSessionLease(packageName: String, durationMinutes: Int) {
      // The minutes are multiplied by 60 as an Int, then by 1000L as a Long. For example, 15
      // minutes gives 900_000 ms.
      var durationMs = durationMinutes * 60 * 1000L
      // Zero or negative minutes still grant the one-minute floor of 60_000 ms.
      if (durationMs < 60_000L) {
        durationMs = 60_000L
      }
      // The three static maps are written together; revokeSessionLease removes the same three
      // entries. The start time records the moment of the grant.
      IxranexAccessibilityService.leaseDurations[packageName] = durationMs
      IxranexAccessibilityService.leasedPackages.add(packageName)
      IxranexAccessibilityService.leaseStartTimes[packageName] = System.currentTimeMillis()
      // The log shows the requested minutes next to the clamped milliseconds, so a floored lease
      // appears as, say, 0 mins (60000 ms).
      Log.d(
          "IxranexAccessibilityService",
          "Granted session lease for $packageName: $durationMinutes mins (${durationMs} ms)",
      )
    }

    @JvmStatic
    fun intercepted(
      continuation: Continuation<Any?>,
    ):
        Continuation<Any?> {
      // Only z1.c_2 instances get wrapped; any other continuation is returned as given.
      val impl =
          continuation as? z1.c_2
      if (impl != null) {
        // The wrapper cached in impl.i is returned on later calls, so one continuation is wrapped
        // at most once.
        val cached = impl.i
        if (cached == null) {
          val interceptor =
              impl.context[ContinuationInterceptor]
          val result: Continuation<Any?> =
              if (interceptor != null) {
                // The interceptor found in the context is cast to CoroutineDispatcher; any other
                // interceptor type makes this cast throw ClassCastException.
                U1.f_2(
                    interceptor as kotlinx.coroutines.CoroutineDispatcher,
                    impl,
                )
              } else {
                impl
              }
          // The result is cached even when no interceptor exists, so later calls return impl
          // without looking it up again.
          impl.i = result
          return result
        }
        return cached
      }
      return continuation
    }

    @JvmStatic
    fun isContentSizingEnabled(
      context: Context,
    ): Boolean {
      // The flag is read from the manifest meta-data of the application's own package. It defaults
      // to false when the key is absent, the app has no meta-data, or the lookup fails.
      val applicationContext =
          context.applicationContext
      val metaData: Bundle? =
          try {
            applicationContext
                .packageManager
                .getApplicationInfo(
                    applicationContext.packageName,
                    PackageManager.GET_META_DATA,
                )
                .metaData
          } catch (e: PackageManager.NameNotFoundException) {
            Log.e("ContentSizingFlag", "Could not get metadata", e)
            null
          }
      return metaData?.getBoolean(
          "io.flutter.embedding.android.EnableContentSizing",
          false,
      ) ?: false
    }

    /**
     * Collections.singletonList returns an immutable one-element list and accepts null as that
     * element.
     */
    @JvmStatic
    fun toSingletonList(
      element: Any?,
    ):
        List<Any?> =
        Collections.singletonList(
            element,
        )

    @JvmStatic
    fun readAppMetadata(context: Context): G0.b_2 {
      val appInfo: ApplicationInfo
      // The app's own package should always resolve, so NameNotFoundException is rethrown
      // unchecked rather than handled.
      try {
        appInfo =
            context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA,
            )
      } catch (e: PackageManager.NameNotFoundException) {
        throw RuntimeException(e)
      }
      // Each value tries its primary meta-data key and, if that yields null, a second key. A
      // missing meta-data Bundle gives null for both.
      val agslibraryPath: String? =
          appInfo.metaData?.getString(
              c1.f_2.a.b,
              null,
          ) ?: appInfo.metaData?.getString(c1.f_2.b.b)
      val agslogLevel: String? =
          appInfo.metaData?.getString(c1.f_2.f.b, null)
      val agsoptimizationThreshold: String? =
          appInfo.metaData?.getString(c1.f_2.g.b, null)
      val agsthrottleThreshold: String? =
          appInfo.metaData?.getString(c1.f_2.c.b, null) ?: appInfo.metaData?.getString(c1.f_2.d.b)
      val nativeLibraryDir: String? =
          appInfo.nativeLibraryDir
      // Only the library path, throttle threshold and native library directory are passed to
      // G0.b_2.
      return G0.b_2(agslibraryPath, agsthrottleThreshold, nativeLibraryDir)
    }

    /**
     * Builds the stats snapshot in one pass: card history gives daily counts, the streak and
     * today's quota. The deck cache gives totals, a 16-week grid gives activity rates, and
     * free-day, lite-day and gating settings complete it.
     */
    @JvmStatic
    fun buildUsageStats(context: Context): UsageStats {
      val prefs =
          context.getSharedPreferences(
              "IxranexPrefs",
              Context.MODE_PRIVATE,
          )
      val nowMs =
          System.currentTimeMillis()
      val todayCal =
          Calendar.getInstance()
              .apply {
                timeInMillis =
                    nowMs
              }
      // The clone is reset to local midnight, so todayCal keeps the current time for the weekday
      // lookup further down.
      val todayStart =
          todayCal.clone()
              as
              Calendar
      todayStart.apply {
        set(
            Calendar.HOUR_OF_DAY,
            0,
        )
        set(
            Calendar.MINUTE,
            0,
        )
        set(
            Calendar.SECOND,
            0,
        )
        set(
            Calendar.MILLISECOND,
            0,
        )
      }
      val todayStartMs =
          todayStart.timeInMillis
      // The card history is parsed leniently: a missing or malformed string gives an empty array,
      // and the stats come out as zeros.
      val eventsArray =
          parseJsonArray(
              prefs.getString(
                  "anki_card_history",
                  "[]",
              ),
          )
      val dailyCounts =
          HashMap<String, Int>()
      // Each timestamp above zero is bucketed under its local date key. Entries with no usable
      // timestamp are left out of the daily counts.
      for (i in 0 until eventsArray.length()) {
        val entry = eventsArray.opt(i)
        val record: JSONObject? =
            if (entry is JSONObject) {
              entry
            } else if ((entry is String &&
                    entry.startsWith(
                        "{",
                    ))
            ) {
              try {
                JSONObject(entry)
              } catch (_: Exception) {
                null
              }
            } else {
              null
            }
        val ts =
            record?.optLong(
                "timestamp",
                0L,
            ) ?: 0L
        if (ts > 0) {
          val cal =
              Calendar.getInstance()
                  .apply {
                    timeInMillis =
                        ts
                  }
          val key =
              formatDate(
                  cal,
              )
          dailyCounts[key] =
              (dailyCounts[key] ?: 0) +
                  1
        }
      }
      // todayCount counts entries at or after local midnight, which includes any timestamps later
      // than now.
      val todayCount =
          countSince(
              eventsArray,
              todayStartMs,
          )
      var quotaSafe =
          prefs.getInt(
              "daily_card_quota",
              20,
          )
      // The quota is floored at 1 so the division below never divides by zero. For example, 15
      // cards of 20 gives 0.75, and 25 of 20 is capped at 1.
      if (quotaSafe < 1) {
        quotaSafe = 1
      }
      val quotaReached =
          todayCount >= quotaSafe
      val quotaProgress =
          (
              todayCount.toFloat() /
                  quotaSafe
              )
              .coerceIn(
                  0f,
                  1f,
              )
      val decksArray =
          parseJsonArray(
              prefs.getString(
                  "anki_decks_cache",
                  "[]",
              ),
          )
      var totalDue = 0
      var totalNew = 0
      var totalLearn = 0
      var totalCards = 0
      // Only object entries add to the totals; missing count fields add 0.
      for (i in 0 until decksArray.length()) {
        val obj = decksArray.optJSONObject(i)
        if (obj != null) {
          totalDue +=
              obj.optInt(
                  "dueCount",
                  0,
              )
          totalNew +=
              obj.optInt(
                  "newCount",
                  0,
              )
          totalLearn +=
              obj.optInt(
                  "learnCount",
                  0,
              )
          totalCards +=
              obj.optInt(
                  "totalCards",
                  0,
              )
        }
      }
      val ankiReady =
          prefs.getBoolean(
              "anki_ready_cache",
              false,
          )
      val weekCal =
          Calendar.getInstance()
              .apply {
                timeInMillis =
                    todayStartMs
              }
      // 16 weeks of daily card counts, starting on a Monday and ending with the current week.
      val weeks = ArrayList<ArrayList<Int>>(16)
      // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so (d + 5) % 7 maps Monday to 0,
      // Saturday to 5 and Sunday to 6.
      val daysSinceMonday =
          (weekCal.get(Calendar.DAY_OF_WEEK) + 5) % 7
      val weekStart =
          weekCal.clone()
              as
              Calendar
      weekStart.add(
          Calendar.DAY_OF_YEAR,
          -daysSinceMonday,
      )
      val gridStart =
          weekStart.clone()
              as
              Calendar
      // Going back 105 days, which is 15 weeks, from this week's Monday makes 16 full weeks ending
      // with the current week.
      gridStart.add(
          Calendar.DAY_OF_YEAR,
          -105,
      )
      var cardsInWindow = 0
      var daysInWindow = 0
      var activeDaysInWindow = 0
      for (week in 0 until 16) {
        val days = ArrayList<Int>(7)
        for (day in 0 until 7) {
          val dayCal =
              gridStart.clone()
                  as
                  Calendar
          // Adding DAY_OF_YEAR keeps local midnight even across daylight-saving changes, so every
          // cell matches a formatDate key.
          dayCal.add(
              Calendar.DAY_OF_YEAR,
              week * 7 + day,
          )
          // Days after today in the current week are filled with 0 and left out of daysInWindow.
          // On a Wednesday, 15 × 7 + 3 = 108 days are counted.
          if (dayCal.timeInMillis >
              todayStartMs) {
            days.add(0)
          } else {
            daysInWindow++
            val count =
                dailyCounts[formatDate(dayCal)] ?: 0
            if (count >
                0) {
              activeDaysInWindow++
              cardsInWindow +=
                  count
            }
            days.add(count)
          }
        }
        weeks.add(days)
      }
      // The rate is the share of counted days with any review, as a whole percentage. For example,
      // 54 active days of 108 gives 50.
      val streakOverallRate =
          if (daysInWindow ==
              0
          ) {
            0
          } else {
            (
                (activeDaysInWindow.toFloat() /
                    daysInWindow) *
                    100f
                )
                .toInt()
                .coerceIn(
                    0,
                    100,
                )
          }
      val streakCal =
          Calendar.getInstance()
              .apply {
                timeInMillis =
                    todayStartMs
              }
      val startKey =
          formatDate(
              streakCal,
          )
      val cursor =
          streakCal.clone()
              as
              Calendar
      // If nothing has been reviewed today, counting starts from yesterday, so an unbroken run is
      // still reported before today's review.
      if ((
              dailyCounts[startKey]
                  ?: 0) <=
          0
      ) {
        cursor.add(
            Calendar.DAY_OF_YEAR,
            -1,
        )
      }
      var reviewStreak = 0
      // The loop walks back one day at a time until a day has no count. For example, counts of 0
      // today, 3 yesterday, 5 the day before and then 0 give a streak of 2.
      while ((dailyCounts[formatDate(cursor)] ?: 0) > 0) {
        reviewStreak++
        cursor.add(
            Calendar.DAY_OF_YEAR,
            -1,
        )
      }
      val freeDayEnabled =
          prefs.getBoolean(
              "free_day_enabled",
              false,
          )
      // An absent key yields null, which differs from a stored value outside 1..7 only until the
      // fallback below.
      val freeDayWeekday =
          if (prefs.contains("free_day_weekday"))
              prefs.getInt(
                  "free_day_weekday",
                  0,
              )
          else null
      // Maps the weekday to Monday = 1 through Sunday = 7, the numbering used for the stored
      // free-day weekday.
      val mappedDow =
          when (todayCal.get(Calendar.DAY_OF_WEEK)) {
            Calendar.MONDAY ->
                1

            Calendar.TUESDAY ->
                2

            Calendar.WEDNESDAY ->
                3

            Calendar.THURSDAY ->
                4

            Calendar.FRIDAY ->
                5

            Calendar.SATURDAY ->
                6

            else ->
                7
          }
      val freeDayToday =
          if (freeDayEnabled) {
            // A missing weekday, or one outside 1..7, falls back to 6, which is Saturday in the
            // mapping above.
            val pinned =
                freeDayWeekday
                    ?.takeIf {
                      it in
                          1..7
                    } ?: 6
            mappedDow ==
                pinned
          } else {
            false
          }
      val emptyNames = emptySet<String>()
      // A lite-day quota exists only when today is not a free day, the lite mode is on, and
      // today's date key is in the stored set. The stored target is floored at 1.
      val liteDayQuota: Int? =
          if (freeDayToday || !prefs.getBoolean("lite_day_enabled", false)) {
            null
          } else {
            val liteDates = prefs.getStringSet("lite_day_dates", emptyNames) ?: emptyNames
            val todayKey = formatDate(
                Calendar.getInstance().apply {
                  timeInMillis = nowMs
                },
            )
            if (liteDates.isNotEmpty() && liteDates.contains(todayKey)) {
              val storedTarget = prefs.getInt("lite_day_card_target", 1)
              if (storedTarget < 1) 1 else storedTarget
            } else {
              null
            }
          }
      val gatedPackages = prefs.getStringSet("gated_packages", emptyNames) ?: emptyNames
      val unlockEvents = parseJsonArray(prefs.getString("unlock_history", "[]"))
      val scores = ArrayList<Int>()
      // Scores are kept only when within 0..100; the default of -1 marks a package with no score
      // and is excluded.
      for (pkg in gatedPackages) {
        val score = prefs.getInt("addiction_score_$pkg", -1)
        if (score in 0..100) scores.add(score)
      }
      val totalDecks = decksArray.length()
      val liteOn = liteDayQuota != null
      val gatedCount = gatedPackages.size
      val unlocksToday = countSince(unlockEvents, todayStartMs)
      val unlocksTotal = unlockEvents.length()
      // The average is truncated toward zero by toInt. With no scores at all, the value is null
      // rather than 0.
      val avgAddiction = if (scores.isEmpty()) null else scores.average().toInt()
      // Every argument is positional, so this order must match the parameter order of the
      // UsageStats constructor exactly.
      return UsageStats(
          todayCount,
          quotaSafe,
          quotaReached,
          quotaProgress,
          totalDue,
          totalNew,
          totalLearn,
          totalCards,
          totalDecks,
          ankiReady,
          cardsInWindow,
          activeDaysInWindow,
          daysInWindow,
          streakOverallRate,
          weeks,
          daysSinceMonday,
          reviewStreak,
          freeDayToday,
          liteOn,
          liteDayQuota,
          freeDayToday,
          gatedCount,
          unlocksToday,
          unlocksTotal,
          avgAddiction,
          nowMs,
      )
    }

    @JvmStatic
    fun revokeSessionLease(
      packageName: String,
    ) {
      // All three lease entries are removed together; for a package with no lease, each removal
      // does nothing.
      IxranexAccessibilityService
          .leasedPackages
          .remove(
              packageName,
          )
      IxranexAccessibilityService
          .leaseStartTimes
          .remove(
              packageName,
          )
      IxranexAccessibilityService
          .leaseDurations
          .remove(
              packageName,
          )
    }

    @JvmStatic
    fun interleave(
      keys: String,
      changes: String,
    ):
        String {
      // keys must be the same length as changes or exactly one character longer; any other pair is
      // rejected.
      val lengthDifference = keys.length - changes.length
      if (lengthDifference < 0 || lengthDifference > 1) {
        throw IllegalArgumentException("Invalid input received")
      }
      val interspersedString =
          StringBuilder(
              keys.length +
                  changes.length,
          )
      // Characters alternate, starting with keys. For example, "abc" and "12" give "a1b2c", and
      // "ab" and "12" give "a1b2".
      for (i in keys.indices) {
        interspersedString.append(
            keys[i],
        )
        // This guard covers the last key character when changes is one shorter.
        if (changes.length > i) {
          interspersedString.append(
              changes[i],
          )
        }
      }
      return interspersedString.toString()
    }

    @JvmStatic
    fun parseJsonArray(jsonStr: String?): JSONArray {
      // Null, empty and unparsable input all produce an empty array, so callers can iterate
      // without checks.
      if (jsonStr.isNullOrEmpty())
          return JSONArray()
      return try {
        JSONArray(jsonStr)
      } catch (_: Exception) {
        JSONArray()
      }
    }

    @JvmStatic
    fun refreshService() {
      val service = IxranexAccessibilityService.instance
      // With no running service instance, nothing happens and the request is not kept for later.
      // reloadPreferences runs before refreshState.
      if (service != null) {
        service.reloadPreferences()
        service.refreshState()
      }
    }
  }
}
