/*
 * Every field is text defaulting to empty, including the numeric figures.
 */
package com.weldeza.gs.bean

/** A walk of /huawei/recordList; duration in seconds. */
class RecordEntity {
    var date: String = ""
    var kilometres: String = ""
    var duration: String = ""
    var calories: String = ""
}
