/*
 * Manages the signed-in user. It passes phone-code, binding, logout and deletion requests to one
 * repository that the companion shares among all instances, and reports results through LiveData.
 * Setting the trigger re-runs the repository's user-info query. Each non-null result is saved
 * through MineService and the local database on the view model's own scope, and then UserLiveData
 * is set. That scope runs on the main dispatcher and is cancelled in onCleared, while bindPhone
 * and fetchContractQQ launch on GlobalScope instead.
 */
package com.weldeza.rr.module.mine.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import app.db.user.UserDatabaseHolder
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jeremyliao.liveeventbus.core.Observable
import com.weldeza.rr.module.mine.repository.UserInfoRepository
import com.weldeza.rr.module.mine.service.MineService
import data.BaseEntity
import data.UserInfoEntity
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import livedata.UserLiveData

class UserInfoViewModel : ViewModel(), CoroutineScope {

    val userInfoLiveData = MutableLiveData<UserInfoEntity>()
    private var contractQQ = MutableLiveData<String>()

    private val intLiveData = MutableLiveData<Int>()

    /**
     * 触发器
     */
    private var triggerLiveData = MutableLiveData<Int>()

    /**
     * 由触发器驱动的用户信息,非空时更新用户
     */
    val userInfoResult: LiveData<UserInfoEntity> =
        Transformations.map(Transformations.switchMap(triggerLiveData) { repository.getUserInfo() }){
            // Null results pass through unchanged and leave the stored user alone. The launch uses
            // this class's coroutineContext, so updateUser starts on the main dispatcher.
            if(it!=null) {
                launch {
                    updateUser(it)
                }
            }
            it
        }




    companion object {
        const val USER_STATE_INIT = 0
        const val USER_STATE_LOGIN = 1
        const val USER_STATE_LOGOUT = 2
        /**
         * Built once per process, so every UserInfoViewModel shares this "userInfo" bus channel
         * and the repository built on it.
         */
        private var userInfoBus: Observable<UserInfoEntity> = LiveEventBus.get("userInfo", UserInfoEntity::class.java)
        val repository = UserInfoRepository(userInfoBus)
    }


    fun sendPhoneCode(phoneNumber: String, safeCode: String) {
        repository.sendCode(phoneNumber)
    }

    fun bindPhone(phoneNumber: String, safeCode: String) {
        GlobalScope.launch {
            val result = repository.bindPhoneNumber(phoneNumber, safeCode)
            bindPhoneLiveData.postValue(result)
        }
    }

    val bindPhoneLiveData = MutableLiveData<BaseEntity>()

    fun fetchContractQQ() {
        GlobalScope.launch {
            val qq = repository.getContractQQ()
            contractQQ.postValue(qq)
        }
    }

    fun checkCode(code: String, type: String) {
    }

    fun observeContractQQ(): LiveData<String> {
        return contractQQ
    }


    fun resetTrigger(){
        // Any assignment, even of the same 0, makes switchMap call repository.getUserInfo() again
        // while userInfoResult is observed.
        triggerLiveData.value=0
    }

    val userInfoBus: Observable<UserInfoEntity> get() = Companion.userInfoBus

    @JvmName("userInfoBusOf")
    fun getUserInfoBus() = userInfoBus

    fun getUserInfoObservable(): Observable<UserInfoEntity> {
        return userInfoBus
    }

    fun initUser() {
        launch(Dispatchers.IO) {
            repository.checkLocalUser()
        }
    }


    private val job = SupervisorJob()

    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the others. The cancel() in
     * onCleared cancels this job and every coroutine started through launch here.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    override fun onCleared() {
        super.onCleared()
        cancel()
    }

    fun hasUser(): Boolean {
        // The DAO is queried directly on the calling thread, because this function does not
        // suspend or switch dispatcher.
        return repository.getUserDatabase().getUserDao().getOnlineUser() != null

    }





    fun logout() {
        repository.logOutToTourist()
    }


    fun bindContract(code: String) {
    }


    fun updatePhone(phoneNumber: String) {
        repository.sendCode(phoneNumber)
    }

    suspend fun saveUserInfoToDb(userInfo: UserInfoEntity) {
        withContext(Dispatchers.IO) {
            val db = UserDatabaseHolder.getInstance().database
            val localUserInfo = db.getUserDao().getOnlineUser()
            // When no user is stored or the id differs, every row is deleted first, so the table
            // holds only the incoming user. With the same id, the row is inserted without
            // clearing.
            if (localUserInfo == null || localUserInfo.id != userInfo.id) {
                db.getUserDao().deleteAll()
            }
            db.getUserDao().insertUserInfo(userInfo)
        }
    }

    /**
     * Order: service store, then database write on IO, then UserLiveData is set to 0 once both
     * saves have finished.
     */
    suspend fun updateUser(userInfo: UserInfoEntity) {
        MineService.saveUserInfo(userInfo)
        saveUserInfoToDb(userInfo)
        UserLiveData.value = 0
    }

    fun clearUserInfo() {
        repository.userDelete()
    }

    fun changePhone(phoneNumber: String, safeCode: String) {
        repository.phoneLogin(phoneNumber, safeCode)
    }
}
