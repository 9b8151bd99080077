/*
 * Holds app-wide values for the program: role labels, string keys, a request code, web page
 * addresses and the API base address. Every var has a private setter, and no code here reassigns
 * one. They read as constants to callers, and each keeps the value it got when the object was
 * first initialised.
 */
package rex.ibaselibrary.curr_pro_unique.common

object Constants {
    /**
     * roleList and roleListSimple line up by index, full label against short label: index 2 is
     * "物流信息部" against "信息部". Both are mutable ArrayLists, so val fixes only the reference, and
     * callers can still change their contents.
     */
    val roleList = arrayListOf("个人货主", "企业货主", "物流信息部", "物流托运部")
    val roleListSimple = arrayListOf("个人", "企业", "信息部", "托运部")
    var TAG = "ibase"
        private set
    var TEST_IMAGE = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1574852557345&di=a9839c51ec2e413bc06c895037f2198c&imgtype=0&src=http%3A%2F%2Fpic2.zhimg.com%2F50%2Fv2-42028b571401663b265aa4f5e04c1bd1_hd.jpg"
        private set
    var TEST_WEB_MAP_URL = "https://lbs.amap.com/dev/demo/place-choose#Android"
        private set
    var USER_ID = "user_id"
        private set
    var BASE_URL_DEBUG = ""
        private set
    var OTHER_USER_ID = "other_user_id"
        private set
    var OTHER_USER_NICKNAME = "other_user_nickname"
        private set
    var CARGO_ID = "cargo_id"
        private set
    var PRICE_UNIT = "price_unit"
        private set
    var CARGO_NO = "CARGO_NO"
        private set
    var OFFER_ID = "offer_id"
        private set
    var IS_WAIT = "is_wait"
        private set
    var TRANSIT_ID = "transit_id"
        private set
    var CARGO_INFO = "cargo_info"
        private set
    var STATUS = "status"
        private set
    var INDEX = "index"
        private set
    var MAP_RESULT = 1000
        private set
    var MAP_RESULT_KEY = "map_result_key"
        private set
    var NAVIGATION_TO_LOGIN = "navigation_to_login"
        private set
    var NAVIGATION_TO_CARGO_SHARE = "navigation_to_cargo_share"
        private set
    var BALANCE = "balance"
        private set
    var RESEND = "resend"
        private set
    var DATA = "DATA"
        private set
    var TEST_WEB_URL = "https://www.baidu.com/"
        private set
    /**
     * Holds the same address as WEB_URL_LEGALITY_AGREEMENT_TRUCK, just as WEB_URL_GUEST_LOGIN
     * matches WEB_URL_GUEST_PRIVACY_AGREEMENT.
     */
    var WEB_URL_TRUCK_LOGIN = "http://www.freight-hub.example/page/app/legality-truck.html"
        private set
    var WEB_URL_GUEST_LOGIN = "http://www.freight-hub.example/page/app/privacy-cargo.html"
        private set
    var WEB_URL_CARGO_AGREEMENT = "https://www.freight-hub.example/page/app/user-agreement.html"
        private set
    var WEB_URL_MEMBER_AGREEMENT = "https://www.freight-hub.example/page/app/member-agreement.html"
        private set
    var WEB_URL_LEGALITY_AGREEMENT_GUEST = "https://www.freight-hub.example/page/app/legality-cargo.html"
        private set
    var WEB_URL_LEGALITY_AGREEMENT_TRUCK = "https://www.freight-hub.example/page/app/legality-truck.html"
        private set
    var WEB_URL_TRUCK_PRIVACY_AGREEMENT = "https://www.freight-hub.example/page/app/privacy-truck.html"
        private set
    var WEB_URL_GUEST_PRIVACY_AGREEMENT = "https://www.freight-hub.example/page/app/privacy-cargo.html"
        private set
    var WEB_URL_UMENG_PRIVACY_AGREEMENT = "https://www.umeng.com/page/policy"
        private set
    /**
     * Ends with a slash, so relative paths join after "api/". The system property base_url points
     * it at another server.
     */
    var BASE_URL = System.getProperty("base_url", "https://www.freight-hub.example/api/")
        private set
    var UPLOAD_DIR = "other"
        private set
    var PACKAGE_NAME_GUEST = "com.rexpq.guest"
        private set
    var TRANSIT_ID_LIST = "transit_id_list"
        private set
    var INVOICE_TITLE_ID = "invoice_title_id"
        private set
    var TRANSIT_FEE = "transit_fee"
        private set
    var SERVICE_FEE_RATE = "service_fee_rate"
        private set
}
