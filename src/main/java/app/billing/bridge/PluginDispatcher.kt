/*
 * Bundles many unrelated roles into one class: the chosen constructor sets an integer kind and
 * fills two untyped slots, target and delegate, and every later method casts those slots to the
 * types its role expects. The roles include a saved-state registry front, a Flutter key-event
 * forwarder, a keyboard-state method handler, and a platform-view controller pair that relays each
 * call to both slots. Others build billing log events from metadata in target and send them
 * through the logger in delegate, search a child range for layout, apply image attributes, build a
 * field string for toString and collect flows. A method called on an instance built for another
 * role fails at its first cast.
 */
package app.billing.bridge

import E0.c_2
import G0.B_2
import H.p_2
import H.q_2
import T.O_2
import T.u_2
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.util.LongSparseArray
import android.util.SparseIntArray
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import b1.r_2
import b1.v_2
import b1.w
import b1.y_2
import com.google.android.gms.common.api.Status
import com.google.android.gms.internal.play_billing.B1_2
import com.google.android.gms.internal.play_billing.C1_2
import com.google.android.gms.internal.play_billing.D1_2
import com.google.android.gms.internal.play_billing.F1_2
import com.google.android.gms.internal.play_billing.G1_2
import com.google.android.gms.internal.play_billing.H1_2
import com.google.android.gms.internal.play_billing.L1_2
import com.google.android.gms.internal.play_billing.N1_2
import com.google.android.gms.internal.play_billing.P1_2
import com.google.android.gms.internal.play_billing.T1_2
import com.google.android.gms.internal.play_billing.V1
import com.google.android.gms.internal.play_billing.W1_2
import com.google.android.gms.internal.play_billing.s_2
import com.google.android.gms.internal.play_billing.w1_2
import com.google.android.gms.internal.play_billing.x1_2
import com.google.android.gms.internal.play_billing.y1_2
import com.google.android.gms.internal.play_billing.z1_2
import io.flutter.plugin.platform.k_2
import io.flutter.plugin.platform.l_2
import io.flutter.view.o_2
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.PriorityQueue
import java.util.WeakHashMap
import java.util.concurrent.locks.ReentrantLock
import java.util.regex.Matcher
import k.i0_2
import k.x_2
import app.session.util.M_2
import app.session.util.AnkiSessionHelper
import l1.j_2
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMethodCodec
import org.json.JSONObject
import kotlin.coroutines.coroutineContext

/**
 * Multi-purpose object; [kind] selects the role an instance plays and
 * how [target] and [delegate] are interpreted.
 */
