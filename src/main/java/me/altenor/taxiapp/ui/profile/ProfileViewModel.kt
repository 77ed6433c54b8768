package me.altenor.taxiapp.ui.profile

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import me.altenor.taxiapp.api.ApiResult
import me.altenor.taxiapp.model.ApiResponse
import me.altenor.taxiapp.repository.ApiRepository
import okhttp3.MultipartBody
import okhttp3.RequestBody
import timber.log.Timber

/*
* Classe che fa da intermediaria tra la NetworkScope e il singoletto ApiRepository.
* */
class ProfileViewModel(
    private val apiRepository: ApiRepository
) : ViewModel() {
    // Observabili per cambiare i valori dato il risultato ottenuto dalla NetworkScope
    private val mutablePictureLiveData = MutableLiveData<ApiResult<String>>()
    private val mutablePasswordLiveData = MutableLiveData<ApiResult<ApiResponse>>()
    private val mutableNameLiveData = MutableLiveData<ApiResult<ApiResponse>>()
    private val mutablePhoneNumberLiveData = MutableLiveData<ApiResult<ApiResponse>>()
    private val mutableDeleteUserrLiveData = MutableLiveData<ApiResult<ApiResponse>>()

    /**
     * Only read-only views are exposed, so observers cannot push results themselves.
     */
    val pictureLiveData: LiveData<ApiResult<String>>
        get() = mutablePictureLiveData
    val passwordLiveData: LiveData<ApiResult<ApiResponse>>
        get() = mutablePasswordLiveData
    val nameLiveData: LiveData<ApiResult<ApiResponse>>
        get() = mutableNameLiveData
    val phoneNumberLiveData: LiveData<ApiResult<ApiResponse>>
        get() = mutablePhoneNumberLiveData
    val deleteUserLiveData: LiveData<ApiResult<ApiResponse>>
        get() = mutableDeleteUserrLiveData
    // Richiesta per il cambio immagine di profilo con lancio della enterprise logic nella NetworkScope
    fun changePicture(api: RequestBody, image: MultipartBody.Part) {
        // viewModelScope runs on the main thread, so setting value directly is allowed; if the
        // ViewModel is cleared first, the call is cancelled and no result is posted.
        viewModelScope.launch {
            //launch a eterprise logic code
            val pictureResponse = apiRepository.changeProfilePicture(api, image)
            // update observable value
            mutablePictureLiveData.value = pictureResponse
            // This logs every result at error level, including successful ones.
            Timber.e("loginData %s", pictureResponse)
        }
    }
    // Richiesta per il cambio password con lancio della enterprise logic nella NetworkScope
    fun changePasswod(password: String){
        // Each call starts its own coroutine, so repeated taps send parallel requests, and
        // whichever finishes last sets the value.
        viewModelScope.launch {
            val changePasswordResponse = apiRepository.changePassword(password)
            // LiveData keeps only the latest result and replays it to any new observer, such as
            // after a screen rotation.
            mutablePasswordLiveData.value = changePasswordResponse
        }

    }
    // Richiesta per il cambio del nome con lancio della enterprise logic nella NetworkScope
    fun changeFullName(name: String){
        viewModelScope.launch {
            val changeNameResponse = apiRepository.changeFullName(name)
            // A failed result is stored the same way as a success; observers must check which
            // ApiResult case arrived.
            mutableNameLiveData.value = changeNameResponse
        }
    }
    // Richiesta per il cambio numero di telefono con lancio della enterprise logic nella NetworkScope
    fun changePhoneNumber(number: String){
        viewModelScope.launch {
            val changePhoneNumberResponse = apiRepository.changePhoneNumber(number)
            mutablePhoneNumberLiveData.value = changePhoneNumberResponse
        }
    }
    // Richiesta per il delete account con lancio della enterprise logic nella NetworkScope
    fun deleteUser(){
        viewModelScope.launch {
            val deleteUserResponse = apiRepository.deleteUser()
            // The result is posted even after the account is removed, so observers can react to
            // it.
            mutableDeleteUserrLiveData.value = deleteUserResponse
        }
    }

}
