/*
 * Loads taxi history and submits taxi ratings through the repository in viewModelScope coroutines.
 * Each ApiResult is published on a private MutableLiveData, and only the read-only LiveData views
 * are exposed.
 */
package me.altenor.taxiapp.ui.history

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import me.altenor.taxiapp.api.ApiResult
import me.altenor.taxiapp.model.ApiResponse
import me.altenor.taxiapp.model.TaxiHistoryResponse
import me.altenor.taxiapp.repository.ApiRepository
import timber.log.Timber

class HistoryViewModel(
    private val apiRepository: ApiRepository
) : ViewModel() {
    private val mutableHistoryLiveData: MutableLiveData<ApiResult<TaxiHistoryResponse?>> =
        MutableLiveData()

    val historyLiveData: LiveData<ApiResult<TaxiHistoryResponse?>> = mutableHistoryLiveData

    private val mutableRateLiveData: MutableLiveData<ApiResult<ApiResponse>> =
        MutableLiveData()

    val rateLiveData: LiveData<ApiResult<ApiResponse>> = mutableRateLiveData

    fun getTaxiHistory() {
        viewModelScope.launch {
            val response = apiRepository.getTaxiHistory()
            // viewModelScope runs on the main dispatcher, so setting value directly is allowed
            // here.
            mutableHistoryLiveData.value = response
            Log.e("D" , "response "+ response)
        }
    }

    fun rateTaxi(taxiId : String, rating : String){
        viewModelScope.launch {
            val response = apiRepository.rateTaxi(
                taxi_id = taxiId, rating = rating
            )
            mutableRateLiveData.value = response
            // The rating result is published first. History is then fetched again in sequence, so
            // history observers see the updated list after each rating.
            mutableHistoryLiveData.value = apiRepository.getTaxiHistory()
            Timber.e("loginData %s", response)
        }
    }
}
