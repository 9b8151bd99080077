package rex.ibaselibrary.curr_pro_unique.common

/**
 * Settings of the outside SDKs.
 */
object ConstantsSDK {
    /**
     * Turns a server user id into the user's IM account id.
     */
    val TIM_ID = "freight_"
}
