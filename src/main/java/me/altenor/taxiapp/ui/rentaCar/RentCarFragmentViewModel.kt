/*
 * Fetches the rental car list through ApiRepository in the ViewModel's coroutine scope and
 * publishes the ApiResult to observers via a read-only LiveData, which holds nothing until
 * getCarList first completes.
 */
package me.altenor.taxiapp.ui.rentaCar

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import me.altenor.taxiapp.api.ApiResult
import me.altenor.taxiapp.model.RentCarListResponse
import me.altenor.taxiapp.repository.ApiRepository

class RentCarFragmentViewModel(private val apiRepository: ApiRepository) : ViewModel() {
    private val mutableRequestLiveData = MutableLiveData<ApiResult<RentCarListResponse>>()
    val rentCarLiveData: LiveData<ApiResult<RentCarListResponse>> = mutableRequestLiveData

    fun getCarList() {
        viewModelScope.launch {
            val result = apiRepository.rentCarList()
            // Setting value directly works here because viewModelScope runs on the main
            // dispatcher.
            mutableRequestLiveData.value = result
        }
    }
}
