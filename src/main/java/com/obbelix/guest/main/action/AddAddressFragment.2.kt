package com.obbelix.guest.main.action

/**
 * Key string; any reader of this value must use the same constant.
 */
const val ADD_INDEX = "add_index"
