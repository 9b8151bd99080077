package rex.ibaselibrary.curr_pro_unique.bean

/**
 * An event for the LiveDataBus: data is posted on the channel named type.
 */
class BaseEventInfo<T>(var type: String = "", var data: T? = null)
