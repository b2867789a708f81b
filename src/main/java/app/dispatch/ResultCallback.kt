package app.dispatch

/** Receives the outcome of a file save: the saved path, or an error code and message. */
interface ResultCallback {
    fun onSuccess(path: String?)

    fun onError(code: String, message: String?)
}
