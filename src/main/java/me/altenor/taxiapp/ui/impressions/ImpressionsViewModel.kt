/*
 * Sends a complaint through ApiRepository in viewModelScope and publishes the returned ApiResult
 * in apiData, which the fragment observes. Only sendComplaint writes it, one value per call,
 * replacing the last.
 */
package me.altenor.taxiapp.ui.impressions

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.launch

import me.altenor.taxiapp.api.ApiResult
import me.altenor.taxiapp.model.ApiResponse
import me.altenor.taxiapp.repository.ApiRepository

import timber.log.Timber

class ImpressionsViewModel(private val apiRepository: ApiRepository ) : ViewModel() {

    private val mutableApiData = MutableLiveData<ApiResult<ApiResponse>>()
    val apiData: LiveData<ApiResult<ApiResponse>>
        get() = mutableApiData

    fun sendComplaint(type: String, message:String) {
        viewModelScope.launch {
            val response = apiRepository.sendComplaint(type, message)
            // viewModelScope runs on the main dispatcher, so setting value directly is allowed.
            mutableApiData.value = response
            Timber.e("loginData %s", response)
        }
    }

}
