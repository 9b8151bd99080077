package rex.ibaselibrary.http.calladapter

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

/**
 * A request whose outcome goes to ok (code 200), fail (other codes) or error (no answer).
 */
interface ICall<T> {
    fun ok(observer: Observer<T>): ICall<T>
    fun fail(observer: Observer<String>): ICall<T>
    fun error(observer: Observer<String>): ICall<T>
    fun enqueue(owner: LifecycleOwner)
}
