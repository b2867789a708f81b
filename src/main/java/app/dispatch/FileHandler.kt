package app.dispatch

/** A file pick in progress: the handler its result is reported to, and the two ways to report it. */
interface FileHandler {
    val result: Any?

    fun success(value: Any?)

    fun error(code: String, message: String?, details: Any?)
}
