package rex.ibaselibrary.utils

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * One MutableLiveData per event name, shared by every sender and receiver of that name. An
 * observer receives only the values set after it began to observe; one that is not active when
 * such a value arrives receives it once it is active again.
 */
class LiveDataBus private constructor() {
    private val bus = HashMap<String, MutableLiveData<Any?>>()

    fun with(key: String): MutableLiveData<Any?> = bus.getOrPut(key) { EventLiveData() }

    @Suppress("UNCHECKED_CAST")
    fun <T> with(key: String, type: Class<T>): MutableLiveData<T> = with(key) as MutableLiveData<T>

    private class EventLiveData : MutableLiveData<Any?>() {
        private var version = 0

        override fun setValue(value: Any?) {
            version++
            super.setValue(value)
        }

        override fun observe(owner: LifecycleOwner, observer: Observer<in Any?>) {
            val since = version
            super.observe(owner, Observer { if (version > since) observer.onChanged(it) })
        }
    }

    companion object {
        private val bus = LiveDataBus()

        fun get() = bus
    }
}
