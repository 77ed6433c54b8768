/*
 * Wraps each ApiService endpoint in a suspend method that hands the service call, as a lambda, to
 * getResult from BaseDataSource and returns the ApiResult that getResult builds. Every method
 * follows that same pattern, adding no mapping or validation of its own, so a new endpoint is
 * added by copying one of them. The class keeps no state besides the injected service. The key for
 * user-specific requests is passed in on every call instead of being stored. The Koin module at
 * the end builds instances from whatever ApiService the container provides.
 */
package me.altenor.taxiapp.api

import me.altenor.taxiapp.model.ApiResponse
import me.altenor.taxiapp.model.LoginResponse
import me.altenor.taxiapp.model.PartnerResponse
import me.altenor.taxiapp.model.PricingResponse
import me.altenor.taxiapp.model.RegisterResponse
import me.altenor.taxiapp.model.RentCarListResponse
import me.altenor.taxiapp.model.RequestRentACarResponse
import me.altenor.taxiapp.model.TarifResponse
import me.altenor.taxiapp.model.TaxiHistoryResponse
import me.altenor.taxiapp.model.TaxiResponse
import me.altenor.taxiapp.model.UserLocationsResponse

import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.koin.dsl.module

class ApiRemoteDataSource(private val apiService: ApiService): BaseDataSource() {
    /**
     * Login sends the Firebase token together with the credentials, so the caller must already
     * have that token before signing in; no api key exists yet at this point.
     */
    suspend fun getLogin(email: String, password: String, firebaseToken: String): ApiResult<LoginResponse> {
        return getResult {
            apiService.loginUser(email, password, firebaseToken)
        }
    }
    suspend fun getRegister(email: String, fullName: String, phoneNumber: String, firebaseToken: String, password: String, language: String): ApiResult<RegisterResponse> {
        return getResult {
            apiService.registerUser(email, fullName, phoneNumber, firebaseToken, password, language)
        }
    }
    suspend fun getSocialRegister(email: String, fullName: String, phoneNumber: String, firebaseToken: String, thirdPartyID: String, profileImg: String, language: String): ApiResult<RegisterResponse> {
        return getResult {
            apiService.socialRegisterUser(email, fullName, profileImg, firebaseToken, thirdPartyID, phoneNumber, language)
        }
    }
    /**
     * Addresses travel as plain strings and coordinates as Doubles, both forwarded in the same
     * order the service method takes them; additional is passed through untouched.
     */
    suspend fun orderTaxi(apiKey: String ,start: String, destination: String, startLat: Double, startLng: Double, destinationLat: Double, destinationLng: Double, additional: String): ApiResult<TaxiResponse> {
        return getResult {
            apiService.orderTaxi(apiKey, start, destination, startLat, startLng, destinationLat, destinationLng, additional)
        }
    }
    suspend fun getCarList(apiKey: String): ApiResult<RentCarListResponse> {
        return getResult {
            apiService.getCarList(apiKey)
        }
    }
    suspend fun cancelTaxiRide(apiKey : String, taxiId: String): ApiResult<ApiResponse> {
        return getResult {
            apiService.cancelTaxi(apiKey, taxiId)
        }
    }
    suspend fun getPricingList(apiKey: String): ApiResult<PricingResponse> {
        return getResult {
            apiService.getPricing(apiKey)
        }
    }
    suspend fun getTarifsList(apiKey: String): ApiResult<TarifResponse> {
        return getResult {
            apiService.getTarifs(apiKey)
        }
    }

    /**
     * Both dates are forwarded as strings with no parsing here, so their format must already match
     * what ApiService sends on.
     */
    suspend fun getRequestRentaCar(apiKey: String, vehicleId: String, dateFrom: String, dateTo: String): ApiResult<RequestRentACarResponse> {
        return getResult {
            apiService.requestRentACar(apiKey, vehicleId, dateFrom, dateTo)
        }
    }
    suspend fun sendComplaint(apiKey: String,type: String, message: String): ApiResult<ApiResponse> {
        return getResult {
            apiService.sendComplaint(apiKey, type, message)
        }
    }
    suspend fun changeFullName(apiKey: String,fullName: String): ApiResult<ApiResponse> {
        return getResult {
            apiService.changeFullName(apiKey, fullName)
        }
    }
    suspend fun changeLanguage(apiKey: String,language: String): ApiResult<ApiResponse> {
        return getResult {
            apiService.changeLanguage(apiKey, language)
        }
    }
    suspend fun changePhoneNumber(apiKey: String,phone_number: String): ApiResult<ApiResponse> {
        return getResult {
            apiService.changePhoneNumber(apiKey, phone_number)
        }
    }
    suspend fun changePassword(apiKey: String,password: String): ApiResult<ApiResponse> {
        return getResult {
            apiService.changePassword(apiKey, password)
        }
    }
    /**
     * Unlike the other methods, the key arrives as a RequestBody and the image as a
     * MultipartBody.Part, so the caller must build both parts before calling; the result type is a
     * bare String rather than a response model.
     */
    suspend fun changeProfilePicture(apiKey: RequestBody,image: MultipartBody.Part): ApiResult<String> {
        return getResult {
            apiService.changeProfilePicture(apiKey, image)
        }
    }
    suspend fun getUserLocations(apiKey: String): ApiResult<UserLocationsResponse> {
        return getResult {
            apiService.getUserLocations(apiKey)
        }
    }
    /**
     * Longitude comes before latitude in this signature and in the forwarded call, and both are
     * strings, so swapped arguments would compile without error.
     */
    suspend fun addUserLocation(apiKey: String, title: String, address: String, lon: String, lat: String): ApiResult<ApiResponse> {
        return getResult {
            apiService.addUserLocation(apiKey, title, address, lon, lat)
        }
    }
    suspend fun removeUserLocation(apiKey: String, location_id: String): ApiResult<ApiResponse> {
        return getResult {
            apiService.removeUserLocation(apiKey, location_id)
        }
    }
    suspend fun deleteUser(apiKey: String): ApiResult<ApiResponse> {
        return getResult {
            apiService.deleteUser(apiKey)
        }
    }
    suspend fun getTaxiHistory(apiKey: String): ApiResult<TaxiHistoryResponse> {
        return getResult {
            apiService.getTaxiHistory(apiKey)
        }
    }
    /**
     * A fixed second argument, "1", is always sent with the email, so callers cannot set it.
     */
    suspend fun forgotPassword(email: String): ApiResult<ApiResponse> {
        return getResult {
            apiService.forgotPassword(email, "1")
        }
    }
    /**
     * The rating is sent as a String; any numeric range check would have to happen before this
     * call.
     */
    suspend fun rateTaxi(api: String, taxi_id: String, rating: String): ApiResult<ApiResponse> {
        return getResult {
            apiService.rateTaxi(api, taxi_id, rating)
        }
    }
    /**
     * Social sign-in needs only the third-party id and the Firebase token, with no password.
     */
    suspend fun socialSignIn(thirdPartyID: String, firebaseToken: String): ApiResult<LoginResponse> {
        return getResult {
            apiService.socialSignIn(thirdPartyID, firebaseToken)
        }
    }
    /**
     * The only method here with no parameters at all: the partner list is requested without an api
     * key.
     */
    suspend fun partnerList(): ApiResult<PartnerResponse> {
        return getResult {
            apiService.getPartnerList()
        }
    }
}

val userSourceModule = module {
    // factory gives each injection a new ApiRemoteDataSource. get<ApiService>() resolves the
    // service from another Koin definition, which must be loaded alongside this module.
    factory { ApiRemoteDataSource(get<ApiService>()) }
}
