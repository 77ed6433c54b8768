/*
 * Declares the Retrofit endpoints of the taxi backend as suspend functions, each returning the raw
 * Response so that callers such as BaseDataSource.getResult can inspect status and body
 * themselves. Reads mostly use GET with the api_key in the query string. Writes use form-encoded
 * POSTs that carry the api_key as a form field, and one call is a multipart upload. Each
 * authenticated call takes the key as an explicit parameter rather than a header. Sign-in and
 * registration calls send a firebase_token alongside the credentials.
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

import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface ApiService {

    /**
     * Because each path starts with a slash, Retrofit resolves it from the root of the base URL's
     * host, replacing any path the base URL itself holds.
     */
    @GET("/tarifs")
    suspend fun getTarifs(@Query("api_key") api_key: String): Response<TarifResponse>

    @GET("/prices")
    suspend fun getPricing(@Query("api_key") api_key: String): Response<PricingResponse>

    @GET("/taxiHistory")
    suspend fun getTaxiHistory(@Query("api_key") api_key: String): Response<TaxiHistoryResponse>

    @GET("/rentAcarList")
    suspend fun getCarList(@Query("api_key") api_key: String): Response<RentCarListResponse>

    /**
     * This endpoint sends no parameters at all, unlike the others, which each take at least one
     * value.
     */
    @GET("/partnerList")
    suspend fun getPartnerList(): Response<PartnerResponse>

    @FormUrlEncoded
    @POST("/getUserLocations")
    suspend fun getUserLocations(@Field("api_key") api_key: String): Response<UserLocationsResponse>

    @FormUrlEncoded
    @POST("/registerUser")
    suspend fun registerUser(@Field("email") email: String, @Field("full_name") fullName: String, @Field("phone_number") phoneNumber: String, @Field("firebase_token") firebaseToken: String, @Field("password") password: String, @Field("language") language: String): Response<RegisterResponse>

    /**
     * thirdPartyID is posted under the same form key that socialSignIn uses, and the profile
     * picture is sent as a plain string field.
     */
    @FormUrlEncoded
    @POST("/registerWithThirdPartyAccount")
    suspend fun socialRegisterUser(@Field("email") email: String, @Field("full_name") fullName: String, @Field("profile_pic") profileImg: String, @Field("firebase_token") firebaseToken: String, @Field("thirdPartyID") thirdPartyID: String, @Field("phone_number") phoneNumber: String, @Field("language") language: String): Response<RegisterResponse>

    @FormUrlEncoded
    @POST("/signInWithThirdPartyAccount")
    suspend fun socialSignIn(@Field("thirdPartyID") thirdPartyID: String, @Field("firebase_token") firebaseToken: String): Response<LoginResponse>

    @FormUrlEncoded
    @POST("/signIn")
    suspend fun loginUser(@Field("email") email: String, @Field("password") password: String, @Field("firebase_token") firebaseToken: String): Response<LoginResponse>

    /**
     * The email is appended to the URL query string, while os goes in the form body, so one
     * request mixes both.
     */
    @FormUrlEncoded
    @POST("/forgotPassword")
    suspend fun forgotPassword(@Query("email") email: String, @Field("os") api: String): Response<ApiResponse>

    @FormUrlEncoded
    @POST("/deleteUser")
    suspend fun deleteUser(@Field("api_key") api_key: String): Response<ApiResponse>

    /**
     * The lat parameter is posted under the form key lan, and both coordinates travel as strings
     * formatted by the caller.
     */
    @FormUrlEncoded
    @POST("/addUserLocation")
    suspend fun addUserLocation(@Field("api_key") api_key: String, @Field("title") title: String, @Field("address") address: String, @Field("lon") lon: String, @Field("lan") lat: String): Response<ApiResponse>

    @FormUrlEncoded
    @POST("/removeUserLocation")
    suspend fun removeUserLocation(@Field("api_key") api_key: String, @Field("location_id") location_id: String): Response<ApiResponse>

    /**
     * rating is a String, so the caller picks its format, for example "4".
     */
    @FormUrlEncoded
    @POST("/rateTaxi")
    suspend fun rateTaxi(@Field("api_key")  api: String, @Field("taxi_id") taxi_id: String, @Field("rating") rating: String): Response<ApiResponse>

    @FormUrlEncoded
    @POST("/changePassword")
    suspend fun changePassword(@Field("api_key") api_key: String, @Field("password") message: String): Response<ApiResponse>

    @FormUrlEncoded
    @POST("/changePhoneNumber")
    suspend fun changePhoneNumber(@Field("api_key") api_key: String, @Field("phone_number") phone_number: String): Response<ApiResponse>

    @FormUrlEncoded
    @POST("/changeFullName")
    suspend fun changeFullName(@Field("api_key") api_key: String, @Field("full_name") full_name: String): Response<ApiResponse>

    @FormUrlEncoded
    @POST("/changeLanguage")
    suspend fun changeLanguage(@Field("api_key") api_key: String, @Field("language") language: String): Response<ApiResponse>

    @FormUrlEncoded
    @POST("/complaint")
    suspend fun sendComplaint(@Field("api_key") api_key: String, @Field("type") type: String, @Field("message") message: String): Response<ApiResponse>

    @FormUrlEncoded
    @POST("/cancelTaxi")
    suspend fun cancelTaxi(@Field("api_key") apiKey: String, @Field("taxi_id") taxiId: String): Response<ApiResponse>

    @FormUrlEncoded
    @POST("/requestRentACar")
    suspend fun requestRentACar(@Field("api_key") api_key: String, @Field("vehicle_id") vehicleId: String,
                                @Field("date_from") dateFrom: String, @Field("date_to") dateTo: String): Response<RequestRentACarResponse>

    /**
     * Retrofit converts the Double fields to their string value, so 41.3 is sent as "41.3" in the
     * form body.
     */
    @FormUrlEncoded
    @POST("/requestTaxi")
    suspend fun orderTaxi(@Field("api_key") api_key: String,
            @Field("start") start: String,
            @Field("destination") destination: String,
            @Field("start_lat") startLat: Double,
            @Field("start_lon") startLong: Double,
            @Field("destination_lat") destinationLat: Double,
            @Field("destination_lon") destinationLong: Double,
            @Field("additional") additional: String
    ): Response<TaxiResponse>

    @Multipart
    @POST("/changeProfilePicture")
    suspend fun changeProfilePicture(
        @Part("api_key") api_key: RequestBody,
        @Part attachment: MultipartBody.Part
    ): Response<String>
}
