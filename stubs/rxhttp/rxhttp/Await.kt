/* Stand-in for RxHttp's coroutine extensions (RxHttp is not served here): toParser(parser) gives an
 * awaitable whose await() runs the request on Dispatchers.IO and hands the response to the parser
 * (which also judges the HTTP status); async(scope) starts that in a scope; toBaseResponse<T>() is
 * what RxHttp generates from the app's @Parser(name = "BaseResponse") class BaseResponseParser.
 * Cancelling the coroutine cancels the HTTP call. */
package rxhttp

import com.ixterel.enterprises.common.parser.BaseResponseParser
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import rxhttp.wrapper.param.BaseRxHttp
import rxhttp.wrapper.parse.Parser
import kotlinx.coroutines.async as startAsync

interface IAwait<T> {
    suspend fun await(): T
}

fun <T> BaseRxHttp<*>.toParser(parser: Parser<T>): IAwait<T> = object : IAwait<T> {
    override suspend fun await(): T = withContext(Dispatchers.IO) {
        val call = newCall()
        suspendCancellableCoroutine<T> { continuation ->
            continuation.invokeOnCancellation { call.cancel() }
            try {
                continuation.resume(BaseRxHttp.execute(call, parser))
            } catch (e: Throwable) {
                continuation.resumeWithException(e)
            }
        }
    }
}

fun <T> IAwait<T>.async(scope: CoroutineScope): Deferred<T> = scope.startAsync { await() }

inline fun <reified T> BaseRxHttp<*>.toBaseResponse(): IAwait<T> =
    toParser(object : BaseResponseParser<T>() {})
