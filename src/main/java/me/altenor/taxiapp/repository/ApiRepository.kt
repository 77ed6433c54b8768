/*
 * Gives the app one place to call the backend: each method forwards to ApiRemoteDataSource and
 * adds the credential that TaxiApp.prefsCache holds at the moment of the call. The account entry
 * points (login, register, registerSocialNetwork, socialSignIn) send the stored firebaseToken.
 * Most other calls send the stored apiKey, while forgotPassword and partenerList send neither. The
 * suspend methods return the data source's ApiResult untouched, so callers handle success and
 * error states themselves. updateLanguage is the only method that runs on its own, and it just
 * logs the outcome.
 */
package me.altenor.taxiapp.repository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import me.altenor.taxiapp.TaxiApp
import me.altenor.taxiapp.api.ApiRemoteDataSource
import me.altenor.taxiapp.api.ApiResult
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
import timber.log.Timber

open class ApiRepository constructor(private val apiRemoteSource: ApiRemoteDataSource) {

    /**
     * The token is read on every call rather than kept in a field, so a token updated after this
     * repository was built is still sent.
     */
    suspend fun login(email: String, password: String): ApiResult<LoginResponse> {
        return apiRemoteSource.getLogin(
            email,
            password,
            TaxiApp.prefsCache.firebaseToken
        )
    }

    suspend fun register(
        email: String,
        fullName: String,
        phoneNumber: String,
        password: String,
        language: String
    ): ApiResult<RegisterResponse> {
        return apiRemoteSource.getRegister(
            email,
            fullName,
            phoneNumber,
            TaxiApp.prefsCache.firebaseToken,
            password,
            language
        )
    }

    /**
     * Same request as register, but the external account's id and profile image take the place of
     * a password.
     */
    suspend fun registerSocialNetwork(
        email: String,
        fullName: String,
        phoneNumber: String,
        thirdPartyId: String,
        profileImg: String,
        language: String
    ): ApiResult<RegisterResponse> {
        return apiRemoteSource.getSocialRegister(
            email,
            fullName,
            phoneNumber,
            TaxiApp.prefsCache.firebaseToken,
            thirdPartyId,
            profileImg,
            language
        )
    }

    /**
     * The apiKey is also fetched fresh on each call, so a key saved after login applies to every
     * later request.
     */
    suspend fun rentCarList(): ApiResult<RentCarListResponse> {
        return apiRemoteSource.getCarList(TaxiApp.prefsCache.apiKey)
    }

    suspend fun pricingList(): ApiResult<PricingResponse> {
        return apiRemoteSource.getPricingList(TaxiApp.prefsCache.apiKey)
    }

    suspend fun tarifList(): ApiResult<TarifResponse> {
        return apiRemoteSource.getTarifsList(TaxiApp.prefsCache.apiKey)
    }

    /**
     * The dates are passed through as strings; no format is checked here.
     */
    suspend fun requestRentaCar(
        vehicleId: String,
        dateFrom: String,
        dateTo: String
    ): ApiResult<RequestRentACarResponse> {
        return apiRemoteSource.getRequestRentaCar(
            TaxiApp.prefsCache.apiKey,
            vehicleId,
            dateFrom,
            dateTo
        )
    }



    suspend fun sendComplaint(type: String, message: String): ApiResult<ApiResponse> {
        return apiRemoteSource.sendComplaint(TaxiApp.prefsCache.apiKey, type, message)
    }



    suspend fun changeFullName(fullName: String): ApiResult<ApiResponse> {
        return apiRemoteSource.changeFullName(TaxiApp.prefsCache.apiKey, fullName)
    }

    /**
     * Fire-and-forget: this returns at once, and the request runs later on a new IO-dispatcher
     * scope that nothing cancels or waits on, so callers never see the result.
     */
    fun updateLanguage(language: String) {
        val coroutineScope = CoroutineScope(Dispatchers.IO)

        coroutineScope.launch {
            // The key is read inside the coroutine, so it reflects prefsCache when the request
            // starts, not when updateLanguage was called.
            val apiKey = TaxiApp.prefsCache.apiKey
            val languageResult = apiRemoteSource.changeLanguage(apiKey, language)
            // Any status other than these three falls through to the empty else and is ignored.
            when (languageResult.status) {
                ApiResult.Status.SUCCESS -> {
                    Timber.d("Successfully updated language parameter.")
                }
                ApiResult.Status.ERROR_BODY -> {
                    Timber.e("Error updating language parameter.")
                }
                ApiResult.Status.ERROR -> {
                    Timber.e("Server error updating language.")
                }
                else -> {
                }
            }
        }
    }

