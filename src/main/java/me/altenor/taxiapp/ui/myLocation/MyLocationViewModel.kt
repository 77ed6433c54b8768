/*
 * Runs the saved-location requests of ApiRepository in viewModelScope and publishes each ApiResult
 * through a LiveData that the screen observes. Adding or removing a location first posts that
 * call's own result, then requests the whole list again and posts it where getLocations would, so
 * list observers refresh without a separate call.
 */
package me.altenor.taxiapp.ui.myLocation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.launch

import me.altenor.taxiapp.api.ApiResult
import me.altenor.taxiapp.model.ApiResponse
import me.altenor.taxiapp.model.UserLocationsResponse
import me.altenor.taxiapp.repository.ApiRepository

import timber.log.Timber

class MyLocationViewModel(private val apiRepository: ApiRepository) : ViewModel() {

/**
 * Each mutable holder stays private and is exposed as read-only LiveData, so only this class can
 * set values.
 */
private val mutableLiveDataGetLocations = MutableLiveData<ApiResult<UserLocationsResponse>>()
    val liveDataLocations:  LiveData<ApiResult<UserLocationsResponse>> = mutableLiveDataGetLocations

    private val mutableLiveDataAddLocation = MutableLiveData<ApiResult<ApiResponse>>()
    val liveDataAddLocation:  LiveData<ApiResult<ApiResponse>> = mutableLiveDataAddLocation

    private val mutableLiveDataRemoveLocation = MutableLiveData<ApiResult<ApiResponse>>()
    val liveDataRemoveLocation:  LiveData<ApiResult<ApiResponse>> = mutableLiveDataRemoveLocation


    fun getLocations(){
        viewModelScope.launch {
            val locationsResult = apiRepository.getUserLocations()
            // Setting value directly works because viewModelScope runs on the main dispatcher.
            mutableLiveDataGetLocations.value = locationsResult
            Timber.e("loginData %s",locationsResult)
        }
    }

    fun addLocation(title:String,address:String, lon:String,lat:String){
        viewModelScope.launch {
            val addResult = apiRepository.addUserLocation(title,address,lon,lat)
            mutableLiveDataAddLocation.value = addResult
            // The list is fetched again whether or not addResult succeeded, since the result is
            // not checked first.
            mutableLiveDataGetLocations.value = apiRepository.getUserLocations()
            Timber.e("loginData %s",addResult)
        }
    }

    fun removeLocation(location_id:String) {
        viewModelScope.launch {
            val removeResult = apiRepository.removeUserLocation(location_id)
            mutableLiveDataRemoveLocation.value = removeResult
            mutableLiveDataGetLocations.value = apiRepository.getUserLocations()
            Timber.e("loginData %s", removeResult)
        }
    }


}
