package com.rr.walk.data

/** Answer of /huawei/switchStatus: the operating tag that chooses the normal or the GS mode. */
class HwStateEntity(var state: String? = null, var operate_tag: String? = null)
