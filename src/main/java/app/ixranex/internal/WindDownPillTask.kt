package app.ixranex.internal

import android.content.Context
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.widget.LinearLayout
import android.widget.TextView
import com.velvoro.ixranex.IxranexAccessibilityService

/**
 * Shows the top wind-down pill, or only updates its text when it already exists.
 */
internal class WindDownPillTask(
    private val service: IxranexAccessibilityService,
    private val packageName: String,
    private val remainingSeconds: Long
) : Runnable {

    override fun run() {
        try {
            val displayName = service.displayNameOf(packageName)
            // The caller passes whole seconds, so 30 shows as "⏳ 30s remaining in <app>".
            val text = "⏳ ${remainingSeconds}s remaining in $displayName"

            // Both references must be set to reuse the pill; otherwise a new pill is built.
            if (service.windDownPill != null && service.windDownText != null) {
                service.windDownText?.text = text
                return
            }

            // hideOverlays runs only when a pill is first built; text updates return before this
            // line.
            service.hideOverlays()
            val wm = service.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (Settings.canDrawOverlays(service)) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY
            } else WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY

            val root = LinearLayout(service).apply { orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL; background = GradientDrawable().apply { setColor(Color.parseColor("#141108")); cornerRadius = service.dpToPx(20).toFloat(); setStroke(service.dpToPx(1), Color.parseColor("#D97706")) }; setPadding(service.dpToPx(16), service.dpToPx(8), service.dpToPx(16), service.dpToPx(8)) }
            val pulse = View(service).apply { background = GradientDrawable().apply { setColor(Color.parseColor("#F59E0B")); shape = GradientDrawable.OVAL }; layoutParams = LinearLayout.LayoutParams(service.dpToPx(8), service.dpToPx(8)).apply { setMargins(0, 0, service.dpToPx(10), 0) } }

            val tv = TextView(service).apply { this.text = text; setTextColor(Color.WHITE); textSize = 13f; typeface = Typeface.DEFAULT_BOLD; letterSpacing = 0.02f }
            root.addView(pulse); root.addView(tv)
            // windDownText is set before addView, so if addView throws, windDownPill stays null
            // and the next call rebuilds.
            service.windDownText = tv

            // The same focus flag and translucent format as the Anki pill; with TOP
            // gravity, y puts the pill 36dp below the top edge.
            val params = WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT)
            params.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL; params.y = service.dpToPx(36)

            wm.addView(root, params); service.windDownPill = root
            // The 250 ms fade-in plays only on first display, not on text updates.
            val anim = AlphaAnimation(0f, 1f).apply { duration = 250 }
            root.startAnimation(anim)
        } catch (e: Exception) { Log.e("IxranexAccessibilityService", "Error showing wind-down pill overlay: ", e) }
    }
}
