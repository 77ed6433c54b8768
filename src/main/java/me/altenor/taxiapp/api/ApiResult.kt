/*
 * Wraps a network call's outcome as one of three statuses: success with the parsed body and raw
 * Retrofit response, a plain error message, or a server error body whose error text becomes the
 * message.
 */
package me.altenor.taxiapp.api

import me.altenor.taxiapp.model.ErrorResponse

import retrofit2.Response

data class ApiResult<out T>(val status: Status, val data: T?, val message: String?, val responseHttpData: Response<@UnsafeVariance T>? = null, val errorResponse: ErrorResponse? = null) {

    companion object {
        fun <T> success(responseHttpData: Response<T>, data: T): ApiResult<T> =
            ApiResult(Status.SUCCESS, data, "", responseHttpData = responseHttpData)

        fun <T> error(message: String, data: T? = null): ApiResult<T> =
            ApiResult(Status.ERROR, data, message)

        fun <T> errorBody(response: ErrorResponse, data: T? = null) : ApiResult<T> =
            ApiResult(Status.ERROR_BODY, data, response.error, errorResponse = response)
    }

    enum class Status {
        SUCCESS,
        ERROR,
        ERROR_BODY
    }
}
