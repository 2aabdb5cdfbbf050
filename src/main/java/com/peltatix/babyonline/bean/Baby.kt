/*
 * Mutable holder for a child's record; every field starts null until something assigns it.
 */
package com.peltatix.babyonline.bean

class Baby {

    var code : String? = null
    var age : Int? = null
    var sex : Int? = null
    var sid : String? = null
    var school_id : Int? = null
    var classes_id : Int? = null
    var name : String? = null
    var simg : String? = null
    var school_name : String? = null
}
