/*
 * Follows the same fetch flow as the coin info. refresh posts the server's reward entity from an
 * IO coroutine, and clear posts null so a bonus already shown is not shown again.
 */
package livedata

import androidx.lifecycle.MutableLiveData
import app.network.ApiUrls
import com.base.common.Custom
import configs.customOkHttp
import configs.getErrorCode
import configs.parseEntity
import data.ShoesRewardEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/** The shoes bonus of the coin reward just closed, asked of the server on refresh(); shown once by the walk tab. */
object ShoesReawrdLiveData : MutableLiveData<ShoesRewardEntity?>() {
    val liveData get() = this
    /**
     * postValue is delivered on the main thread later, so a read right after clear can still
     * return the old entity.
     */
    fun clear() = postValue(null)

    fun refresh() {
        GlobalScope.launch(Dispatchers.IO) {
            val response = customOkHttp(Custom.getInstance()).post {
                url = ApiUrls.REWARD_PATH
                needToken = true
            }
            // A failure posts nothing and keeps whatever value was there, including a null left by
            // clear.
            if (response != null && getErrorCode(response) == 0) {
                postValue(parseEntity(response, ShoesRewardEntity::class.java))
            }
        }
    }
}
