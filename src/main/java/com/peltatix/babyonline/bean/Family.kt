package com.peltatix.babyonline.bean

/**
 * Fields default to empty strings and zero rather than null.
 */
class Family {

    var ass_relation : String = ""     // 关系名
    var ass_name : String = ""      // 关系名的具体称呼
    var user_id : Int = 0           // 用户id
    var as_user_code : String = ""  // 用户编码
    var as_id : Int = 0             // 关系记录的id
    var as_phone : String = ""      // 用户电话号码
}
