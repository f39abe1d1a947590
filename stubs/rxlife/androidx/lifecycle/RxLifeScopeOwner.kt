/* Stand-in for RxLife-Coroutine's `rxLifeScope` extension (RxLife is not served here): one
 * RxLifeScope per LifecycleOwner (activity or fragment), cancelled at its ON_DESTROY. */
package androidx.lifecycle

import com.rxlife.coroutine.RxLifeScope
import java.util.WeakHashMap

private val scopes = WeakHashMap<LifecycleOwner, RxLifeScope>()

val LifecycleOwner.rxLifeScope: RxLifeScope
    get() = synchronized(scopes) { scopes.getOrPut(this) { RxLifeScope(this) } }
