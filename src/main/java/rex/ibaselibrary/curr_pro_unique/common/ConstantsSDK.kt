package rex.ibaselibrary.curr_pro_unique.common

/**
 * Settings of the outside SDKs.
 */
object ConstantsSDK {
    /**
     * Turns a server user id into the user's IM account id.
     */
    val TIM_ID = "freight_"

    /**
     * The app's id at WeChat open platform.
     */
    val WX_APP_ID = "wx_app_id_of_the_consignor_app"
}
