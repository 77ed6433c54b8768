/*
 * Turns a suspend Retrofit call into an ApiResult, logging each response with Timber. getResult is
 * the entry point that subclasses call. It yields SUCCESS only for a 2xx response with a non-null
 * body, and ERROR for other responses or thrown exceptions. It yields ERROR_BODY when an
 * HttpException's error body is parsed with Gson into ErrorResponse.
 */
package me.altenor.taxiapp.api

import com.google.gson.Gson

import me.altenor.taxiapp.model.ApiResponse
import me.altenor.taxiapp.model.ErrorResponse
import me.altenor.taxiapp.model.LoginResponse
import me.altenor.taxiapp.model.RegisterResponse

import retrofit2.HttpException
import retrofit2.Response

import timber.log.Timber

abstract class BaseDataSource {
    /**
     * Takes the call as a lambda so the request itself runs inside the try block and its
     * exceptions are caught here.
     */
    protected suspend fun <T> getResult(call: suspend () -> Response<T>): ApiResult<T> {
        try {
            val response = call()
            Timber.d(" ${response.code()} ${response.message()} ${response.body()}")
            if (response.isSuccessful) {
                val body = response.body()
                // A 2xx response with no body, such as a 204, falls through to error with the HTTP
                // reason phrase.
                if (body != null) return ApiResult.success(data = body, responseHttpData = response)
            }
            return error(response.message())
        } catch (e: Exception) {
            e.printStackTrace()
            // Only HttpException carries a server response to parse. Any other exception, like an
            // IOException from a dropped connection, becomes ERROR with its message or, if it has
            // none, its toString.
            return when (e) {
                is HttpException -> {
                    Timber.e("Network call has failed because errorBody: ${e.message()}")
                    errorBody(Gson().fromJson(e.response()?.errorBody()!!.charStream(), ErrorResponse::class.java))
                }
                else -> error(e.message ?: e.toString())
            }
        }
    }

    private fun <T> checkLoginResponse(response: Response<T>, body: T): ApiResult<T> =
        if ((body as LoginResponse).success) {
            ApiResult.success(responseHttpData = response, data = body)
        } else {
            errorBody(Gson().fromJson(response.errorBody()!!.charStream(), ErrorResponse::class.java))
        }

    private fun <T> checkApiResponse(response: Response<T>, body: T): ApiResult<T> =
        if ((body as ApiResponse).success) {
            ApiResult.success(responseHttpData = response, data = body)
        } else {
            errorBody(Gson().fromJson(response.errorBody()!!.charStream(), ErrorResponse::class.java))
        }

    private fun <T> checkRegisterResponse(response: Response<T>, body: T): ApiResult<T> =
        if ((body as RegisterResponse).success) {
            ApiResult.success(responseHttpData = response, data = body)
        } else {
            errorBody(Gson().fromJson(response.errorBody()!!.charStream(), ErrorResponse::class.java))
        }

    private fun <T> errorBody(errorData: ErrorResponse): ApiResult<T> {
        Timber.e("Network call has failed because error: $errorData")
        return ApiResult.errorBody(errorData)
    }

    /**
     * The message is prefixed, so "Not Found" becomes "Network call has failed because: Not
     * Found", and data is left null.
     */
    private fun <T> error(message: String): ApiResult<T> {
        Timber.e("Network call has failed because error: $message")
        return ApiResult.error("Network call has failed because: $message")
    }
}
