/*
 * Shows a full-screen gate in front of a guarded app and picks which screen to show from intent
 * extras and stored preferences. Every screen is built in code rather than from a layout.
 * handleIntent is the single entry point for both onCreate and onNewIntent. It first checks that
 * AnkiDroid is installed, then resolves a friction mode. From there it builds a time-bank screen,
 * starts the phrase sequence through showNextStep, shows a completion screen that grants a lease
 * and returns to the guarded app, or falls back to showLockScreen. Button clicks go to listener
 * classes that receive this activity, and unlocking runs through grantSessionLease, recordUnlock
 * and launchApp. Lifecycle callbacks keep the companion flags overlayVisible and visiblePackage in
 * step with the screen, while targetPackage and phraseQueue carry state between screens of one
 * overlay.
 */
package com.velvoro.ixranex

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.os.VibrationEffect
import android.util.TypedValue
import android.view.Gravity
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import app.ixranex.internal.OverlayActionListener
import app.ixranex.internal.OverlayChoiceListener
import app.ixranex.internal.OverlayDismissListener
import app.ixranex.internal.SmartScheduler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel

/**
 * Activity that hosts every overlay screen. Each screen replaces the whole content view through
 * setContentView, so only one screen exists at a time and handling a new intent discards whatever
 * was shown before.
 */
class OverlayActivity : Activity() {

    /**
     * Main-thread coroutine scope tied to this activity; onDestroy cancels it so work started in
     * it cannot outlive the overlay.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    /**
     * Built-in statements for phrase mode. showNextStep appends one of these, picked at random,
     * after the user's stored phrases, so a phrase run always ends with one built-in statement and
     * has exactly one screen when nothing is stored.
     */
    private val reminderPhrases = listOf(
        "I see what this app is designed to do. I am choosing to open it anyway.",
        "I know I might spend more time here than planned. Still, I am opting to proceed.",
        "I am reaching for a quick distraction right now. I am completely fine taking this break.",
        "I could be doing something more productive right now. Yet, I am choosing to spend a few minutes here.",
        "I know this feed is designed to keep me scrolling. I am entering with my eyes open.",
        "I feel a strong urge to check my phone. I am deciding to go ahead anyway.",
        "I know how easy it is to lose track of time in here. I take full ownership of stepping inside.",
        "I am looking for a moment of quick stimulation. I choose to move forward.",
        "I know my energy could be spent elsewhere right now. I am still deliberately opening this app.",
        "I feel the subtle pull of the algorithm. I am stepping into it on my own terms.",
        "I am stepping away from what I was doing. I choose this short diversion.",
        "I am trading stillness for screen time right now. I move forward intentionally.",
        "I am opening this app largely out of habit. I choose to carry out the action anyway.",
        "I know this might not add long-term value to my day. I consciously want to check it right now.",
        "I am swapping my focus for a bit of entertainment. I am completely okay with that choice.",
        "I feel bored or tired right now. I choose to let myself scroll for a bit.",
        "I am fully aware of what I am doing right now. I enter without any self-judgment.",
        "I am spending a piece of my attention here. I proceed with full clarity.",
        "I know how easy it is to scroll mindlessly. I choose to enter with clear intention.",
        "I am taking a pause from my current task. I consciously choose to continue into this app."
    )
    /**
     * Package the overlay is guarding, read from the target_package extra on every intent. It is
     * null when the extra is missing; screens then show the label "this app" and skip the unlock
     * steps that need a package.
     */
    private var targetPackage: String? = null
    /**
     * Phrases still to acknowledge in the current phrase run. Null means no run is in progress:
     * showNextStep builds the queue on first use and later calls pop from the same instance, and
     * handleIntent resets it to null so a new intent starts a fresh run.
     */
    private var phraseQueue: ArrayDeque<String>? = null
    /**
     * Main-looper handler for the delayed return after the completion screen. onDestroy clears all
     * its callbacks so a pending return cannot launch the app after the overlay is gone.
     */
    private val returnHandler = Handler(Looper.getMainLooper())

    /**
     * Saved instance state is not used; the screen is always rebuilt from the launch intent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleIntent(intent)
    }

    /**
     * setIntent must run before handleIntent because showLockScreen and showNextStep read extras
     * such as is_retrigger and session_minutes from the activity's intent property, not from this
     * parameter. Without it they would read the previous intent's extras.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleIntent(intent)
    }

    /**
     * Republishes both flags each time the overlay returns to the foreground, since onPause lowers
     * overlayVisible and another instance's onDestroy may have cleared visiblePackage.
     */
    override fun onResume() {
        super.onResume()
        overlayVisible = true
        visiblePackage = targetPackage
    }

    /**
     * Only overlayVisible is lowered here; visiblePackage keeps its value until onDestroy, so
     * readers can still tell which package the paused overlay belongs to.
     */
    override fun onPause() {
        super.onPause()
        overlayVisible = false
    }

