/*
 * Runs one of several small deferred actions behind a single Runnable, chosen by the integer kind
 * when run() is called. The target and payload are stored untyped and cast inside each branch, so
 * the types given at construction must match what that kind's branch expects, or run() throws
 * ClassCastException. Most branches pass a result or error to a callback. Kind 3 builds a prompt
 * window and shows it from an accessibility service, and the service's leakagePromptView field
 * keeps that window to one at a time.
 */
package app.dispatch

import android.app.job.JobParameters
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.ixranex.internal.PackageListToggleListener
import app.session.util.TypefaceCallback
import com.velvoro.ixranex.IxranexAccessibilityService
import com.velvoro.ixranex.OverlayActivity
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import java.io.IOException

/**
 * All three properties are fixed at construction and read only in run(), so one instance always
 * repeats the same action each time it runs.
 */
class TaskRunnable(val target: Any?, val kind: Int, val payload: Any?) : Runnable {
    override fun run() {
        // Any kind other than 0 to 5 falls through to the job-finishing branch, so an unexpected
        // kind ends up as a cast to JobInfoSchedulerService rather than being ignored.
        when (kind) {
            // Kind 0 expects a Uri payload and passes only its path to onSuccess; a Uri without a
            // path component gives null here.
            0 -> (target as ResultCallback).onSuccess(
                (payload as Uri).path
            )
            // Kind 1 expects an IOException payload; the fixed text is the error title and the
            // exception's message, which may be null, is the detail.
            1 -> (target as ResultCallback).onError("Error while saving file", (payload as IOException).message)
            // Kind 2 takes the handler from the target's result property instead of using the
            // target itself.
            2 -> ((target as FileHandler).result as FileHandler).let { handler ->
                try {
                    // Passing the payload can run out of memory when it holds the loaded file
                    // contents, so only OutOfMemoryError is caught here and other failures
                    // propagate.
                    handler.success(payload)
                } catch (e: OutOfMemoryError) {
                    // The error is reported with a fixed code and message and no details, so the
                    // caller gets an error instead of the process crashing.
                    handler.error("out_of_memory", "Selected files are too large to load into memory.", null)
                }
            }
            3 -> {
                val service = target as IxranexAccessibilityService
                val pkg = payload as String
                try {
                    // The prompt is built only when no view is stored, so repeated kind 3 runs
                    // while one is shown do nothing.
                    if (service.leakagePromptView == null) {
                        // The showing flag is set before the window is built, so it is already
                        // true while construction and addView run.
                        service.leakagePromptShowing = true
                        // The literal "window" is the same value as Context.WINDOW_SERVICE.
                        val manager = service.getSystemService("window") as WindowManager
                        val targetApp = service.getAppLabel(pkg)
                        val icon = service.getAppIcon(pkg)
                        // application overlay when overlay permission is granted, else accessibility overlay
                        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Settings.canDrawOverlays(service)) {
                            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        } else {
                            WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY
                        }
                        // The root is a vertical column with children centered horizontally; with
                        // the paddings below, content sits 22 dp from the sides, 24 dp from the
                        // top and 22 dp from the bottom.
                        val root = LinearLayout(service).apply {
                            orientation = LinearLayout.VERTICAL
                            gravity = Gravity.CENTER_HORIZONTAL
                            background = GradientDrawable().apply {
                                setColor(Color.parseColor("#0D0D0D"))
                                cornerRadius = service.dpToPx(24).toFloat()
                                setStroke(service.dpToPx(1), Color.parseColor("#262626"))
                            }
                            val padding = service.dpToPx(22)
                            setPadding(padding, service.dpToPx(24), padding, service.dpToPx(22))
                        }
                        // The icon view is added only when an icon was found, so the badge becomes
                        // the first child when it is missing.
                        if (icon != null) {
                            root.addView(ImageView(service).apply {
                                setImageDrawable(icon)
                                layoutParams = LinearLayout.LayoutParams(
                                    service.dpToPx(48), service.dpToPx(48),
                                ).apply { bottomMargin = service.dpToPx(12) }
                            })
                        }
                        // The children are added in display order: optional icon, badge, heading,
                        // message, then three buttons.
                        root.addView(TextView(service).apply {
                            text = "⚡ APP LEAKAGE DETECTED"
                            setTextColor(Color.parseColor("#A3A3A3"))
                            textSize = 10.5f
                            typeface = Typeface.DEFAULT_BOLD
                            letterSpacing = 0.08f
                            gravity = Gravity.CENTER
                            background = GradientDrawable().apply {
                                setColor(Color.parseColor("#1A1A1A"))
                                setStroke(service.dpToPx(1), Color.parseColor("#262626"))
                                cornerRadius = service.dpToPx(10).toFloat()
                            }
                            setPadding(
                                service.dpToPx(10), service.dpToPx(5),
                                service.dpToPx(10), service.dpToPx(5),
                            )
                            layoutParams = LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                            ).apply { bottomMargin = service.dpToPx(12) }
                        })
                        root.addView(TextView(service).apply {
                            text = "Unintentional Distraction?"
                            setTextColor(Color.WHITE)
                            textSize = 19f
                            typeface = Typeface.DEFAULT_BOLD
                            gravity = Gravity.CENTER
                            layoutParams = LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                            ).apply { bottomMargin = service.dpToPx(8) }
                        })
                        root.addView(TextView(service).apply {
                            // The app label is read once above and reused in this text and both
                            // button labels.
                            text = "You've been in $targetApp for a while. Put your Anki habit first or manage this app:"
                            setTextColor(Color.parseColor("#A3A3A3"))
                            textSize = 13f
                            gravity = Gravity.CENTER
                            // The first argument adds 3 dp of extra space to each line and the
                            // second scales line height by 1.10.
                            setLineSpacing(service.dpToPx(3).toFloat(), 1.10f)
                            layoutParams = LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                            ).apply { bottomMargin = service.dpToPx(20) }
                        })
                        // Each button clears the all-caps default so its mixed-case label shows as
                        // written.
                        root.addView(Button(service).apply {
                            text = "Gate $targetApp & Review"
                            setTextColor(Color.BLACK)
                            textSize = 14.5f
                            typeface = Typeface.DEFAULT_BOLD
                            background = GradientDrawable().apply {
                                setColor(Color.WHITE)
                                cornerRadius = service.dpToPx(14).toFloat()
                            }
                            isAllCaps = false
                            minHeight = service.dpToPx(48)
                            setPadding(
                                service.dpToPx(16), service.dpToPx(12),
                                service.dpToPx(16), service.dpToPx(12),
                            )
                            gravity = Gravity.CENTER
                            layoutParams = LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                            ).apply { bottomMargin = service.dpToPx(10) }
                            // The three buttons share one listener class and differ only in the
                            // integer code 0, 1 or 2 passed with the service and package.
                            setOnClickListener(
                                PackageListToggleListener(service, pkg, 0)
                            )
                        })
                        root.addView(Button(service).apply {
                            text = "Whitelist $targetApp"
                            setTextColor(Color.WHITE)
                            textSize = 14f
                            typeface = Typeface.DEFAULT_BOLD
                            background = GradientDrawable().apply {
                                setColor(Color.parseColor("#141414"))
                                setStroke(service.dpToPx(1), Color.parseColor("#262626"))
                                cornerRadius = service.dpToPx(14).toFloat()
                            }
                            isAllCaps = false
                            minHeight = service.dpToPx(44)
                            setPadding(
                                service.dpToPx(16), service.dpToPx(11),
                                service.dpToPx(16), service.dpToPx(11),
                            )
                            gravity = Gravity.CENTER
                            layoutParams = LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                            ).apply { bottomMargin = service.dpToPx(8) }
                            // Code 1 goes to the same listener class as the first button, with the
                            // same service and package.
                            setOnClickListener(
                                PackageListToggleListener(service, pkg, 1)
                            )
                        })
                        root.addView(Button(service).apply {
                            text = "Dismiss for 1 Hour"
                            setTextColor(Color.parseColor("#737373"))
                            textSize = 13f
                            typeface = Typeface.DEFAULT_BOLD
                            background = GradientDrawable().apply {
                                setColor(Color.TRANSPARENT)
                            }
                            isAllCaps = false
                            minHeight = service.dpToPx(38)
                            setPadding(
                                service.dpToPx(16), service.dpToPx(8),
                                service.dpToPx(16), service.dpToPx(8),
                            )
                            gravity = Gravity.CENTER
                            layoutParams = LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                            )
                            // Code 2 is the last of the three listener codes; this button has no
                            // bottom margin because it is the final child.
                            setOnClickListener(
                                PackageListToggleListener(service, pkg, 2)
                            )
                        })
                        // The window is 320 dp wide and as tall as the column needs.
                        // FLAG_NOT_TOUCH_MODAL lets touches outside it reach the windows behind,
                        // and FLAG_DIM_BEHIND darkens those windows.
                        val params = WindowManager.LayoutParams(
                            service.dpToPx(320),
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            type,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                                WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                            PixelFormat.TRANSLUCENT,
                        ).apply {
                            gravity = Gravity.CENTER
                            // A dimAmount of 0.65 applies only because FLAG_DIM_BEHIND is set; 0
                            // would mean no dimming and 1 full black.
                            dimAmount = 0.65f
                        }
                        // The view must be added before it is stored, so a failing addView leaves
                        // leakagePromptView null and a later run can try again.
                        manager.addView(root, params)
                        // Storing the root is what makes later kind 3 runs skip construction until
                        // the field is cleared.
                        service.leakagePromptView = root
                    }
                } catch (e: Exception) {
                    // Any exception while building or adding the window is logged and swallowed,
                    // so run() returns normally.
                    logging.LogHelper.logError(e, "Error showing leakage prompt overlay: ", "IxranexAccessibilityService")
                }
            }
            4 -> {
                // This local target shadows the property and may be null; the payload must be an
                // OverlayActivity.
                val target = target as String?
                val activity = payload as OverlayActivity
                // A non-null package launches that app through the activity; null closes the
                // activity instead.
                if (target != null) {
                    activity.launchApp(target)
                } else {
                    activity.finish()
                }
            }
            // Kind 5 expects a Typeface payload. The else branch finishes the job with
            // needsReschedule set to false, so the scheduler is not asked to run it again.
            5 -> (target as TypefaceCallback).onTypefaceRetrieved(payload as Typeface)
            else -> (target as JobInfoSchedulerService).jobFinished(payload as JobParameters, false)
        }
    }
}
