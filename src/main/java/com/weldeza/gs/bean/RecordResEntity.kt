/*
 * Holds a single nullable Int, ranging, which is null until set.
 */
package com.weldeza.gs.bean

/** The answer of /huawei/addRecord: the rank the saved total reaches. */
class RecordResEntity {
    var ranging: Int? = null
}