    override fun onStop() {
        super.onStop()
        // Close the overlay when it is no longer visible while the screen is on
        val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
        // PowerManager.isInteractive is false once the screen turns off. Turning the screen off
        // therefore stops the activity without finishing it, and the same overlay is still there
        // on wake. Leaving it with the screen on, for example by switching apps, finishes it. The
        // isFinishing and isDestroyed checks avoid finishing an activity that a button has already
        // ended.
        if (pm.isInteractive && !isFinishing && !isDestroyed) {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        overlayVisible = false
        // visiblePackage is cleared only while it still names this overlay's package, so a newer
        // overlay that already published a different package keeps its value; overlayVisible is
        // lowered regardless.
        if (visiblePackage == targetPackage) {
            visiblePackage = null
        }
        scope.cancel()
        returnHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Back does not return to the guarded app: it sends the user home and removes this task.
     */
    override fun onBackPressed() {
        goHome()
    }

    /**
     * Decides which screen an intent gets. The AnkiDroid check runs before the friction mode is
     * read, so a missing AnkiDroid blocks every mode. After that, the when block either builds a
     * screen and returns, or falls through to the completion/lock decision at the end. A null
     * intent leaves the current screen as it is.
     */
    private fun handleIntent(intent: Intent?) {
        if (intent == null) return
        // Raised here as well as in onResume so the flag is already true while the first screen is
        // built, before the activity reaches onResume.
        overlayVisible = true

        targetPackage = intent.getStringExtra("target_package")
        visiblePackage = targetPackage
        val ankiMode = intent.getStringExtra("anki_mode_type")
        // card_target defaults to 3 cards. anki_mode_type and smart_label stay null when absent,
        // and a null anki_mode_type requests neither the missing nor the completion screen.
        val cardTarget = intent.getIntExtra("card_target", 3)
        val smartLabel = intent.getStringExtra("smart_label")

        // ── Check AnkiDroid installed ──
        val ankiInstalled = try {
            // getPackageInfo throws when the package is not installed, so reaching the next line
            // means AnkiDroid is present; any exception is treated as not installed.
            packageManager.getPackageInfo("com.ichi2.anki", 0)
            true
        } catch (e: Exception) { false }

        // Either the sender asked for this screen with "missing" or the local check failed. In
        // both cases it is shown whatever the friction mode is, and the method returns before any
        // preference is read.
        if (ankiMode == "missing" || !ankiInstalled) {
            // Show AnkiDroid missing screen
            val pkg = targetPackage
            // getAppLabel never returns null, so the label below can always be upper-cased and
            // interpolated.
            val appLabel = getAppLabel(pkg)
            var appIcon: android.graphics.drawable.Drawable? = null
            if (pkg != null) {
                try {
                    // An icon lookup failure is swallowed so the screen is still built, just
                    // without an icon.
                    appIcon = packageManager.getApplicationIcon(pkg)
                } catch (_: Exception) {}
            }

            // Every screen uses this frame: a black ScrollView with fillViewport, so the
            // RelativeLayout is at least as tall as the screen. That lets CENTER_IN_PARENT center
            // the card vertically while the content can still scroll when it is taller than the
            // screen.
            val scroll = ScrollView(this)
            scroll.isFillViewport = true
            scroll.setBackgroundColor(Color.parseColor("#000000"))

            val root = RelativeLayout(this)
            root.setPadding(dpToPx(24), dpToPx(36), dpToPx(24), dpToPx(36))

            val card = LinearLayout(this)
            card.orientation = LinearLayout.VERTICAL
            val cardBg = GradientDrawable()
            cardBg.setColor(Color.parseColor("#0D0D0D"))
            cardBg.setStroke(dpToPx(1), Color.parseColor("#262626"))
            cardBg.cornerRadius = dpToPx(28).toFloat()
            card.background = cardBg
            card.setPadding(dpToPx(24), dpToPx(32), dpToPx(24), dpToPx(32))
            card.gravity = Gravity.CENTER_HORIZONTAL

            val cardLp = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            cardLp.addRule(RelativeLayout.CENTER_IN_PARENT)

            // Icon
            if (appIcon != null) {
                val iv = ImageView(this)
                iv.setImageDrawable(appIcon)
                val ivLp = LinearLayout.LayoutParams(dpToPx(56), dpToPx(56))
                ivLp.bottomMargin = dpToPx(16)
                iv.layoutParams = ivLp
                card.addView(iv)
            }

            // App label
            val tvApp = TextView(this)
            tvApp.text = appLabel.uppercase()
            tvApp.setTextColor(Color.parseColor("#737373"))
            tvApp.textSize = 12f
            tvApp.typeface = Typeface.DEFAULT_BOLD
            tvApp.letterSpacing = 0.1f
            tvApp.gravity = Gravity.CENTER
            val appLp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            appLp.bottomMargin = dpToPx(8)
            tvApp.layoutParams = appLp
            card.addView(tvApp)

            // Title
            val tvTitle = TextView(this)
            tvTitle.text = "AnkiDroid Required"
            tvTitle.setTextColor(Color.WHITE)
            tvTitle.textSize = 22f
            tvTitle.typeface = Typeface.DEFAULT_BOLD
            tvTitle.gravity = Gravity.CENTER
            val titleLp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            titleLp.bottomMargin = dpToPx(12)
            tvTitle.layoutParams = titleLp
            card.addView(tvTitle)

            // Message
            val tvMsg = TextView(this)
            // The label is the same one shown in the header, so an unknown or missing package
            // reads "Install AnkiDroid to unlock this app and review your flashcards."
            tvMsg.text = "Install AnkiDroid to unlock $appLabel and review your flashcards."
            tvMsg.setTextColor(Color.parseColor("#A3A3A3"))
            tvMsg.textSize = 14f
            tvMsg.gravity = Gravity.CENTER
            tvMsg.setLineSpacing(dpToPx(4).toFloat(), 1f)
            val msgLp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            msgLp.bottomMargin = dpToPx(28)
            tvMsg.layoutParams = msgLp
            card.addView(tvMsg)

            // Store button — white bg, black text
            val storeBtn = Button(this)
            storeBtn.text = "Get AnkiDroid on Play Store"
            storeBtn.setTextColor(Color.BLACK)
            storeBtn.textSize = 15f
            storeBtn.typeface = Typeface.DEFAULT_BOLD
            storeBtn.isAllCaps = false
            val storeBg = GradientDrawable()
            storeBg.setColor(Color.WHITE)
            storeBg.cornerRadius = dpToPx(16).toFloat()
            storeBtn.background = storeBg
            storeBtn.minHeight = dpToPx(52)
            storeBtn.setPadding(dpToPx(16), dpToPx(13), dpToPx(16), dpToPx(13))
            storeBtn.gravity = Gravity.CENTER
            val storeLp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            storeLp.bottomMargin = dpToPx(12)
            storeBtn.layoutParams = storeLp
            // Both buttons on this screen delegate to OverlayActionListener with this activity and
            // a numeric code, 0 here and 1 for the close button; what each code does is decided
            // inside that listener.
            storeBtn.setOnClickListener(OverlayActionListener(this, 0))
            card.addView(storeBtn)

            // Close button
            val closeBtn = Button(this)
            closeBtn.text = "Close App"
            closeBtn.setTextColor(Color.WHITE)
            closeBtn.textSize = 15f
            closeBtn.typeface = Typeface.DEFAULT_BOLD
            closeBtn.isAllCaps = false
            val closeBg = GradientDrawable()
            closeBg.setColor(Color.parseColor("#141414"))
            closeBg.setStroke(dpToPx(1), Color.parseColor("#262626"))
            closeBg.cornerRadius = dpToPx(16).toFloat()
            closeBtn.background = closeBg
            closeBtn.minHeight = dpToPx(48)
            closeBtn.setPadding(dpToPx(16), dpToPx(12), dpToPx(16), dpToPx(12))
            closeBtn.gravity = Gravity.CENTER
            val closeLp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            closeBtn.layoutParams = closeLp
            closeBtn.setOnClickListener(OverlayActionListener(this, 1))
            card.addView(closeBtn)

            // The card is added with its RelativeLayout params here rather than through
            // layoutParams; that is what applies the centering rule.
            root.addView(card, cardLp)
            scroll.addView(root)
            setContentView(scroll)
            return
        }

        // An explicit force_mode extra wins over the stored friction_mode preference. The second
        // fallback covers a null coming back from preferences, so frictionMode is never null and
        // defaults to "anki".
        val frictionMode = intent.getStringExtra("force_mode") // Prefer explicitly requested trigger mode
            ?: getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE).getString("friction_mode", "anki")
            ?: "anki"

        // Branches that build their own screen return here. "anki" falls through, and so do
        // "mixed", "deepseek" and "phrase" when anki_mode_type is "completion"; those reach the
        // completion/lock decision after this block.
        when (frictionMode) {
            "time_bank" -> {
                val pkg = targetPackage
                val appLabel = getAppLabel(pkg)
                // Same icon handling as the missing screen, written as an expression: null for no
                // package or a failed lookup.
                val appIcon: android.graphics.drawable.Drawable? = if (pkg != null) {
                    try { packageManager.getApplicationIcon(pkg) } catch (_: Exception) { null }
                } else null

                val scroll = ScrollView(this)
                scroll.isFillViewport = true
                scroll.setBackgroundColor(Color.parseColor("#000000"))

                val root = RelativeLayout(this)
                root.setPadding(dpToPx(24), dpToPx(36), dpToPx(24), dpToPx(36))

                val card = LinearLayout(this)
                card.orientation = LinearLayout.VERTICAL
                val cardBg = GradientDrawable()
                cardBg.setColor(Color.parseColor("#0D0D0D"))
                cardBg.setStroke(dpToPx(1), Color.parseColor("#262626"))
                cardBg.cornerRadius = dpToPx(28).toFloat()
                card.background = cardBg
                card.setPadding(dpToPx(24), dpToPx(32), dpToPx(24), dpToPx(32))
                card.gravity = Gravity.CENTER_HORIZONTAL

                val cardLp = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                )
                cardLp.addRule(RelativeLayout.CENTER_IN_PARENT)

                // Icon
                if (appIcon != null) {
                    val iv = ImageView(this)
                    iv.setImageDrawable(appIcon)
                    val ivLp = LinearLayout.LayoutParams(dpToPx(56), dpToPx(56))
                    ivLp.bottomMargin = dpToPx(16)
                    iv.layoutParams = ivLp
                    card.addView(iv)
                }

                // App label
                val tvApp = TextView(this)
                tvApp.text = appLabel.uppercase()
                tvApp.setTextColor(Color.parseColor("#666666"))
                tvApp.textSize = 12f
                tvApp.typeface = Typeface.DEFAULT_BOLD
                tvApp.letterSpacing = 0.1f
                tvApp.gravity = Gravity.CENTER
                val appLp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                appLp.bottomMargin = dpToPx(8)
                tvApp.layoutParams = appLp
                card.addView(tvApp)

                val prefs = getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE)
                // Balance is stored in seconds and rounded up to whole minutes for display, so a
                // partial minute shows as a full one. For example, 61 s gives (61 + 59) / 60 = 2,
                // 60 s gives 1 and 0 s gives 0. A missing key reads as 0, which selects the empty
                // state.
                val balanceRemaining = prefs.getLong("time_bank_balance_seconds", 0L)
                val balanceMins = (balanceRemaining + 59) / 60

                val isCooldown = intent.getBooleanExtra("is_cooldown", false)
                // The cooldown end time is an absolute wall-clock value in milliseconds compared
                // with System.currentTimeMillis; the default of 0 is always in the past.
                val cooldownEndTimeMs = intent.getLongExtra("cooldown_end_time_ms", 0L)
                val now = System.currentTimeMillis()

                // Cooldown applies when the sender sets is_cooldown or passes an end time still in
                // the future. With no flag and an end time of 0 or in the past, building continues
                // with the normal time bank screen.
                if (isCooldown || cooldownEndTimeMs > now) {
                    // Cooldown Mode UI
                    val tvTitle = TextView(this)
                    tvTitle.text = "Productive Cooldown Break"
                    tvTitle.setTextColor(Color.parseColor("#F59E0B"))
                    tvTitle.textSize = 22f
                    tvTitle.typeface = Typeface.DEFAULT_BOLD
                    tvTitle.gravity = Gravity.CENTER
                    val titleLp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    titleLp.bottomMargin = dpToPx(8)
                    tvTitle.layoutParams = titleLp
                    card.addView(tvTitle)

                    // Remaining time is floored to whole seconds and clamped at 0, so a flag-only
                    // cooldown with a past or missing end time shows 00:00. For example, an end
                    // time 125,400 ms ahead gives 125 s, that is 2 minutes and 5 seconds, shown as
                    // "02:05". The text is computed once when the screen is built.
                    val remainingSec = Math.max(0L, (cooldownEndTimeMs - now) / 1000)
                    val minutes = remainingSec / 60
                    val seconds = remainingSec % 60
                    val formattedTimer = String.format("%02d:%02d", minutes, seconds)

                    val tvTimer = TextView(this)
                    tvTimer.text = "⏳ $formattedTimer remaining"
                    tvTimer.setTextColor(Color.WHITE)
                    tvTimer.textSize = 18f
                    tvTimer.typeface = Typeface.DEFAULT_BOLD
                    tvTimer.gravity = Gravity.CENTER
                    val timerLp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    timerLp.bottomMargin = dpToPx(16)
                    tvTimer.layoutParams = timerLp
                    card.addView(tvTimer)

                    val tvMsg = TextView(this)
                    tvMsg.text = "Doomscrolling is paused to let your mind decompress.\n\nReview flashcards in Anki to immediately clear this cooldown and earn new scroll minutes!"
                    tvMsg.setTextColor(Color.parseColor("#A0A0A0"))
                    tvMsg.textSize = 14f
                    tvMsg.gravity = Gravity.CENTER
                    tvMsg.setLineSpacing(0f, 1.2f)
                    val msgLp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    msgLp.bottomMargin = dpToPx(24)
                    tvMsg.layoutParams = msgLp
                    card.addView(tvMsg)

                    val btnStudy = Button(this)
                    btnStudy.text = "Study Anki to Clear Cooldown"
                    btnStudy.setTextColor(Color.WHITE)
                    btnStudy.textSize = 15f
                    btnStudy.typeface = Typeface.DEFAULT_BOLD
                    btnStudy.isAllCaps = false
                    val studyBg = GradientDrawable()
                    studyBg.setColor(Color.parseColor("#3B82F6"))
                    studyBg.cornerRadius = dpToPx(16).toFloat()
                    btnStudy.background = studyBg
                    btnStudy.minHeight = dpToPx(50)
                    btnStudy.setPadding(dpToPx(16), dpToPx(13), dpToPx(16), dpToPx(13))
                    btnStudy.gravity = Gravity.CENTER
                    val studyLp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    studyLp.bottomMargin = dpToPx(12)
                    btnStudy.layoutParams = studyLp
                    // Action code 2 is also the code of the flashcard button on the phrase screen,
                    // so both routes hand the same code to OverlayActionListener.
                    btnStudy.setOnClickListener(OverlayActionListener(this, 2))
                    card.addView(btnStudy)

                    val btnClose = Button(this)
                    btnClose.text = "Take a Break (Close)"
                    btnClose.setTextColor(Color.WHITE)
                    btnClose.textSize = 14f
                    btnClose.typeface = Typeface.DEFAULT_BOLD
                    btnClose.isAllCaps = false
                    val closeBg = GradientDrawable()
                    closeBg.setColor(Color.parseColor("#262626"))
                    closeBg.cornerRadius = dpToPx(16).toFloat()
                    btnClose.background = closeBg
                    btnClose.minHeight = dpToPx(48)
                    btnClose.setPadding(dpToPx(16), dpToPx(12), dpToPx(16), dpToPx(12))
                    btnClose.gravity = Gravity.CENTER
                    val closeLp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    btnClose.layoutParams = closeLp
                    // Leaves through the home screen and removes the overlay task instead of
                    // returning to the guarded app.
                    btnClose.setOnClickListener {
                        goHome()
                        finishAndRemoveTask()
                    }
                    card.addView(btnClose)

                    root.addView(card, cardLp)
                    scroll.addView(root)
                    setContentView(scroll)
                    return
                }

                // Normal Time Bank Mode
                val tvTitle = TextView(this)
                // Title, message and button choice all test the raw seconds, not the rounded
                // minutes, so a balance of 1 s already counts as active and shows "1 minute".
                tvTitle.text = if (balanceRemaining <= 0L) "Time Bank Empty" else "Time Bank Active"
                tvTitle.setTextColor(Color.WHITE)
                tvTitle.textSize = 22f
                tvTitle.typeface = Typeface.DEFAULT_BOLD
                tvTitle.gravity = Gravity.CENTER
                val titleLp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                titleLp.bottomMargin = dpToPx(12)
                tvTitle.layoutParams = titleLp
                card.addView(tvTitle)

                // Seconds earned per reviewed card, defaulting to 60; it is used only in the
                // empty-balance text.
                val secondsPerCard = prefs.getInt("anki_card_seconds", 60)

                val tvMsg = TextView(this)
                // Example: with 90 s stored, balanceMins is 2 and the text reads "2 minutes
                // available in Time Bank."; with exactly 60 s it is 1 and the plural s is dropped.
                tvMsg.text = if (balanceRemaining <= 0L) {
                    "No minutes remaining in Time Bank.\nReview flashcards (1 card = ${secondsPerCard}s) to earn time for $appLabel."
                } else {
                    "$balanceMins minute${if (balanceMins==1L) "" else "s"} available in Time Bank."
                }
                tvMsg.setTextColor(Color.parseColor("#A0A0A0"))
                tvMsg.textSize = 14f
                tvMsg.gravity = Gravity.CENTER
                tvMsg.setLineSpacing(0f, 1.2f)
                val msgLp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                msgLp.bottomMargin = dpToPx(24)
                tvMsg.layoutParams = msgLp
                card.addView(tvMsg)

                // Buttons
                if (balanceRemaining <= 0L) {
                    val btnAnki = Button(this)
                    btnAnki.text = "Review 5 Flashcards (+5 mins)"
                    btnAnki.setTextColor(Color.WHITE)
                    btnAnki.textSize = 15f
                    btnAnki.typeface = Typeface.DEFAULT_BOLD
                    val ankiBg = GradientDrawable()
                    ankiBg.setColor(Color.parseColor("#22C55E"))
                    ankiBg.cornerRadius = dpToPx(16).toFloat()
                    btnAnki.background = ankiBg
                    btnAnki.isAllCaps = false
                    btnAnki.minHeight = dpToPx(50)
                    btnAnki.setPadding(dpToPx(16), dpToPx(13), dpToPx(16), dpToPx(13))
                    btnAnki.gravity = Gravity.CENTER
                    val ankiLp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    ankiLp.bottomMargin = dpToPx(10)
                    btnAnki.layoutParams = ankiLp
                    // OverlayChoiceListener takes a choice index first. This screen passes 0 with
                    // the guarded package here, 1 with a focus app's package on each row, and 2
                    // with the guarded package on the continue button.
                    btnAnki.setOnClickListener(OverlayChoiceListener(0, this, pkg))
                    card.addView(btnAnki)

                    val btnOpenAnki = Button(this)
                    btnOpenAnki.text = "Open AnkiDroid Directly"
                    btnOpenAnki.setTextColor(Color.WHITE)
                    btnOpenAnki.textSize = 14f
                    btnOpenAnki.typeface = Typeface.DEFAULT_BOLD
                    val openBg = GradientDrawable()
                    openBg.setColor(Color.parseColor("#1C1C1E"))
                    openBg.setStroke(dpToPx(1), Color.parseColor("#3A3A3C"))
                    openBg.cornerRadius = dpToPx(16).toFloat()
                    btnOpenAnki.background = openBg
                    btnOpenAnki.isAllCaps = false
                    btnOpenAnki.minHeight = dpToPx(46)
                    btnOpenAnki.setPadding(dpToPx(16), dpToPx(12), dpToPx(16), dpToPx(12))
                    btnOpenAnki.gravity = Gravity.CENTER
                    val openLp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    openLp.bottomMargin = dpToPx(16)
                    btnOpenAnki.layoutParams = openLp
                    // Action code 4 is used only by this button in this file.
                    btnOpenAnki.setOnClickListener(OverlayActionListener(this, 4))
                    card.addView(btnOpenAnki)
                }

                // Focus Apps Menu
                val focusApps = prefs.getStringSet("focus_packages", emptySet<String>()) ?: emptySet<String>()
                if (focusApps.isNotEmpty()) {
                    val tvFocusTitle = TextView(this)
                    tvFocusTitle.text = "OR USE FOCUS APPS TO EARN TIME"
                    tvFocusTitle.setTextColor(Color.parseColor("#8E8E93"))
                    tvFocusTitle.textSize = 11f
                    tvFocusTitle.typeface = Typeface.DEFAULT_BOLD
                    tvFocusTitle.letterSpacing = 0.08f
                    val ftLp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    ftLp.bottomMargin = dpToPx(12)
                    tvFocusTitle.layoutParams = ftLp
                    card.addView(tvFocusTitle)

                    val focusScroll = ScrollView(this)
                    // Lets this inner list scroll inside the outer ScrollView that holds the whole
                    // screen.
                    focusScroll.isNestedScrollingEnabled = true
                    // The inner list gets a fixed 220 dp height once the set has more than three
                    // entries, so it scrolls within the card. The count includes packages the loop
                    // below skips as not installed, so the list can be fixed-height while showing
                    // fewer rows.
                    val scrollLp = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        if (focusApps.size > 3) dpToPx(220) else LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    scrollLp.bottomMargin = dpToPx(20)
                    focusScroll.layoutParams = scrollLp

                    val focusContainer = LinearLayout(this)
                    focusContainer.orientation = LinearLayout.VERTICAL
                    focusContainer.layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )

                    // Each package is probed with getPackageInfo and skipped when that throws, so
                    // uninstalled focus apps never get a row. Rows follow the set's iteration
                    // order.
                    for (fPkg in focusApps) {
                        try {
                            packageManager.getPackageInfo(fPkg, 0)
                        } catch (_: Exception) {
                            continue
                        }

                        val row = LinearLayout(this)
                        row.orientation = LinearLayout.HORIZONTAL
                        row.gravity = Gravity.CENTER_VERTICAL
                        val rowBg = GradientDrawable()
                        rowBg.setColor(Color.parseColor("#1C1C1E"))
                        rowBg.setStroke(dpToPx(1), Color.parseColor("#2C2C2E"))
                        rowBg.cornerRadius = dpToPx(14).toFloat()
                        row.background = rowBg
                        row.setPadding(dpToPx(16), dpToPx(12), dpToPx(16), dpToPx(12))
                        val rowLp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                        rowLp.bottomMargin = dpToPx(8)
                        row.layoutParams = rowLp

                        // The whole row is the touch target, so tapping the icon or the label both
                        // trigger the choice.
                        row.setOnClickListener(OverlayChoiceListener(1, this, fPkg))

                        val fIcon: android.graphics.drawable.Drawable? = try {
                            packageManager.getApplicationIcon(fPkg)
                        } catch (_: Exception) { null }

                        if (fIcon != null) {
                            val ivIcon = ImageView(this)
                            val iconSize = dpToPx(24)
                            // The icon is first drawn into a 24 dp square ARGB bitmap because
                            // RoundedBitmapDrawable wraps a bitmap; isCircular then clips it to a
                            // circle. For example, at a density of 3.0 the bitmap is 72 by 72
                            // pixels.
                            val bitmap = android.graphics.Bitmap.createBitmap(iconSize, iconSize, android.graphics.Bitmap.Config.ARGB_8888)
                            val canvas = android.graphics.Canvas(bitmap)
                            fIcon.setBounds(0, 0, iconSize, iconSize)
                            fIcon.draw(canvas)
                            val circularDrawable = RoundedBitmapDrawableFactory.create(resources, bitmap)
                            circularDrawable.isCircular = true
                            circularDrawable.setBounds(0, 0, iconSize, iconSize)
                            ivIcon.setImageDrawable(circularDrawable)
                            val ivLp = LinearLayout.LayoutParams(dpToPx(24), dpToPx(24))
                            ivLp.rightMargin = dpToPx(12)
                            ivIcon.layoutParams = ivLp
                            row.addView(ivIcon)
                        }

                        val tvLabel = TextView(this)
                        // Each row looks up its own label, so a package whose label cannot be read
                        // still gets a row titled "this app".
                        tvLabel.text = getAppLabel(fPkg)
                        tvLabel.setTextColor(Color.WHITE)
                        tvLabel.textSize = 14f
                        tvLabel.typeface = Typeface.DEFAULT_BOLD
                        row.addView(tvLabel)

                        focusContainer.addView(row)
                    }
                    focusScroll.addView(focusContainer)
                    card.addView(focusScroll)
                }

                // Continue button if we have balance left
                if (balanceRemaining > 0L && pkg != null) {
                    val btnCont = Button(this)
                    btnCont.text = "Continue to $appLabel"
                    btnCont.setTextColor(Color.BLACK)
                    btnCont.textSize = 15f
                    btnCont.typeface = Typeface.DEFAULT_BOLD
                    val contBg = GradientDrawable()
                    contBg.setColor(Color.WHITE)
                    contBg.cornerRadius = dpToPx(16).toFloat()
                    btnCont.background = contBg
                    btnCont.isAllCaps = false
                    btnCont.minHeight = dpToPx(50)
                    btnCont.setPadding(dpToPx(16), dpToPx(13), dpToPx(16), dpToPx(13))
                    btnCont.gravity = Gravity.CENTER
                    val contLp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    contLp.bottomMargin = dpToPx(10)
                    btnCont.layoutParams = contLp
                    btnCont.setOnClickListener(OverlayChoiceListener(2, this, pkg))
                    card.addView(btnCont)
                }

                // This close button is added in every time bank state that is not a cooldown, so
                // the screen always has a way out.
                val btnCloseOverlay = Button(this)
                btnCloseOverlay.text = "Close"
                btnCloseOverlay.setTextColor(Color.WHITE)
                btnCloseOverlay.textSize = 14f
                btnCloseOverlay.typeface = Typeface.DEFAULT_BOLD
                val closeBg2 = GradientDrawable()
                closeBg2.setColor(Color.parseColor("#262626"))
                closeBg2.cornerRadius = dpToPx(16).toFloat()
                btnCloseOverlay.background = closeBg2
                btnCloseOverlay.isAllCaps = false
                btnCloseOverlay.minHeight = dpToPx(48)
                btnCloseOverlay.setPadding(dpToPx(16), dpToPx(12), dpToPx(16), dpToPx(12))
                btnCloseOverlay.gravity = Gravity.CENTER
                val closeLp2 = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                btnCloseOverlay.layoutParams = closeLp2
                btnCloseOverlay.setOnClickListener {
                    goHome()
                    finishAndRemoveTask()
                }
                card.addView(btnCloseOverlay)

                root.addView(card, cardLp)
                scroll.addView(root)
                setContentView(scroll)
                return
            }
            "mixed", "deepseek" -> {
                // Mixed and deepseek share the plain lock screen; only a completion intent reaches
                // the completion screen below.
                if (ankiMode == "completion") {
                    // Fall through to the standard anki completion check block below
                } else {
                    showLockScreen(cardTarget, targetPackage, smartLabel)
                    return
                }
            }
            "phrase" -> {
                // Completion unlocks still run in phrase mode
                if (ankiMode == "completion") {
                    // Fall through to the standard anki completion check block below
                } else {
                    // Clearing the queue makes showNextStep build a new one from the current
                    // preferences, so a repeated intent restarts the phrases from the first one
                    // instead of continuing an old run.
                    phraseQueue = null
                    showNextStep()
                    return
                }
            }
            "anki" -> {
                // Standard Anki mode continues below
            }
            else -> {
                // Unknown modes always show the lock screen
                showLockScreen(cardTarget, targetPackage, smartLabel)
                return
            }
        }

        // Reached in "anki" mode and by completion intents in "mixed", "deepseek" and "phrase".
        // session_minutes defaults to 15 minutes.
        if (ankiMode == "completion") {
            val pkg = targetPackage
            val appLabel = getAppLabel(pkg)
            val sessionMins = intent.getIntExtra("session_minutes", 15)
            // Bonus styling needs both the is_supercharged extra and
            // SmartScheduler.isDailyQuotaReached to be true. If either is false, the normal stroke
            // and check colours are used and no bonus line is added.
            val isSupercharged = intent.getBooleanExtra("is_supercharged", false) && SmartScheduler.isDailyQuotaReached(this)

            // ── ANKI COMPLETION VIEW ──
            val scroll = ScrollView(this)
            scroll.isFillViewport = true
            scroll.setBackgroundColor(Color.parseColor("#000000"))

            val root = RelativeLayout(this)
            root.setPadding(dpToPx(24), dpToPx(36), dpToPx(24), dpToPx(36))

            val card = LinearLayout(this)
            card.orientation = LinearLayout.VERTICAL
            val cardBg = GradientDrawable()
            cardBg.setColor(Color.parseColor("#0D0D0D"))
            cardBg.setStroke(dpToPx(1), if(isSupercharged) Color.parseColor("#F59E0B") else Color.parseColor("#22C55E"))
            cardBg.cornerRadius = dpToPx(28).toFloat()
            card.background = cardBg
            card.setPadding(dpToPx(24), dpToPx(36), dpToPx(24), dpToPx(36))
            card.gravity = Gravity.CENTER_HORIZONTAL

            val cardLp = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            cardLp.addRule(RelativeLayout.CENTER_IN_PARENT)

            // ── Animated checkmark circle ──
            val checkContainer = FrameLayout(this)
            val checkBg = GradientDrawable()
            checkBg.setColor(Color.parseColor(if(isSupercharged) "#2A1D05" else "#1B382B"))
            checkBg.setStroke(dpToPx(2), Color.parseColor(if(isSupercharged) "#F59E0B" else "#22C55E"))
            checkBg.shape = GradientDrawable.OVAL
            checkContainer.background = checkBg
            val checkLp = LinearLayout.LayoutParams(dpToPx(72), dpToPx(72))
            checkLp.bottomMargin = dpToPx(20)
            checkContainer.layoutParams = checkLp

            val checkText = TextView(this)
            checkText.text = "✓"
            checkText.setTextColor(Color.parseColor(if(isSupercharged) "#F59E0B" else "#22C55E"))
            checkText.textSize = 34f
            checkText.typeface = Typeface.DEFAULT_BOLD
            checkText.gravity = Gravity.CENTER
            checkText.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            checkContainer.addView(checkText)

            // Animate the check container
            val slideUp = TranslateAnimation(0f, 0f, dpToPx(12).toFloat(), 0f).apply {
                duration = 450
            }
            checkContainer.startAnimation(slideUp)

            card.addView(checkContainer)

            // "Unlocked"
            val tvUnlocked = TextView(this)
            tvUnlocked.text = "Unlocked"
            tvUnlocked.setTextColor(Color.WHITE)
            tvUnlocked.textSize = 23f
            tvUnlocked.typeface = Typeface.DEFAULT_BOLD
            tvUnlocked.gravity = Gravity.CENTER
            val tuLp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            tuLp.bottomMargin = dpToPx(8)
            tvUnlocked.layoutParams = tuLp
            card.addView(tvUnlocked)

            // Reward text
            val tvReward = TextView(this)
            // Example: with card_target 3 and session_minutes 15 this reads "+3 cards reviewed ·
            // 15 mins granted". Both numbers come straight from the extras, not from any count
            // kept here.
            tvReward.text = "+$cardTarget cards reviewed · $sessionMins mins granted"
            tvReward.setTextColor(Color.parseColor("#4ADE80"))
            tvReward.textSize = 14f
            tvReward.typeface = Typeface.DEFAULT_BOLD
            tvReward.gravity = Gravity.CENTER
            val rwLp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            rwLp.bottomMargin = dpToPx(6)
            tvReward.layoutParams = rwLp
            card.addView(tvReward)

            // The bonus line repeats sessionMins; no extra minutes are computed here, the same
            // value is passed to grantSessionLease below.
            if (isSupercharged) {
                val tvBonus = TextView(this)
                tvBonus.text = "Bonus time applied ($sessionMins mins)"
                tvBonus.setTextColor(Color.parseColor("#F59E0B"))
                tvBonus.textSize = 12f
                tvBonus.typeface = Typeface.DEFAULT_BOLD
                tvBonus.gravity = Gravity.CENTER
                card.addView(tvBonus)
            }

            root.addView(card, cardLp)
            scroll.addView(root)
            // The screen is shown before the side effects below, so it is already visible while
            // the lease is granted and the unlock is recorded.
            setContentView(scroll)

            // Vibrate and grant lease
            vibrate()
            // The lease and the unlock record both need a package. Without one, the screen still
            // vibrates and closes after the delay, but nothing is granted.
            if (pkg != null) {
                app.session.util.AnkiSessionHelper.grantSessionLease(
                    pkg, sessionMins
                )
                recordUnlock(pkg, "anki")
            }

            // Return to target app after delay
            returnHandler.postDelayed({
                if (pkg != null) launchApp(pkg)
                finish()
            }, 1200)

        } else {
            // ── DEFAULT / LOCKED VIEW ──
            showLockScreen(cardTarget, targetPackage, smartLabel)
        }
    }

    /**
     * Builds the default gate for the guarded app. cardTarget and smartLabel arrive as parameters,
     * while is_retrigger, session_minutes and is_supercharged are read from the activity's current
     * intent, which is why onNewIntent replaces that intent first.
     */
    private fun showLockScreen(cardTarget: Int, pkg: String?, smartLabel: String?) {
        val appLabel = getAppLabel(pkg)
        var appIcon: android.graphics.drawable.Drawable? = null
        if (pkg != null) {
            try {
                appIcon = packageManager.getApplicationIcon(pkg)
            } catch (_: Exception) {}
        }

        // is_retrigger switches the wording from a first lock to an expired session;
        // session_minutes defaults to 15 here, as in the completion path.
        val isRetrigger = intent.getBooleanExtra("is_retrigger", false)
        val sessionMins = intent.getIntExtra("session_minutes", 15)
        val isSupercharged = intent.getBooleanExtra("is_supercharged", false) && SmartScheduler.isDailyQuotaReached(this)

        val scroll = ScrollView(this)
        scroll.isFillViewport = true
        scroll.setBackgroundColor(Color.parseColor("#000000"))

        val root = RelativeLayout(this)
        root.setPadding(dpToPx(24), dpToPx(36), dpToPx(24), dpToPx(36))

        // ── Dark card ──
        val card = LinearLayout(this)
        card.orientation = LinearLayout.VERTICAL
        val cardBg = GradientDrawable()
        cardBg.setColor(Color.parseColor("#0D0D0D")) // very dark
        // Supercharged state is shown three ways on this screen: the card stroke, the badge below
        // and the primary button fill.
        cardBg.setStroke(dpToPx(1), if(isSupercharged) Color.parseColor("#F59E0B") else Color.parseColor("#262626"))
        cardBg.cornerRadius = dpToPx(28).toFloat()
        card.background = cardBg
        card.setPadding(dpToPx(24), dpToPx(32), dpToPx(24), dpToPx(32))
        card.gravity = Gravity.CENTER_HORIZONTAL

        val cardLp = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        cardLp.addRule(RelativeLayout.CENTER_IN_PARENT)

        // ── App icon ──
        if (appIcon != null) {
            val iv = ImageView(this)
            iv.setImageDrawable(appIcon)
            val ivLp = LinearLayout.LayoutParams(dpToPx(56), dpToPx(56))
            ivLp.bottomMargin = dpToPx(14)
            iv.layoutParams = ivLp
            card.addView(iv)
        }

        // ── BONUS TIME ACTIVE Event badge ──
        if (isSupercharged) {
            val badge = TextView(this)
            badge.text = "⚡ BONUS TIME ACTIVE"
            badge.setTextColor(Color.parseColor("#F59E0B"))
            badge.textSize = 11f
            badge.typeface = Typeface.DEFAULT_BOLD
            badge.letterSpacing = 0.06f
            badge.gravity = Gravity.CENTER
            val bgBadge = GradientDrawable()
            bgBadge.setColor(Color.parseColor("#1F1400"))
            bgBadge.setStroke(dpToPx(1), Color.parseColor("#F59E0B"))
            bgBadge.cornerRadius = dpToPx(12).toFloat()
            badge.background = bgBadge
            badge.setPadding(dpToPx(10), dpToPx(4), dpToPx(10), dpToPx(4))
            val badgeLp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            badgeLp.bottomMargin = dpToPx(10)
            badge.layoutParams = badgeLp
            card.addView(badge)
        }

        // ── App label ──
        val tvApp = TextView(this)
        tvApp.text = appLabel.uppercase()
        tvApp.setTextColor(Color.parseColor("#666666")) // gray
        tvApp.textSize = 12f
        tvApp.typeface = Typeface.DEFAULT_BOLD
        tvApp.letterSpacing = 0.1f
        tvApp.gravity = Gravity.CENTER
        val appLp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        appLp.bottomMargin = dpToPx(6)
        tvApp.layoutParams = appLp
        card.addView(tvApp)

        // ── Title ──
        val tvTitle = TextView(this)
        tvTitle.text = if (isRetrigger) "Time Expired" else "App Locked"
        tvTitle.setTextColor(Color.WHITE)
        tvTitle.textSize = 22f
        tvTitle.typeface = Typeface.DEFAULT_BOLD
        tvTitle.gravity = Gravity.CENTER
        val titleLp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        titleLp.bottomMargin = dpToPx(10)
        tvTitle.layoutParams = titleLp
        card.addView(tvTitle)

        // ── Info message ──
        val tvMsg = TextView(this)
        // Example with cardTarget 3, 15 minutes and no resolvable label: "Review 3 cards to unlock
        // this app for 15 mins.", or for a retrigger "Review 3 cards for +15 mins of this app."
        tvMsg.text = if (isRetrigger) {
            "Review $cardTarget cards for +$sessionMins mins of $appLabel."
        } else {
            "Review $cardTarget cards to unlock $appLabel for $sessionMins mins."
        }
        tvMsg.setTextColor(Color.parseColor("#AAAAAA"))
        tvMsg.textSize = 14f
        tvMsg.gravity = Gravity.CENTER
        tvMsg.setLineSpacing(dpToPx(4).toFloat(), 1f)
        val msgLp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        msgLp.bottomMargin = dpToPx(24)
        tvMsg.layoutParams = msgLp
        card.addView(tvMsg)

        // ── Smart context label ──
        if (smartLabel != null) {
            val smartCtx = LinearLayout(this)
            smartCtx.orientation = LinearLayout.HORIZONTAL
            smartCtx.gravity = Gravity.CENTER
            val ctxLp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            ctxLp.bottomMargin = dpToPx(8)
            smartCtx.layoutParams = ctxLp
            smartCtx.setPadding(0, 0, 0, dpToPx(18))
            val ctxBg = GradientDrawable()
            ctxBg.setColor(Color.parseColor("#141820"))
            ctxBg.setStroke(dpToPx(1), Color.parseColor("#2563EB"))
            ctxBg.cornerRadius = dpToPx(12).toFloat()
            val ctxTv = TextView(this)
            ctxTv.text = "⚡ $smartLabel · $sessionMins mins"
            ctxTv.setTextColor(Color.parseColor("#60A5FA"))
            ctxTv.textSize = 11.5f
            ctxTv.typeface = Typeface.DEFAULT_BOLD
            ctxTv.letterSpacing = 0.03f
            ctxTv.gravity = Gravity.CENTER
            ctxTv.background = ctxBg
            ctxTv.setPadding(dpToPx(12), dpToPx(6), dpToPx(12), dpToPx(6))
            smartCtx.addView(ctxTv)
            card.addView(smartCtx)
        }

        // ── Primary action button ──
        val btnPrimary = Button(this)
        // The same cardTarget shown in the message is passed to the click listener, so the label
        // and the requested review count always match.
        btnPrimary.text = "Start Review ($cardTarget Cards)"
        btnPrimary.setTextColor(Color.BLACK)
        btnPrimary.textSize = 15f
        btnPrimary.typeface = Typeface.DEFAULT_BOLD
        btnPrimary.isAllCaps = false
        val primaryBg = GradientDrawable()
        primaryBg.setColor(if(isSupercharged) Color.parseColor("#F59E0B") else Color.WHITE)
        primaryBg.cornerRadius = dpToPx(16).toFloat()
        btnPrimary.background = primaryBg
        btnPrimary.minHeight = dpToPx(52)
        btnPrimary.setPadding(dpToPx(16), dpToPx(14), dpToPx(16), dpToPx(14))
        btnPrimary.gravity = Gravity.CENTER
        val primaryLp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        primaryLp.bottomMargin = dpToPx(12)
        btnPrimary.layoutParams = primaryLp
        // The primary action goes to OverlayDismissListener with the card count, this activity and
        // the package; the review flow starts there, not in this class.
        btnPrimary.setOnClickListener(OverlayDismissListener(cardTarget, this, pkg))
        card.addView(btnPrimary)

        // ── Secondary "Close App" button ──
        val btnClose = Button(this)
        btnClose.text = "Close App"
        btnClose.setTextColor(Color.WHITE)
        btnClose.textSize = 15f
        btnClose.typeface = Typeface.DEFAULT_BOLD
        btnClose.isAllCaps = false
        val closeBg = GradientDrawable()
        closeBg.setColor(Color.parseColor("#1A1A1A"))
        closeBg.setStroke(dpToPx(1), Color.parseColor("#333333"))
        closeBg.cornerRadius = dpToPx(16).toFloat()
        btnClose.background = closeBg
        btnClose.minHeight = dpToPx(50)
        btnClose.setPadding(dpToPx(16), dpToPx(13), dpToPx(16), dpToPx(13))
        btnClose.gravity = Gravity.CENTER
        val closeLp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        btnClose.layoutParams = closeLp
        // Same exit as the other close buttons: home screen, then the overlay task is removed.
        btnClose.setOnClickListener {
            goHome()
            finishAndRemoveTask()
        }
        card.addView(btnClose)

        root.addView(card, cardLp)
        scroll.addView(root)
        setContentView(scroll)
    }


    /**
     * First tries a VIEW intent aimed at the AnkiDroid package, carrying the target app, card
     * count, deck name and a mode string as extras. If starting it throws, it falls back to
     * AnkiDroid's launcher intent, and if that is missing or fails it shows a toast. In every case
     * the overlay task is finished and removed afterwards.
     */
    private fun openAnki(cardTarget: Int, pkg: String?) {
        try {
            val uri = Uri.parse("ankidroid://dummy")
            val ankiIntent = Intent(Intent.ACTION_VIEW, uri)
            // setPackage restricts resolution to AnkiDroid, so no other app that handles the same
            // scheme is picked.
            ankiIntent.setPackage("com.ichi2.anki")
            ankiIntent.putExtra("target_app", pkg)
            ankiIntent.putExtra("mode", "prototype")
            ankiIntent.putExtra("completion_target", cardTarget)
            ankiIntent.putExtra("requested_deck", "All")
            // NEW_TASK starts AnkiDroid in its own task, separate from the overlay task that is
            // removed right after.
            ankiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(ankiIntent)
        } catch (_: Exception) {
            try {
                val launchIntent = packageManager.getLaunchIntentForPackage("com.ichi2.anki")
                if (launchIntent != null) {
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(launchIntent)
                } else {
                    Toast.makeText(this, "AnkiDroid is not installed", Toast.LENGTH_LONG).show()
                }
            } catch (_: Exception) {
                Toast.makeText(this, "Could not open AnkiDroid", Toast.LENGTH_LONG).show()
            }
        }
        finishAndRemoveTask()
    }

    /**
     * Shows one phrase per call. The first call after a reset builds the queue from the stored
     * phrases set followed by one random built-in phrase, and each later call pops the next. For
     * example, with two stored phrases there are three screens, and the call after the third finds
     * the queue empty and unlocks. Stored phrases come from a Set, so their order follows its
     * iteration order.
     */
    fun showNextStep() {
        val pkg = targetPackage
        // A missing phrases key yields an empty set, leaving only the random built-in phrase in
        // the queue.
        val queue = phraseQueue ?: ArrayDeque(
            (getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE).getStringSet("phrases", null) ?: emptySet<String>())
                .toList() + reminderPhrases.random()
        ).also { phraseQueue = it }
        val phrase = queue.removeFirstOrNull()
        // An empty queue means every phrase was shown. With a package, the lease is granted for
        // session_minutes (default 15), the unlock is recorded as "phrase" and the app is
        // launched; otherwise the overlay just closes.
        if (phrase == null) {
            // Every phrase acknowledged: unlock as the completion view does
            if (pkg != null) {
                app.session.util.AnkiSessionHelper.grantSessionLease(
                    pkg, intent.getIntExtra("session_minutes", 15)
                )
                recordUnlock(pkg, "phrase")
                launchApp(pkg)
            } else {
                finish()
            }
            return
        }

        // Built from the same frame and card as the other screens; the header has no bottom margin
        // because the phrase carries its own top margin of 16 dp.
        val scroll = ScrollView(this)
        scroll.isFillViewport = true
        scroll.setBackgroundColor(Color.parseColor("#000000"))

        val root = RelativeLayout(this)
        root.setPadding(dpToPx(24), dpToPx(36), dpToPx(24), dpToPx(36))

        val card = LinearLayout(this)
        card.orientation = LinearLayout.VERTICAL
        val cardBg = GradientDrawable()
        cardBg.setColor(Color.parseColor("#0D0D0D"))
        cardBg.setStroke(dpToPx(1), Color.parseColor("#262626"))
        cardBg.cornerRadius = dpToPx(28).toFloat()
        card.background = cardBg
        card.setPadding(dpToPx(24), dpToPx(32), dpToPx(24), dpToPx(32))
        card.gravity = Gravity.CENTER_HORIZONTAL

        val cardLp = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        cardLp.addRule(RelativeLayout.CENTER_IN_PARENT)

        val tvApp = TextView(this)
        tvApp.text = getAppLabel(pkg).uppercase()
        tvApp.setTextColor(Color.parseColor("#666666"))
        tvApp.textSize = 12f
        tvApp.typeface = Typeface.DEFAULT_BOLD
        tvApp.letterSpacing = 0.1f
        tvApp.gravity = Gravity.CENTER
        card.addView(tvApp)

        val tvPhrase = TextView(this)
        // The phrase is wrapped in typographic quotation marks; the queue stores it without them.
        tvPhrase.text = "“$phrase”"
        tvPhrase.setTextColor(Color.WHITE)
        tvPhrase.textSize = 18f
        tvPhrase.gravity = Gravity.CENTER
        tvPhrase.setLineSpacing(dpToPx(4).toFloat(), 1f)
        val phraseLp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        phraseLp.setMargins(0, dpToPx(16), 0, dpToPx(28))
        tvPhrase.layoutParams = phraseLp
        card.addView(tvPhrase)

        val btnAck = Button(this)
        btnAck.text = "I acknowledge"
        btnAck.setTextColor(Color.BLACK)
        btnAck.textSize = 15f
        btnAck.typeface = Typeface.DEFAULT_BOLD
        btnAck.isAllCaps = false
        val ackBg = GradientDrawable()
        ackBg.setColor(Color.WHITE)
        ackBg.cornerRadius = dpToPx(16).toFloat()
        btnAck.background = ackBg
        btnAck.minHeight = dpToPx(52)
        val ackLp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        ackLp.bottomMargin = dpToPx(12)
        btnAck.layoutParams = ackLp
        // The acknowledge button passes action code 3. This screen never pops a phrase itself;
        // only the next call to showNextStep advances the run.
        btnAck.setOnClickListener(OverlayActionListener(this, 3))
        card.addView(btnAck)

        val btnAnki = Button(this)
        btnAnki.text = "Review Flashcards Instead"
        btnAnki.setTextColor(Color.WHITE)
        btnAnki.textSize = 15f
        btnAnki.typeface = Typeface.DEFAULT_BOLD
        btnAnki.isAllCaps = false
        val ankiBg = GradientDrawable()
        ankiBg.setColor(Color.parseColor("#1A1A1A"))
        ankiBg.setStroke(dpToPx(1), Color.parseColor("#333333"))
        ankiBg.cornerRadius = dpToPx(16).toFloat()
        btnAnki.background = ankiBg
        btnAnki.minHeight = dpToPx(50)
        btnAnki.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // Code 2 is the same code used by the study button on the cooldown screen.
        btnAnki.setOnClickListener(OverlayActionListener(this, 2))
        card.addView(btnAnki)

        root.addView(card, cardLp)
        scroll.addView(root)
        setContentView(scroll)
    }

    /**
     * Starts the package's launcher activity with NEW_TASK and CLEAR_TOP, then finishes the
     * overlay. When the package has no launch intent or starting it throws, a toast is shown and
     * the overlay stays open, so callers that need it closed call finish themselves.
     */
    fun launchApp(pkg: String) {
        try {
            val intent = packageManager.getLaunchIntentForPackage(pkg)
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
                finish()
            } else {
                Toast.makeText(this, "Could not open app", Toast.LENGTH_SHORT).show()
            }
        } catch (_: Exception) {
            Toast.makeText(this, "Could not open app", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Records an unlock in shared memory and in storage. The package is added to
     * IxranexAccessibilityService's leased set with the current time as its lease start, the
     * stored unlock_count is incremented, and a history entry is appended. mode is stored exactly
     * as passed; this file passes "anki" or "phrase".
     */
    fun recordUnlock(pkg: String, mode: String) {
        com.velvoro.ixranex.IxranexAccessibilityService.leasedPackages.add(pkg)
        // The lease start is taken separately from the history timestamp below, so the two values
        // can differ by a few milliseconds.
        com.velvoro.ixranex.IxranexAccessibilityService.leaseStartTimes[pkg] = System.currentTimeMillis()

        // Update unlock count
        val prefs = getSharedPreferences("IxranexPrefs", Context.MODE_PRIVATE)
        // A missing count starts at 0, so the first unlock stores 1.
        val count = prefs.getInt("unlock_count", 0)
        prefs.edit().putInt("unlock_count", count + 1).apply()

        // Record in history
        val appName = getAppLabel(pkg)
        val timestamp = System.currentTimeMillis()
        val entry = org.json.JSONObject().apply {
            put("timestamp", timestamp)
            put("packageName", pkg)
            put("appName", appName)
            put("mode", mode)
        }
        val historyStr = prefs.getString("unlock_history", "[]") ?: "[]"
        // Unreadable history is replaced by an empty array instead of failing the unlock, which
        // drops the earlier entries on the next write.
        val historyArray = try { org.json.JSONArray(historyStr) } catch (_: Exception) { org.json.JSONArray() }
        // Each entry is stored as its JSON text rather than as a nested object, so readers must
        // parse every array element as a string.
        historyArray.put(entry.toString())

        // Limit to last 200 entries
        if (historyArray.length() > 200) {
            val trimmed = org.json.JSONArray()
            for (i in historyArray.length() - 200 until historyArray.length()) {
                trimmed.put(historyArray.get(i))
            }
            prefs.edit().putString("unlock_history", trimmed.toString()).apply()
        } else {
            prefs.edit().putString("unlock_history", historyArray.toString()).apply()
        }
    }

    /**
     * Vibrates once for 200 ms. API 31 and above go through VibratorManager's default vibrator;
     * older versions use the deprecated Vibrator service and vibrate only when hardware is
     * reported. Any exception is printed and ignored so the unlock flow continues.
     */
    fun vibrate() {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                val vibratorManager = getSystemService(android.content.Context.VIBRATOR_MANAGER_SERVICE) as android.os.VibratorManager
                vibratorManager.defaultVibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                @Suppress("DEPRECATION")
                val vibrator = getSystemService(android.content.Context.VIBRATOR_SERVICE) as android.os.Vibrator
                if (vibrator.hasVibrator()) vibrator.vibrate(200)
            }
        } catch (e: Exception) { e.printStackTrace() }
    }

    /**
     * Converts density-independent pixels using the display metrics and truncates toward zero. For
     * example, at density 2.75, 24 dp becomes 66 px exactly, while 1 dp is 2.75 and becomes 2 px.
     */
    private fun dpToPx(dp: Int): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources.displayMetrics
        ).toInt()
    }

    /**
     * Opens the launcher home screen in a new task, then finishes and removes the overlay's own
     * task so it does not stay in recents.
     */
    private fun goHome() {
        val homeIntent = Intent(Intent.ACTION_MAIN)
        homeIntent.addCategory(Intent.CATEGORY_HOME)
        homeIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(homeIntent)
        finishAndRemoveTask()
    }

    /**
     * Returns the installed app's label, or "this app" when pkg is null or the lookup throws, so
     * every caller gets a non-null string.
     */
    private fun getAppLabel(pkg: String?): String {
        if (pkg == null) return "this app"
        return try {
            val appInfo = packageManager.getApplicationInfo(pkg, 0)
            packageManager.getApplicationLabel(appInfo).toString()
        } catch (e: Exception) { "this app" }
    }

    companion object {
        @JvmField var overlayVisible: Boolean = false
        var visiblePackage: String? = null
    }
}
