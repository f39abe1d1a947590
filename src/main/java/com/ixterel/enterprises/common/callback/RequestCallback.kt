/*
 * Abstract generic callback that subclasses implement to receive a request's outcome.
 */
package com.ixterel.enterprises.common.callback

abstract class RequestCallback<T> {
    /**
     * The result is nullable.
     */
    abstract fun success(t: T?)
    abstract fun fail(msg: String)
}
