/*
 * Room entity for an address with contact name, phone and coordinates, all kept as strings. An id
 * left at 0 is generated on insert, and getMainDes joins province, city and county for display.
 */
package rex.ibaselibrary.curr_pro_unique.bean

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 地址
 */

@Entity
class Address {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
    var country: String = "中国"
    var province: String = ""
    var city: String = ""
    var county: String = ""
    var address: String = ""
    var name: String = ""
    var phone: String = ""
    var lng: String = ""
    var lat: String = ""
    var viewId = 0

    override fun toString(): String {
        return "Address(id=$id, country='$country', province='$province', city='$city', county='$county', address='$address', name='$name', phone='$phone', lng='$lng', lat='$lat', viewId=$viewId)"
    }

    //主描述
    fun getMainDes(): String {
        // When all three parts are empty, the joined "  " is blank and becomes "". When only the
        // province is "A", the result is "A  " with its trailing spaces kept.
        return "$province ${city} ${county}".run {
            if (isBlank()) {
                ""
            } else {
                this
            }

        }
    }
}
