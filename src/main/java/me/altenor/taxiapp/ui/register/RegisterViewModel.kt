/*
 * Sends a registration request through ApiRepository in the ViewModel's coroutine scope and
 * exposes the returned ApiResult through a read-only LiveData, which holds no value until the
 * first request completes.
 */
package me.altenor.taxiapp.ui.register

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import me.altenor.taxiapp.api.ApiResult
import me.altenor.taxiapp.model.RegisterResponse
import me.altenor.taxiapp.repository.ApiRepository

class RegisterViewModel(private val apiRepository: ApiRepository) : ViewModel() {
    private val mutableRegisterLiveData = MutableLiveData<ApiResult<RegisterResponse>>()
    val registerLiveData: LiveData<ApiResult<RegisterResponse>> = mutableRegisterLiveData

    fun registerUser(email: String, fullName: String, phoneNumber: String, password: String, language: String) {
        // Each call starts a separate coroutine, so overlapping calls publish in the order they
        // finish, and clearing the ViewModel cancels any still pending.
        viewModelScope.launch {
            val result = apiRepository.register(email, fullName, phoneNumber, password, language)
            mutableRegisterLiveData.value = result
        }
    }
}
