/*
 * Fetches pricing for the fragment: getPricingList launches a coroutine in viewModelScope, awaits
 * the repository call and publishes the ApiResult through a read-only LiveData.
 */
package me.altenor.taxiapp.ui.pricing

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import me.altenor.taxiapp.api.ApiResult
import me.altenor.taxiapp.model.PricingResponse
import me.altenor.taxiapp.repository.ApiRepository

class PricingViewModel(private val apiRepository: ApiRepository) : ViewModel() {

    private val mutablePricingListLiveData = MutableLiveData<ApiResult<PricingResponse>>()
    val pricingLiveData: LiveData<ApiResult<PricingResponse>> = mutablePricingListLiveData

    fun getPricingList() {
        viewModelScope.launch {
            val response = apiRepository.pricingList()
            // Assigning value directly is allowed because viewModelScope runs on the main thread.
            mutablePricingListLiveData.value = response
        }
    }
}
