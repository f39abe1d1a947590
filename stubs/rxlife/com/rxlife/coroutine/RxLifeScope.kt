/* Stand-in for RxLife-Coroutine's RxLifeScope (RxLife is not served here): launches coroutines on
 * Dispatchers.Main with start, error and finally callbacks. A scope made with RxLifeScope() lives
 * until its jobs are cancelled; the one behind the `rxLifeScope` property of a LifecycleOwner is
 * cancelled when that owner reaches ON_DESTROY. */
package com.rxlife.coroutine

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class RxLifeScope() {

    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    internal constructor(owner: LifecycleOwner) : this() {
        val lifecycle = owner.lifecycle
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
            coroutineScope.cancel()
        } else {
            lifecycle.addObserver(object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        source.lifecycle.removeObserver(this)
                        coroutineScope.cancel()
                    }
                }
            })
        }
    }

    /**
     * Runs onStart, then block; a failure other than cancellation goes to onError (or is printed
     * when there is none); onFinally runs at the end in every case.
     */
    fun launch(
        block: suspend CoroutineScope.() -> Unit,
        onError: ((Throwable) -> Unit)? = null,
        onStart: (() -> Unit)? = null,
        onFinally: (() -> Unit)? = null
    ): Job = coroutineScope.launch {
        try {
            onStart?.invoke()
            block()
        } catch (e: Throwable) {
            if (e !is CancellationException) {
                if (onError != null) onError(e) else e.printStackTrace()
            }
        } finally {
            onFinally?.invoke()
        }
    }

    /** The same with the names doTry and doCatch. */
    fun launch(doTry: suspend CoroutineScope.() -> Unit, doCatch: (Throwable) -> Unit): Job =
        launch(block = doTry, onError = doCatch)
}
