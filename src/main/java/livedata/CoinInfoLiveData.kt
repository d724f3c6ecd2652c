/*
 * A process-wide LiveData. refresh fills it from a token-signed POST to the coin info path, run on
 * an IO coroutine, and loadLatestInfo simply calls refresh.
 */
package livedata

import androidx.lifecycle.MutableLiveData
import app.network.ApiUrls
import com.base.common.Custom
import configs.customOkHttp
import configs.getErrorCode
import configs.parseEntity
import data.CoinInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/** The user's coins and their money value, reloaded from the server on refresh(). */
object CoinInfoLiveData : MutableLiveData<CoinInfo>() {
    val liveData: CoinInfoLiveData get() = this

    fun refresh() {
        // GlobalScope ties the request to no screen, so it completes even if every observer is
        // gone. postValue is used because the value is set off the main thread.
        GlobalScope.launch(Dispatchers.IO) {
            val response = customOkHttp(Custom.getInstance()).post {
                url = ApiUrls.COIN_INFO_PATH
                needToken = true
            }
            // A null response or a nonzero error code posts nothing, so observers keep the last
            // value and see no change on failure.
            if (response != null && getErrorCode(response) == 0) {
                postValue(parseEntity(response, CoinInfo::class.java))
            }
        }
    }

    fun loadLatestInfo() {
        refresh()
    }
}
