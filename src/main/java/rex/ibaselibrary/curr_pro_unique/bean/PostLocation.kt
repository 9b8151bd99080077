package rex.ibaselibrary.curr_pro_unique.bean

/**
 * The user's last location, as user/info/save takes it and AccountUtils keeps it.
 */
class PostLocation(var lng: String, var lat: String, var location: String, var city: String = "") {
    override fun toString(): String {
        return "PostLocation(lng='$lng', lat='$lat', location='$location', city='$city')"
    }
}