    suspend fun changePhoneNumber(phone_number: String): ApiResult<ApiResponse> {
        return apiRemoteSource.changePhoneNumber(TaxiApp.prefsCache.apiKey, phone_number)
    }

    suspend fun changePassword(password: String): ApiResult<ApiResponse> {
        return apiRemoteSource.changePassword(TaxiApp.prefsCache.apiKey, password)
    }

    /**
     * Unlike the overload above, the caller supplies the key, so the stored apiKey is not
     * consulted.
     */
    suspend fun changePassword(
        api: String,
        password: String
    ): ApiResult<ApiResponse> {
        return apiRemoteSource.changePassword(api, password)
    }

    /**
     * The caller must already wrap the key as a RequestBody and the image as a multipart part. The
     * result is a plain String rather than a response model.
     */
    suspend fun changeProfilePicture(
        apiKey: RequestBody,
        image: MultipartBody.Part
    ): ApiResult<String> {
        return apiRemoteSource.changeProfilePicture(apiKey, image)
    }

    suspend fun getUserLocations(): ApiResult<UserLocationsResponse> {
        return apiRemoteSource.getUserLocations(TaxiApp.prefsCache.apiKey)
    }

    suspend fun addUserLocation(
        title: String,
        address: String,
        lon: String,
        lat: String
    ): ApiResult<ApiResponse> {
        return apiRemoteSource.addUserLocation(
            TaxiApp.prefsCache.apiKey,
            title,
            address,
            lon,
            lat
        )
    }

    suspend fun removeUserLocation(location_id: String): ApiResult<ApiResponse> {
        return apiRemoteSource.removeUserLocation(
            TaxiApp.prefsCache.apiKey,
            location_id
        )
    }

    suspend fun deleteUser(): ApiResult<ApiResponse> {
        return apiRemoteSource.deleteUser(TaxiApp.prefsCache.apiKey)
    }

    suspend fun getTaxiHistory(): ApiResult<TaxiHistoryResponse> {
        return apiRemoteSource.getTaxiHistory(TaxiApp.prefsCache.apiKey)
    }

    /**
     * Sends only the email, with no stored credential.
     */
    suspend fun forgotPassword(email: String): ApiResult<ApiResponse> {
        return apiRemoteSource.forgotPassword(email)
    }

    suspend fun rateTaxi(taxi_id: String, rating: String): ApiResult<ApiResponse> {
        return apiRemoteSource.rateTaxi(TaxiApp.prefsCache.apiKey, taxi_id, rating)
    }

    /**
     * Coordinates travel as Doubles and the addresses as text; additional is passed on unchanged.
     */
    suspend fun orderTaxi(
        start: String,
        destination: String,
        startLat: Double,
        startLng: Double,
        destinationLat: Double,
        destinationLng: Double,
        additional: String
    ): ApiResult<TaxiResponse> {
        return apiRemoteSource.orderTaxi(
            TaxiApp.prefsCache.apiKey,
            start,
            destination,
            startLat,
            startLng,
            destinationLat,
            destinationLng,
            additional
        )
    }

    suspend fun cancelTaxi(taxiId: String): ApiResult<ApiResponse> {
        return apiRemoteSource.cancelTaxiRide(TaxiApp.prefsCache.apiKey, taxiId)
    }

    /**
     * Sends the current firebaseToken along with the external id, the same way login does.
     */
    suspend fun socialSignIn(thirdPartyID: String): ApiResult<LoginResponse> {
        return apiRemoteSource.socialSignIn(thirdPartyID, TaxiApp.prefsCache.firebaseToken)
    }

    /**
     * Called without any stored credential.
     */
    suspend fun partenerList(): ApiResult<PartnerResponse> {
        return apiRemoteSource.partnerList()
    }
}
