/*
 * Places a taxi order on the view model's coroutine scope, logs the outcome by its status and then
 * publishes the whole result to observers through read-only LiveData. The timing helpers each
 * rebuild the same end instant from the start timestamp and the duration in minutes held in
 * PrefsCache. They turn that end instant into remaining time, elapsed time or a percentage.
 * notExpired also clears the stored drive from PrefsCache once that end has passed.
 */
package me.altenor.taxiapp.ui.taxi

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import me.altenor.taxiapp.api.ApiResult
import me.altenor.taxiapp.model.TaxiResponse
import me.altenor.taxiapp.repository.ApiRepository
import me.altenor.taxiapp.util.PrefsCache
import org.joda.time.Instant
import timber.log.Timber

class OrderTaxiViewModel internal constructor(
    private val apiRepository: ApiRepository
) : ViewModel() {

    /**
     * Only orderTaxi writes this backing field, and observers see it only through taxiLiveData.
     */
    private val mutableTaxiLiveData: MutableLiveData<ApiResult<TaxiResponse>> = MutableLiveData()
    val taxiLiveData: LiveData<ApiResult<TaxiResponse>> = mutableTaxiLiveData

    fun orderTaxi(
        start: String,
        destination: String,
        startLat: Double,
        startLng: Double,
        destinationLat: Double,
        destinationLng: Double,
        additional: String
    ) {

        // The request runs inside viewModelScope, so it is cancelled if the ViewModel is cleared
        // before it completes.
        viewModelScope.launch {
            val response = apiRepository.orderTaxi(
                start,
                destination,
                startLat,
                startLng,
                destinationLat,
                destinationLng,
                additional
            )

            when(response.status) {
                ApiResult.Status.SUCCESS -> {
                    Timber.d("Taxi order success")
                }
                ApiResult.Status.ERROR -> {
                    Timber.e("Server error with social login")
                }
                ApiResult.Status.ERROR_BODY -> {
                    response.errorResponse?.error.let {
                        Timber.e(it)
                    }
                }
                else -> {
                }
            }

            // Assigned after the status handling, so observers receive every result, including
            // error ones that were only logged.
            mutableTaxiLiveData.value = response
        }

    }

    /**
     * Milliseconds left until the drive ends, and negative once it has ended; e.g. a 15-minute
     * drive started at 10:00, checked at 10:05, gives 600000.
     */
    fun getRemainingTime(prefs: PrefsCache): Long {
        val nowTime = Instant()
        val endTime = prefs.taxiDriveTimestamp.toDateTime().plusMinutes(prefs.taxiDriveMinutes.toInt()).toInstant()
        val result = endTime.minus(nowTime.millis)
        return result.millis
    }

    fun getProgressPercentage(prefs: PrefsCache): Int {
        var progress = 0

        // The guard keeps a zero duration away from the division and returns 0.
        if(prefs.taxiDriveMinutes.toInt() > 0) {
            val totalMillis = prefs.taxiDriveMinutes.toInt()*60*1000L
            val endTime =
                prefs.taxiDriveTimestamp.toDateTime().plusMinutes(prefs.taxiDriveMinutes.toInt()).toInstant()
            val currentEndDifference: Long = endTime.millis - Instant().millis

            // With 15 minutes (900000 ms) and 600000 ms remaining, elapsed is 300000, giving 33;
            // the result is not clamped to 0–100.
            val elapsedMillis = totalMillis - currentEndDifference
            progress = calculatePercentage(elapsedMillis, totalMillis)
            Timber.e("Progress so far: $progress")
        }


        return progress
    }

    /**
     * Returns elapsed milliseconds since the start, computed as in getProgressPercentage but
     * without its zero-minute guard.
     */
    fun getProgressSeconds(prefs: PrefsCache): Long {
        val totalMillis = prefs.taxiDriveMinutes.toInt()*60*1000L
        val endTime = prefs.taxiDriveTimestamp.toDateTime().plusMinutes(prefs.taxiDriveMinutes.toInt()).toInstant()
        val currentEndDifference: Long = endTime.millis - Instant().millis
        return totalMillis-currentEndDifference
    }

    /**
     * Has a side effect: returns false and calls prefs.clearDrive once the end time is no longer
     * in the future.
     */
    fun notExpired(prefs: PrefsCache): Boolean {
        val endTime = prefs.taxiDriveTimestamp.toDateTime().plusMinutes(prefs.taxiDriveMinutes.toInt())

        if(endTime.isAfterNow) {
            return true
        } else {
            prefs.clearDrive()
            return false
        }
    }

    /**
     * Integer division truncates, so 33.3% becomes 33; total must be nonzero.
     */
    private fun calculatePercentage(input: Long, total: Long): Int {
        Timber.e("$input * 100 / $total")
        return ((input * 100) / total).toInt()
    }

}
