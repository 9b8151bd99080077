/*
 * A LiveData that doubles as a call handle: callers register ok, fail and error observers through
 * the chained setters, then enqueue attaches one lifecycle-bound observer that routes each posted
 * value. Code 200 goes to ok; -1001 logs the user out if still logged in and goes to fail with the
 * message; other codes go to fail as "code:msg"; non-ApiResponse values go to error. Handlers
 * should be set before a value arrives, and unset ones are skipped.
 */
package rex.ibaselibrary.http.calladapter

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import rex.ibaselibrary.curr_pro_unique.bean.ApiResponse
import rex.ibaselibrary.curr_pro_unique.common.EventConstants
import rex.ibaselibrary.utils.AccountUtils
import rex.ibaselibrary.utils.LiveDataBus

class LiveDataCall<T> : MutableLiveData<T>(), ICall<T> {
    private var error: Observer<String>? = null
    private var fail: Observer<String>? = null
    private var ok: Observer<T>? = null

    override fun ok(observer: Observer<T>): ICall<T> {
        ok = observer
        return this
    }

    override fun fail(observer: Observer<String>): ICall<T> {
        fail = observer
        return this
    }

    override fun error(observer: Observer<String>): ICall<T> {
        error = observer
        return this
    }

    override fun enqueue(owner: LifecycleOwner) {
        observe(owner, object : Observer<T> {
            override fun onChanged(response: T?) {
                if (response is ApiResponse<*>) {
                    if (response.code == 200) {
                        // The cast back to T is unchecked but holds, because response already
                        // arrived as T.
                        ok?.onChanged(response as T)
                    } else if (response.code == -1001) {
                        // -1001：清除登录状态并发送退出登录事件
                        if (AccountUtils.isLogin()) {
                            AccountUtils.loginOut()
                            // Sent only while a login exists; loginOut empties the token, so
                            // repeated -1001 responses post the logout event once.
                            LiveDataBus.get().with(EventConstants.EVENT_LOGOUT).value = "1"
                        }
                        fail?.onChanged("${response.msg}")
                    } else {
                        fail?.onChanged("${response.code}:${response.msg}")
                    }
                } else {
                    error?.onChanged("error data not ApiResponse")
                }

            }
        })
    }
}
