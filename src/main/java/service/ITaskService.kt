/*
 * An ARouter provider interface through which other modules open task fragments and refresh them.
 */
package service

import com.alibaba.android.arouter.facade.template.IProvider

/** The task module's service ("/task/service"). */
interface ITaskService : IProvider {
    fun openFragment(fragmetPath: String)
    fun refresh(isForceRefresh: Boolean)
}
