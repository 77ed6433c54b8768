/*
 * Loads the partner list from ApiRepository and publishes the result as LiveData for InfoFragment
 * to observe.
 */
package me.altenor.taxiapp.ui.info

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.launch

import me.altenor.taxiapp.api.ApiResult
import me.altenor.taxiapp.model.PartnerResponse
import me.altenor.taxiapp.repository.ApiRepository

class InfoViewModel(private val apiRepository: ApiRepository) : ViewModel() {

    /**
     * Only this class writes it; observers see it through the read-only infoLiveData.
     */
    private val mutableInfoLiveData = MutableLiveData<ApiResult<PartnerResponse>>()
    val infoLiveData: LiveData<ApiResult<PartnerResponse>>
        get() = mutableInfoLiveData

    fun getPartners() {
        // viewModelScope cancels the request when the view model is cleared.
        viewModelScope.launch {
            val response =
                apiRepository.partenerList()

            mutableInfoLiveData.value = response
            Log.e("D", "response $response")

        }
    }

}
