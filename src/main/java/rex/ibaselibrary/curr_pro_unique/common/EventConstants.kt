/*
 * Holds one object of string keys, grouped by blank lines, that name events and actions; each key
 * has a distinct value, so no two names share a string.
 */
package rex.ibaselibrary.curr_pro_unique.common

object EventConstants {

    /**
     * These are plain val properties, not const val, so they can't be used as annotation
     * arguments.
     */
    val EVENT_TYPE_ADDRESS_RESULT = "event_type_address_result"
    val EVENT_TYPE_GOODS_INFO_RESULT = "event_type_goods_info_result"
    val EVENT_TYPE_CARS_INFO_RESULT = "event_type_cars_info_result"
    val EVENT_TYPE_CHOOSE_CAR_RESULT = "event_type_choose_car_result"
    val EVENT_TYPE_NEW_POSTLOCATION = "event_type_new_postLocation"

    val ON_PERMISSIONS_GRANTED = "on_permissions_granted"
    val UPDATE_INFO = "update_info"
    val UPDATE_SOURCE_LIST = "update_source_list"
    val NAVIGATE_MAIN = "navigate_main"
    val UPDATE_INFO_ORDER = "update_info_order"
    val UPDATE_INFO_FRIEND_LIST = "update_info_friend_list"

    val CHANGE_TAB = "change_tab"
    val EVENT_TYPE_UPDATE_ORDER_NUM_ALL = "event_typeupdate_order_num_all"
    val EVENT_TYPE_OPEN_SOFT = "event_type_open_soft"
    val EVENT_TO_DIRECTDRIVER = "event_directdriverfragment"
    val EVENT_PAY_RESULT_CLIENT = "event_pay_result_client"
    val EVENT_TO_CHOOSE_DRIVER = "event_to_choose_driver"
    val EVENT_CLOUND_FACE = "event_clound_face"
    /**
     * Unlike the others, this value is upper case, so a case-sensitive match needs this exact
     * text.
     */
    val EVENT_LOGOUT = "EVENT_LOGOUT"
}
