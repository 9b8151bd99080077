package rex.ibaselibrary.curr_pro_unique.bean

/**
 * A row of an option grid: type 0 is a group's header, type 1 one of its options.
 */
class CommonFilterBean(
    val type: Int,
    val sortName: String,
    val sortId: String,
    val optionName: String,
    val optionId: String,
    val isMulti: Boolean,
    var isChoose: Boolean,
    val maxMultiSelect: Int = 0
)
