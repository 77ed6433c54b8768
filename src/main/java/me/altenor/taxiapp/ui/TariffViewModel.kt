/*
 * Loads tariffs from ApiRepository inside viewModelScope and publishes the ApiResult through a
 * read-only LiveData for observers such as TariffFragment.
 */
package me.altenor.taxiapp.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import me.altenor.taxiapp.api.ApiResult
import me.altenor.taxiapp.model.TarifResponse
import me.altenor.taxiapp.repository.ApiRepository

class TariffViewModel(private val apiRepository: ApiRepository) : ViewModel() {

    private val mutableTarifListLiveData = MutableLiveData<ApiResult<TarifResponse>>()
    val tarifLiveData: LiveData<ApiResult<TarifResponse>> = mutableTarifListLiveData

    /**
     * Each call starts a new request. Because viewModelScope runs on the main dispatcher, value
     * can be set directly. The work is cancelled when the view model is cleared.
     */
    fun getTarifList() {
        viewModelScope.launch {
            val response = apiRepository.tarifList()
            mutableTarifListLiveData.value = response
        }
    }


}