public class PluginDispatcher(
    @JvmField val kind: Int,
    @JvmField var target: Any?
) : S1.d_2<Any?>,
    y_2,
    e0.h_2,
    io.flutter.plugin.platform.i_2,
    j_2,
    M_2,
    MethodChannel.MethodCallHandler {

    /**
     * Second role-dependent slot, paired with target; its type is fixed only by the constructor or
     * by the method that last assigned it, so readers must match the kind they were built for.
     */
    @JvmField
    var delegate: Any? = null

    /**
     * The marker argument is ignored; both slots stay null until a method fills them.
     */
    public constructor(kind: Int, marker: Boolean) : this(kind, null)

    /**
     * Unlike the primary constructor, this one takes the delegate first and the kind second, so
     * argument order matters when adding call sites.
     */
    public constructor(delegate: Any?, kind: Int, target: Any?) : this(kind, target) {
        this.delegate = delegate
    }

    /**
     * The marker argument is not read; it only selects this overload.
     */
    public constructor(target: Any?, delegate: Any?, kind: Int, marker: Boolean) : this(kind, target) {
        this.delegate = delegate
    }

    /**
     * Picks a container pair by kind; any kind other than 5, 6, 15 or 16 falls through to two
     * synchronized weak-keyed maps, which is the layout notifyCallbacks expects.
     */
    public constructor(kind: Int) : this(kind, null) {
        when (kind) {
            5 -> {
                val defaults = D0.d_2.c
                target = SparseIntArray()
                delegate = defaults
            }
            6 -> {
                target = ArrayList<Any?>()
                delegate = HashMap<Any?, Any?>()
                HashMap<Any?, Any?>()
            }
            15 -> {
                target = LongSparseArray<Any?>()
                delegate = PriorityQueue<Any?>()
            }
            16 -> {
                target = ReentrantLock()
                delegate = LinkedHashMap<Any?, Any?>()
            }
            else -> {
                // Weak keys let entries disappear once callers drop their key objects, and the
                // synchronized wrappers supply the monitor that notifyCallbacks locks while
                // copying.
                target = Collections.synchronizedMap(WeakHashMap<Any?, Any?>())
                delegate = Collections.synchronizedMap(WeakHashMap<Any?, Any?>())
            }
        }
    }

    /**
     * Stores the api as target under kind 0; the options argument is not kept.
     */
    public constructor(api: I0.b_2, options: G0.g_2) : this(0, api) {
        delegate = "ClientTelemetry.API"
    }

    /**
     * Builds the billing logger for kind 26. A failure anywhere in setup is caught and recorded in
     * logger.a instead of escaping, so the constructor still finishes with the logger in delegate
     * and the metadata in target.
     */
    public constructor(context: Context, metadata: H1_2) : this(26, null) {
        val logger = B_2()
        try {
            s0.o_2.b(context)
            val factory = s0.o_2.a().c(q0.a_2.e)
            val encoding = p0.b_2("proto")
            val transformer = G0.g_2()
            val encodings = factory.i as Set<*>
            // The factory must list the "proto" encoding; otherwise the IllegalArgumentException
            // raised here is caught below and ends up only as the logger.a flag.
            if (!encodings.contains(encoding)) {
                throw IllegalArgumentException(
                    String.format(
                        "%s is not supported byt this factory. Supported encodings are: %s.",
                        encoding, encodings
                    )
                )
            }
            logger.b = G0.b_2(factory.h as s0.i_2, encoding, transformer, factory.j as s0.o_2)
        } catch (e: Throwable) {
            logger.a = true
        }
        delegate = logger
        // This metadata is attached to every log event; logBillingEventWithDelay,
        // logBillingEventWithCode and logBillingEventFull replace it with a copy that carries a
        // status.
        target = metadata
    }

    public constructor(owner: Any?) : this(4, ArrayList<String>()) {
        delegate = owner
    }

    /**
     * Parses the JSON and keeps it in target; delegate gets one l0.r_2 per object in "products". A
     * missing array yields an empty list, and entries that are not objects are skipped, so
     * {"products":[{...},3]} gives one item. Text that is not valid JSON throws JSONException from
     * the JSONObject constructor.
     */
    public constructor(json: String) : this(25, null) {
        val obj = JSONObject(json)
        target = obj
        val array = obj.optJSONArray("products")
        val list = ArrayList<l0.r_2>()
        if (array != null) {
            for (index in 0 until array.length()) {
                val product = array.optJSONObject(index)
                if (product != null) {
                    list.add(l0.r_2(product))
                }
            }
        }
        delegate = list
    }

    /**
     * Both this instance and the inner kind-12 instance in delegate refer to the same registry.
     */
    public constructor(registry: V.b_2) : this(13, registry) {
        delegate = PluginDispatcher(12, registry)
    }

    /**
     * Kind 14: the channel goes to target and a fresh w decoder to delegate, which k uses to turn
     * code points into the "character" field.
     */
    public constructor(channel: l1.b_2) : this(14, channel) {
        delegate = w()
    }

    /**
     * Kind 28 starts target as an empty map, which onMethodCall returns until a keyboard state
     * snapshot replaces it.
     */
    public constructor(channel: io.flutter.plugin.platform.c_2) : this(28, HashMap<Any?, Any?>()) {
        delegate = channel
    }

    /**
     * Kind 19 keeps the view and the input method manager, and registers this instance as
     * channel.h so the channel can call back into it. On API 33 and above, C.c_2.n(view) runs
     * before anything is stored.
     */
    public constructor(view: View, inputMethodManager: InputMethodManager, channel: io.flutter.plugin.platform.c_2) : this(19, null) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            C.c_2.n(view)
        }
        delegate = view
        target = inputMethodManager
        channel.h = this
    }

    /**
     * Kind 18: the owner goes to target; delegate is a kind-16 instance holding a ReentrantLock
     * and a LinkedHashMap.
     */
    public constructor(owner: e0.b_2) : this(18, null) {
        val state = PluginDispatcher(16)
        target = owner
        delegate = state
    }

    /**
     * Opens the "flutter/localization" method channel with the standard codec. Calls arrive
     * through a c_2 wrapper around this instance, and target keeps the channel reachable.
     */
    public constructor(messenger: BinaryMessenger) : this(29, null) {
        val handler = io.flutter.plugin.platform.c_2(10, this)
        val channel = MethodChannel(messenger, "flutter/localization", StandardMethodCodec.INSTANCE)
        target = channel
        channel.setMethodCallHandler(handler)
    }

    /**
     * Kind 11 keeps the layout state in target and an O_2 checker with a reset to 0 in delegate;
     * findViewAt reuses this one checker for every child.
     */
    public constructor(layoutState: u_2) : this(11, layoutState) {
        val check = O_2()
        check.a = 0
        delegate = check
    }

    /**
     * The input string is not stored; only the matcher is kept.
     */
    public constructor(matcher: Matcher, input: String) : this(7, matcher)

    /**
     * Creates the O1.d_2 wrapper around this instance on first access and caches it in delegate,
     * so later reads return the same object. A non-null delegate of another type makes the cast
     * throw.
     */
    public val itemList: List<*> get() {
        if (delegate as O1.d_2? == null) {
            delegate = O1.d_2(this)
        }
        return delegate as O1.d_2
    }

    override fun n(request: l0.g_2): Long {
        (target as l_2).A.n(request)
        throw NullPointerException()
    }

    override fun j() {
        (target as l_2).j()
        (delegate as k_2).j()
    }

    /**
     * Platform-view calls follow one order: delegate.d(viewId) runs first, then the same request
     * is passed to target's A. Methods g, h, l, b, f and d all keep that order.
     */
    override fun p(viewId: Int) {
        (delegate as k_2).d(viewId)
        (target as l_2).A.p(viewId)
    }

    override fun a(bridge: o_2) {
        (target as l_2).n.a = bridge
        (delegate as k_2).l.a = bridge
    }

    override fun b(request: l1.h_2) {
        (delegate as k_2).d(request.a)
        (target as l_2).A.b(request)
    }

    /**
     * Only key down and key up are forwarded; any other action answers the callback with false
     * right away. Action 0 (ACTION_DOWN) sends "keydown" and anything else sends "keyup".
     * plainCodePoint is read with meta state 0, so Shift and similar keys are ignored, whereas
     * codePoint uses the live meta state. The channel reply reaches the callback through two
     * nested r_2 wrappers.
     */
    override fun k(keyEvent: KeyEvent, callback: B_2) {
        val action = keyEvent.action
        if (action == KeyEvent.ACTION_DOWN || action == KeyEvent.ACTION_UP) {
            val char = (delegate as w).a(keyEvent.unicodeChar)
            (target as l1.b_2).a.f(
                hashMapOf(
                    "type" to if (action != 0x0) "keyup" else "keydown",
                    "keymap" to "android",
                    "flags" to keyEvent.flags,
                    "plainCodePoint" to keyEvent.getUnicodeChar(0),
                    "codePoint" to keyEvent.unicodeChar,
                    "keyCode" to keyEvent.keyCode,
                    "scanCode" to keyEvent.scanCode,
                    "metaState" to keyEvent.metaState,
                    "character" to char!!.toString(),
                    "source" to keyEvent.source,
                    "deviceId" to keyEvent.deviceId,
                    "repeatCount" to keyEvent.repeatCount
                ),
                r_2(1, r_2(0, callback))
            )
        } else callback.a(false)
    }

    override fun g(viewId: Int, x: Double, y: Double) {
        (delegate as k_2).d(viewId)
        (target as l_2).A.g(viewId, x, y)
    }

    override fun h(viewId: Int, value: Int) {
        (delegate as k_2).d(viewId)
        (target as l_2).A.h(viewId, value)
    }

    override fun l(viewId: Int) {
        (delegate as k_2).d(viewId)
        (target as l_2).A.l(viewId)
    }

    override fun f(message: l1.i_2, callback: B.c_2) {
        (delegate as k_2).d(message.a)
        (target as l_2).A.f(message, callback)
    }

    /**
     * Sets the w flag on target's A.h controller; delegate is not touched.
     */
    override fun e(enabled: Boolean) {
        ((target as l_2).A.h as l_2).w = enabled
    }

    /**
     * Looks up the request's view type in the registry reached through delegate; an unknown type
     * throws IllegalStateException naming that type.
     */
    override fun i(request: l0.g_2) {
        val registry = ((delegate as k_2).t.h as k_2).g
        val viewType = request.b as String?
        if (registry.a.get(viewType) == null) {
            throw IllegalStateException("Trying to create a platform view of unregistered type: $viewType")
        }
        throw ClassCastException()
    }

    /**
     * Marks the view in delegate first, then returns target's answer for the same id.
     */
    override fun c(viewId: Int): Boolean = (delegate as k_2).d(viewId).run { (target as l_2).c(viewId) }

    override fun d(viewId: Int) {
        (delegate as k_2).d(viewId)
        (target as l_2).d(viewId)
    }

    override fun q(request: l0.g_2) {
        (target as l_2).A.q(request)
        throw NullPointerException()
    }

    /**
     * While channel.h is unset, the current target map is returned for any method name. Once
     * channel.h is set, only "getKeyboardState" is served: the map h of the first y_2 in
     * channel.h.i is wrapped read-only and stored in target, so it also becomes the reply if
     * channel.h is later cleared. An IllegalStateException while reading is reported with error
     * code "error".
     */
    override fun onMethodCall(methodCall: MethodCall, result: MethodChannel.Result) {
        val channel = delegate as io.flutter.plugin.platform.c_2
        if ((channel.h as G0.b_2?) == null) {
            result.success(target as Map<*, *>?)
            return
        }
        val str = methodCall.method
        // Only "getKeyboardState" is handled; every other method gets result.notImplemented().
        if (!str.equals("getKeyboardState")) {
            result.notImplemented()
            return
        }
        try {
            target = Collections.unmodifiableMap((((channel.h as G0.b_2).i as Array<y_2>)[0] as v_2).h)
        } catch (e: IllegalStateException) {
            result.error("error", e.message, null)
            return
        }
        result.success(target as Map<*, *>?)
    }

    /**
     * Returns false when delegate has no j; otherwise returns j's IsSurfaceControlEnabled answer.
     */
    override fun s(): Boolean = ((delegate as k_2).j ?: return false).IsSurfaceControlEnabled()

    /**
     * With kind 8, target is collected through a safe collector bound to the caller's coroutine
     * context, and that collector is released in finally even on failure. Only then is delegate
     * collected, so all values from target reach the collector before any from delegate. Kind 9
     * passes a fresh boolean flag into each collection, so the flag state is never shared between
     * collectors.
     */
    override suspend fun o(collector: S1.e<Any?>) {
        when (kind) {
            8 -> {
                val safeCollector = T1.l_2(collector, coroutineContext)
                try {
                    (target as H.o_2).f(safeCollector)
                } finally {
                    safeCollector.m()
                }
                (delegate as S1.d_2<Any?>).o(collector)
            }
            9 -> {
                val state = kotlin.jvm.internal.Ref.BooleanRef()
                (target as PluginDispatcher).o(S1.l_2(state, collector, delegate as q_2))
            }
            else -> {
                // Other kinds wrap the collector with the p_2 in delegate. An abort whose g is
                // this exact wrapper ends collection without error; an abort from any other
                // collector is rethrown so the outer flow stops too.
                val upstream = target as PluginDispatcher
                val wrapped = s1.m_2(delegate as p_2, collector)
                try {
                    upstream.o(wrapped)
                } catch (e: T1.a_2) {
                    // Only an abort raised by this collector ends the flow quietly.
                    if (e.g !== wrapped) throw e
                }
            }
        }
    }

    /**
     * Kind 4 prints the owner's simple class name followed by the appended fields. For example,
     * owner Foo with appendField(1, "a") and appendField(null, "b") gives "Foo{a=1, b=null}".
     * Other kinds use the default Object text.
     */
    override fun toString(): String = when (kind) {
        4 -> (buildString {
            ensureCapacity(0x64)
            append(delegate!!.javaClass.simpleName)
            append('{')
            val itemList = (target as ArrayList<*>)
            val s = itemList.size
            for (index in 0..<s) {
                append(itemList[index] as String)
                if (index < s - 1) {
                    append(", ")
                }
            }
            append('}')
        }).toString()
        else -> super.toString()
    }

    /**
     * Allowed only after restore has set registry.g. Each key is removed whether or not it was
     * present, so a second call for the same key returns null. When the last key is consumed the
     * whole bundle becomes null: with {a, b}, consuming a leaves {b}, and consuming b then clears
     * registry.f.
     */
    public fun consumeRestoredState(key: String): Bundle? {
        val registry = target as V.b_2
        if (!registry.g) throw IllegalStateException("You can 'consumeRestoredStateForKey' only after the corresponding component has moved to the 'CREATED' state")
        val bundle = registry.f ?: return null
        val restored = if (bundle.containsKey(key)) {
            AnkiSessionHelper.getRequiredBundle(key, bundle)
        } else null
        bundle.remove(key)
        if (bundle.isEmpty) registry.f = null
        return restored
    }

    /**
     * Runs registry.a() first if e is unset, then rejects an owner whose lifecycle state c reports
     * a(). A second restore throws. Only the nested bundle under the registry key is kept; a
     * bundle without it still marks the registry restored, with no state.
     */
    public fun performRestore(bundle: Bundle?) {
        val registry = target as V.b_2
        val owner = registry.a
        if (!registry.e) registry.a()
        if ((owner as androidx.lifecycle.s_2).e().c.a()) throw IllegalStateException("performRestore cannot be called when owner is " + (owner as androidx.lifecycle.s_2).e().c)
        if (registry.g) throw IllegalStateException("SavedStateRegistry was already restored.")
        registry.f = if (bundle != null && bundle.containsKey("androidx.lifecycle.BundlableSavedStateRegistry.key")) AnkiSessionHelper.getRequiredBundle("androidx.lifecycle.BundlableSavedStateRegistry.key", bundle) else null
        registry.g = true
    }

    /**
     * Both the check and the insert happen under registry.c, so two callers with the same key
     * cannot both succeed. A duplicate key throws and leaves the existing provider in place.
     */
    public fun registerProvider(key: String, provider: U.d_2) {
        val registry = target as V.b_2
        synchronized(registry.c) {
            if (registry.d.containsKey(key))
                throw IllegalArgumentException("SavedStateProvider with the given key is already registered")
            registry.d.put(key, provider)
        }
    }

    /**
     * Allowed only while registry.h is set. The U.a_2 recreator is created on the first call and
     * reused afterwards. getDeclaredConstructor() throws NoSuchMethodException when the class has
     * no no-argument constructor, which becomes IllegalArgumentException before the class name is
     * added to the recreator's list.
     */
    public fun registerRecreatableClass() {
        if (!(target as V.b_2).h) throw IllegalStateException("Can not perform this action after onSaveInstanceState")
        delegate = delegate as U.a_2? ?: U.a_2(this)
        try {
            androidx.lifecycle.i_2::class.java.getDeclaredConstructor()
        } catch (exception: NoSuchMethodException) {
            throw IllegalArgumentException("Class " + androidx.lifecycle.i_2::class.java.getSimpleName() + " must have default constructor in order to be automatically recreated", exception)
        }
        val recreator = delegate as U.a_2?
        recreator?.let { it.a.add(androidx.lifecycle.i_2::class.java.getName()) }
    }

    /**
     * Each map is copied under its own lock, so the loops below iterate snapshots and changes to
     * the maps during notification do not affect this pass. An entry is notified when force is
     * true or its stored flag is true; error callbacks receive c_2 wrapping the status.
     */
    public fun notifyCallbacks(force: Boolean, status: Status) {
        val callbackMap = synchronized(target as MutableMap<Any?, Boolean>) {
            HashMap(target as MutableMap<Any?, Boolean>)
        }
        val errorCallbackMap = synchronized(delegate as MutableMap<S0.a_2, Boolean>) {
            HashMap(delegate as MutableMap<S0.a_2, Boolean>)
        }
        for (entry in callbackMap) if (force || entry.value) throw ClassCastException()
        for (entry in errorCallbackMap) if (force || entry.value) entry.key.a(c_2(status))
    }

    /**
     * Builds an event with type code 4 and the result-update action, plus the response code and
     * debug message when a result is given. A delayMs of 0 sends the stored metadata as is; any
     * other value sends a copy with g(delayMs) set, and target keeps the original. Like every log
     * method here, any Throwable is logged under "BillingLogger" and swallowed, so logging never
     * reaches the caller.
     */
    public fun logResultUpdate(billingResult: app.session.util.BillingResult?, delayMs: Long) {
        try {
            val event = F1_2.r()
            // Every builder in these log methods calls c() right before each static setter on its
            // h; new fields need the same pairing.
            event.c()
            F1_2.w(event.h as F1_2, 4)
            val action = D1_2.IN_APP_BILLING_RESULT_UPDATE_ACTION
            event.c()
            F1_2.s(event.h as F1_2, action)
            if (billingResult != null) {
                val resultBuilder = B1_2.s()
                resultBuilder.f(billingResult.responseCode)
                val debugMessage = billingResult.debugMessage
                resultBuilder.c()
                B1_2.u(resultBuilder.h as B1_2, debugMessage)
                event.c()
                F1_2.t(event.h as F1_2, resultBuilder.a() as B1_2)
            }
            val logEvent = P1_2.t()
            val metadata = if (delayMs == 0L) {
                target as H1_2?
            } else {
                val delayed = (target as H1_2).l() as G1_2
                delayed.g(delayMs)
                delayed.a() as H1_2
            }
            logEvent.e(metadata)
            logEvent.c()
            P1_2.x(logEvent.h as P1_2, event.a() as F1_2)
            val a = logEvent.a() as P1_2
            (delegate as B_2).b(a)
        } catch (e: Throwable) {
            s_2.i("BillingLogger", "Unable to log.", e)
        }
    }

    /**
     * Wraps the V1 event through P1_2.r with the stored metadata and sends it to the logger.
     */
    public fun logLoadEvent(eventA: V1) {
        try {
            val logger = delegate as B_2
            val logEvent = P1_2.t()
            logEvent.e(target as H1_2?)
            logEvent.c()
            P1_2.r(logEvent.h as P1_2, eventA)
            logger.b(logEvent.a() as P1_2)
        } catch (e: Throwable) {
            s_2.i("BillingLogger", "Unable to log.", e)
        }
    }

    /**
     * Marks the event with F1_2.u, sets type code 2, attaches the telemetry payload, then sends it
     * with the stored metadata.
     */
    public fun logTelemetry(eventA: T1_2) {
        try {
            val logEvent = P1_2.t()
            logEvent.e(target as H1_2?)
            val event = F1_2.r()
            event.c()
            F1_2.u(event.h as F1_2)
            event.c()
            F1_2.w(event.h as F1_2, 2)
            event.c()
            F1_2.v(event.h as F1_2, eventA)
            logEvent.c()
            P1_2.x(logEvent.h as P1_2, event.a() as F1_2)
            val a = logEvent.a() as P1_2
            (delegate as B_2).b(a)
        } catch (e: Throwable) {
            s_2.i("BillingLogger", "Unable to log.", e)
        }
    }

    /**
     * Attaches the payload through P1_2.w, with no type code or delay.
     */
    public fun logPurchaseEvent(eventA: C1_2) {
        try {
            val event = P1_2.t()
            event.e(target as H1_2?)
            event.c()
            P1_2.w(event.h as P1_2, eventA)
            val a = event.a() as P1_2
            (delegate as B_2).b(a)
        } catch (e: Throwable) {
            s_2.i("BillingLogger", "Unable to log.", e)
        }
    }

    /**
     * Uses whatever metadata target holds now, including a status stored by an earlier call.
     */
    public fun logBillingEvent(eventA: x1_2) {
        try {
            logWithMetadata(eventA, target as H1_2?)
        } catch (e: Throwable) {
            s_2.i("BillingLogger", "Unable to log.", e)
        }
    }

    /**
     * The status is written into a copy that replaces target, so every later log carries it. The
     * delay applies only to this event. With status 3 and delay 250, this event carries status 3
     * and delay 250, and a later logBillingEvent carries status 3 with no delay.
     */
    public fun logBillingEventWithDelay(eventA: x1_2, status: Int, delayMs: Long) {
        try {
            val builder = (target as H1_2).l() as G1_2
            builder.c()
            H1_2.E(builder.h as H1_2, status)
            var metadata = builder.a() as H1_2
            target = metadata
            if (delayMs != 0L) {
                val delayed = metadata.l() as G1_2
                delayed.g(delayMs)
                metadata = delayed.a() as H1_2
            }
            logWithMetadata(eventA, metadata)
        } catch (e: Throwable) {
            s_2.i("BillingLogger", "Unable to log.", e)
        }
    }

    /**
     * Rebuilds the event so that its details N1_2 carry the flag. The metadata is stored or
     * delayed the same way as in logResultUpdate, and target is not changed.
     */
    public fun logBillingEventWithFlag(eventA: x1_2, delayMs: Long, flag: Boolean) {
        try {
            val eventBuilder = eventA.l() as w1_2
            val detailsBuilder = eventA.w().l() as L1_2
            detailsBuilder.c()
            N1_2.s(detailsBuilder.h as N1_2, flag)
            eventBuilder.c()
            x1_2.r(eventBuilder.h as x1_2, detailsBuilder.a() as N1_2)
            val modified = eventBuilder.a() as x1_2
            val metadata = if (delayMs == 0L) {
                target as H1_2?
            } else {
                val delayed = (target as H1_2).l() as G1_2
                delayed.g(delayMs)
                delayed.a() as H1_2
            }
            logWithMetadata(modified, metadata)
        } catch (e: Throwable) {
            s_2.i("BillingLogger", "Unable to log.", e)
        }
    }

    /**
     * Stores the status in target, then logs through logBillingEvent, which has its own catch.
     */
    public fun logBillingEventWithCode(eventA: x1_2, status: Int) {
        try {
            val builder = (target as H1_2).l() as G1_2
            builder.c()
            H1_2.E(builder.h as H1_2, status)
            target = builder.a() as H1_2
            logBillingEvent(eventA)
        } catch (e: Throwable) {
            s_2.i("BillingLogger", "Unable to log.", e)
        }
    }

    /**
     * Combines logBillingEventWithCode and logBillingEventWithFlag: the status is kept in target,
     * while the flag and delay affect only this event.
     */
    public fun logBillingEventFull(eventA: x1_2, status: Int, delayMs: Long, flag: Boolean) {
        try {
            val builder = (target as H1_2).l() as G1_2
            builder.c()
            H1_2.E(builder.h as H1_2, status)
            target = builder.a() as H1_2
            val eventBuilder = eventA.l() as w1_2
            val detailsBuilder = eventA.w().l() as L1_2
            detailsBuilder.c()
            N1_2.s(detailsBuilder.h as N1_2, flag)
            eventBuilder.c()
            x1_2.r(eventBuilder.h as x1_2, detailsBuilder.a() as N1_2)
            val modified = eventBuilder.a() as x1_2
            val metadata = if (delayMs == 0L) {
                target as H1_2?
            } else {
                val delayed = (target as H1_2).l() as G1_2
                delayed.g(delayMs)
                delayed.a() as H1_2
            }
            logWithMetadata(modified, metadata)
        } catch (e: Throwable) {
            s_2.i("BillingLogger", "Unable to log.", e)
        }
    }

    /**
     * Same steps as logBillingEventWithFlag for the z1_2 event type, reading details through t()
     * and sending through logWithMetadataAlt.
     */
    public fun logBillingEventAlt(eventA: z1_2, delayMs: Long, flag: Boolean) {
        try {
            val eventBuilder = eventA.l() as y1_2
            val detailsBuilder = eventA.t().l() as L1_2
            detailsBuilder.c()
            N1_2.s(detailsBuilder.h as N1_2, flag)
            eventBuilder.c()
            z1_2.w(eventBuilder.h as z1_2, detailsBuilder.a() as N1_2)
            val modified = eventBuilder.a() as z1_2
            val metadata = if (delayMs == 0L) {
                target as H1_2?
            } else {
                val delayed = (target as H1_2).l() as G1_2
                delayed.g(delayMs)
                delayed.a() as H1_2
            }
            logWithMetadataAlt(modified, metadata)
        } catch (e: Throwable) {
            s_2.i("BillingLogger", "Unable to log.", e)
        }
    }

    /**
     * A null event returns before any builder is created.
     */
    public fun logNullableEvent(eventA: W1_2?) {
        if (eventA == null) return
        try {
            val logEvent = P1_2.t()
            logEvent.e(target as H1_2?)
            logEvent.c()
            P1_2.s(logEvent.h as P1_2, eventA)
            (delegate as B_2).b(logEvent.a() as P1_2)
        } catch (e: Throwable) {
            s_2.i("BillingLogger", "Unable to log.", e)
        }
    }

    /**
     * A null event is ignored, while null metadata is passed on to e() unchanged. The other x1_2
     * log methods end here, after choosing their metadata.
     */
    public fun logWithMetadata(eventA: x1_2?, metadata: H1_2?) {
        if (eventA == null) return
        try {
            val event = P1_2.t()
            event.e(metadata)
            event.c()
            P1_2.u(event.h as P1_2, eventA)
            val a = event.a() as P1_2
            (delegate as B_2).b(a)
        } catch (e: Throwable) {
            s_2.i("BillingLogger", "Unable to log.", e)
        }
    }

    public fun logWithMetadataAlt(eventA: z1_2?, metadata: H1_2?) {
        if (eventA == null) return
        try {
            val event = P1_2.t()
            event.e(metadata)
            event.c()
            P1_2.v(event.h as P1_2, eventA)
            (delegate as B_2).b(event.a() as P1_2)
        } catch (e: Throwable) {
            s_2.i("BillingLogger", "Unable to log.", e)
        }
    }

    /**
     * lm.a of 0 measures along x (left and right edges, parent width f minus padding t); any other
     * value measures along y. The scan runs from fromIndex toward toIndex, excluding toIndex.
     * Child bounds extend past the view by the layout params' Rect a and margins. The first child
     * matching preferredFlags is returned at once; otherwise the last child matching
     * acceptableFlags wins. From 0 to 3 with acceptable matches at 0 and 2 and no preferred match,
     * view 2 is returned; equal indexes return null.
     */
    public fun findViewAt(fromIndex: Int, toIndex: Int, preferredFlags: Int, acceptableFlags: Int): View? {
        val helper = delegate as O_2
        val lm = target as u_2
        val parentStart = when (lm.a) {
            0x0 -> lm.b.s()
            else -> lm.b.u()
        }
        val parentEnd = when (lm.a) {
            0x0 -> lm.b.f - lm.b.t()
            else -> lm.b.g - lm.b.r()
        }
        val stepDirection = if (toIndex > fromIndex) 0x1 else -0x1
        var resultView: View? = null
        var index = fromIndex
        while (index != toIndex) {
            val view = lm.b.o(index)
            val childStart = when (lm.a) {
                0x0 -> view.left - (view.layoutParams as T.w).a.left - (view.layoutParams as T.w).leftMargin
                else -> view.top - (view.layoutParams as T.w).a.top - (view.layoutParams as T.w).topMargin
            }
            val childEnd = when (lm.a) {
                0x0 -> view.right + (view.layoutParams as T.w).a.right + (view.layoutParams as T.w).rightMargin
                else -> view.bottom + (view.layoutParams as T.w).a.bottom + (view.layoutParams as T.w).bottomMargin
            }
            helper.b = parentStart
            helper.c = parentEnd
            helper.d = childStart
            helper.e = childEnd
            if (preferredFlags != 0) {
                helper.a = preferredFlags
                if (helper.a()) return view
            }
            if (acceptableFlags != 0) {
                helper.a = acceptableFlags
                if (helper.a()) resultView = view
            }
            index += stepDirection
        }
        return resultView
    }

    public fun copyItems(): List<Any?> {
        // The emptiness check runs without the lock; only the copy is taken while holding the
        // list's monitor.
        return if ((target as ArrayList<*>).isEmpty()) Collections.emptyList()
        else synchronized(target as ArrayList<*>) {
            ArrayList<Any?>(target as ArrayList<*>)
        }
    }

    /**
     * Reads styled attributes for the view with defStyleAttr. Index 1 is used only when the view
     * has no drawable yet, and -1 means unset. Index 2 supplies the tint list, and index 3 an int
     * mapped by x_2.c with a null default. I() runs in finally so it happens even when applying a
     * value throws.
     */
    public fun applyAttributes(defStyleAttr: Int) {
        val imageView = target as ImageView
        val attributes = G0.b_2.F(imageView.context, null, f.a_2.e, defStyleAttr)
        val arr = attributes.h as TypedArray
        try {
            var drawable: Drawable? = imageView.drawable
            if (drawable == null) {
                val imageResource = arr.getResourceId(1, -1)
                if (imageResource != -1) {
                    drawable = g.a_2.a(imageView.context, imageResource)
                    if (drawable != null) imageView.setImageDrawable(drawable)
                }
            }
            if (drawable != null) {
                val insets: Rect = x_2.a
            }
            if (arr.hasValue(2)) imageView.imageTintList = attributes.x(2)
            if (arr.hasValue(3)) imageView.imageTintMode = x_2.c(arr.getInt(3, -1), null)
        } finally {
            attributes.I()
        }
    }

    /**
     * Applies the tint from delegate with the view's current drawable state; nothing happens
     * without a drawable or a tint.
     */
    public fun applyImageTint() {
        val imageView = target as ImageView
        val drawable = imageView.drawable
        if (drawable != null) {
            val insets: Rect = x_2.a
        }
        if (drawable != null) {
            val tint = delegate as i0_2?
            if (tint != null) k.o_2.c(drawable, tint, imageView.drawableState)
        }
    }

    /**
     * Adds a "name=value" entry for the kind-4 toString; a null value is written as "null".
     */
    public fun appendField(value: Any?, name: String) {
        (target as ArrayList<String>).add(name + '=' + value.toString())
    }

    companion object {
        @JvmField
        public var instance: PluginDispatcher? = null
    }
}
