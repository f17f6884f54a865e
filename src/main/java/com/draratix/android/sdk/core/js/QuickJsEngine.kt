/*
 * Runs JavaScript in a QuickJS context from the Quack library, exposes Kotlin objects as globals
 * and reports script failures to registered listeners. Each evaluation wraps the script in a
 * JavaScript try/catch that turns a thrown error into a marker string. The Kotlin side detects
 * that marker and rethrows, so script errors and Kotlin exceptions share one path: log, then
 * onError on every listener. If the context cannot be created it stays null, and each call then
 * does nothing or returns null. close releases the context.
 */
package com.draratix.android.sdk.core.js

import com.draratix.android.sdk.core.JsBridge
import com.draratix.android.sdk.initialization.InitializationError
import com.draratix.android.sdk.initialization.InitializationListener
import com.draratix.android.sdk.utility.DraraTixLog
import com.koushikdutta.quack.QuackContext
import java.io.Closeable

internal class QuickJsEngine:
    Closeable {
    val bridge: JsBridge
    /**
     * Catches Error rather than Exception, so a failure inside QuackContext.create leaves context
     * null instead of propagating.
     */
    val context =
        try {
            QuackContext.create()
        } catch (e: Error) {
            DraraTixLog.e("QuickJSEngine", "Error creating context: $e")
            null
        }

    val listeners = arrayListOf<InitializationListener>()

    /**
     * Initializers and init blocks run in declaration order, so this runs after context and
     * listeners are set, and JsBridge receives an engine whose context already exists.
     */
    init {
        bridge = JsBridge(this)
    }

    internal fun evaluate(script: String) {
        try {
            // response stays undefined unless the script throws; the caught error is prefixed with
            // the marker text.
            val scriptWithCatch = """
          var response = undefined;
          try {
            $script
          } catch (error) {
            response = "HyprEvalError " + error;
          }
          response;
        """.trimIndent()
            val result = context?.evaluate(scriptWithCatch)
            // Any result whose text contains the marker is treated as a script error and rethrown
            // into the catch below.
            if (result != null && result.toString().contains("HyprEvalError")) {
                throw Exception(result.toString())
            }
        } catch (e: Exception) {
            DraraTixLog.e("Evaluate $script failed with exception $e", e)
            for (listener in listeners) {
                listener.onError(
                    InitializationError(
                        e.localizedMessage ?: e.stackTrace.toString()
                    )
                )
            }
        }
    }

    internal fun evaluateForResponse(script: String): Any? {
        return try {
            // The script is placed after response =, so it should be an expression, and its value
            // is what this method returns.
            val scriptWithCatch = """
          var response = undefined;
          try {
            response = $script
          } catch (error) {
            response = "HyprEvalError " + error;
          }
          response;
        """.trimIndent()
            val result = context?.evaluate(scriptWithCatch)
            if (result != null && result.toString().contains("HyprEvalError")) {
                throw Exception(result.toString())
            }
            result
        } catch (e: Exception) {
            DraraTixLog.e("evaluateScriptForResponse $script failed with exception $e", e)
            for (listener in listeners) {
                listener.onError(
                    InitializationError(
                        e.localizedMessage ?: e.stackTrace.toString()
                    )
                )
            }
            // Returns null after reporting the error, just as it does when context is null.
            null
        }
    }

    override fun close() {
        context?.close()
    }

    /**
     * Sets key on the JavaScript global object so scripts can reach obj by that name; does nothing
     * when the context is null.
     */
    fun exposeGlobal(key: String, obj: Any) {
        context?.globalObject?.let {
            it[key] = obj
        }
    }
}
