package rex.ibaselibrary.utils

import androidx.lifecycle.MutableLiveData

/**
 * One MutableLiveData per event name, shared by every sender and receiver of that name.
 */
class LiveDataBus private constructor() {
    private val bus = HashMap<String, MutableLiveData<Any?>>()

    fun with(key: String): MutableLiveData<Any?> = bus.getOrPut(key) { MutableLiveData() }

    @Suppress("UNCHECKED_CAST")
    fun <T> with(key: String, type: Class<T>): MutableLiveData<T> = with(key) as MutableLiveData<T>

    companion object {
        private val bus = LiveDataBus()

        fun get() = bus
    }
}
