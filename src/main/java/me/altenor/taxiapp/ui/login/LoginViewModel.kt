/*
 * Signs a user in with email and password, or through Facebook or Google, and posts every result
 * to one LiveData that the screen observes. The social paths first register the account with the
 * backend using the provider's profile and id. Unless that call reports ERROR, they then sign in
 * by that id. An accepted login stores the API key and profile fields in TaxiApp.prefsCache. All
 * backend calls run in viewModelScope, so they are cancelled when the ViewModel is cleared.
 */
package me.altenor.taxiapp.ui.login

import android.os.Bundle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.facebook.AccessToken
import com.facebook.GraphRequest
import com.google.android.gms.auth.api.signin.GoogleSignInAccount

import kotlinx.coroutines.launch

import me.altenor.taxiapp.TaxiApp
import me.altenor.taxiapp.api.ApiResult
import me.altenor.taxiapp.model.LoginResponse
import me.altenor.taxiapp.repository.ApiRepository

import org.json.JSONException
import org.json.JSONObject

import timber.log.Timber

class LoginViewModel(private val apiRepository: ApiRepository) : ViewModel() {


    //region LIVE DATA
    private val mutableLoginLiveData = MutableLiveData<ApiResult<LoginResponse>>()

    /**
     * Both the password and social paths post here, so an observer cannot tell which path produced
     * a value.
     */
    val loginLiveData: LiveData<ApiResult<LoginResponse>>
        get() = mutableLoginLiveData
    //endregion

    fun loginUser(email: String, password: String, rememberMe: Boolean) {
        viewModelScope.launch {
            val loginData = apiRepository.login(email, password)
            // The social id is cleared even when this login is rejected.
            TaxiApp.prefsCache.socialId = ""
            // Only an accepted login replaces the stored user.
            if (loginData.data?.success == true) TaxiApp.prefsCache.setCredentials(
                email,
                password,
                loginData.data?.apiKey.toString(),
                loginData.data?.profile_pic.toString(),
                loginData.data?.fullName.toString(),
                loginData.data?.phone_number.toString()
            )
            // Posted whether or not the login succeeded; on success, a null field would already
            // have been stored as the text "null" by toString().
            mutableLoginLiveData.value = loginData
            Timber.e("loginData %s", loginData.status)
        }
    }

    //region SOCIAL NETWORK LOGINS
    fun getFacebookData(accessToken: AccessToken?) {
        // The callback runs when the Graph response arrives after executeAsync below; this method
        // returns at once.
        val request = GraphRequest.newMeRequest(
            accessToken
        ) { obj, response ->
            Timber.tag("LoginActivity").v(response.toString())
            // A missing field throws JSONException, so nothing is registered and nothing is posted
            // to loginLiveData.
            try {
                val firstName = obj.getString("first_name")
                val lastName = obj.getString("last_name")
                val email = obj.getString("email")
                val id = obj.getString("id")
                val image_url =
                    ((obj.get("picture") as JSONObject).get("data") as JSONObject).getString("url")

                Timber.v("$firstName $lastName $email $id $image_url")

                // Facebook supplies no phone, so an empty one is sent.
                registerAccount(email, firstName, lastName, "", image_url, id)

            } catch (e: JSONException) {
                Timber.v("ERROR %s", e.localizedMessage)
                Timber.e("Facebook login error")
            }
        }
        val parameters = Bundle()
        parameters.putString("fields", "id,first_name,last_name,email,picture.type(large)")
        request.parameters = parameters
        request.executeAsync()

    }

    private fun registerAccount(
        email: String,
        name: String,
        last: String,
        phone: String,
        image: String,
        id: String
    ) {
        // Saved before the backend call, so it stays set even if registration fails.
        TaxiApp.prefsCache.socialId = id
        viewModelScope.launch {
            // Names are joined with one space, so "Ana" and "Lee" become "Ana Lee".
            var registerResult = apiRepository.registerSocialNetwork(
                email, "$name $last", phone, id, image, TaxiApp.prefsCache.lang
            )
            when (registerResult.status) {
                ApiResult.Status.SUCCESS -> socialLoginRequest(id)

                // ERROR_BODY still goes on to sign-in by provider id.
                ApiResult.Status.ERROR_BODY -> socialLoginRequest(id)

                ApiResult.Status.ERROR -> {
                    Timber.e("Server error with social login")
                    // A null message is posted as an empty one.
                    mutableLoginLiveData.value = ApiResult.error(registerResult.message ?: "")
                }
            }
        }
    }

    fun socialLoginRequest(socialId: String) {
        viewModelScope.launch {
            val loginData = apiRepository.socialSignIn(socialId)
            if (loginData.data?.success == true) TaxiApp.prefsCache.setCredentials(
                "",
                "",
                loginData.data?.apiKey.toString(),
                loginData.data?.profile_pic.toString(),
                loginData.data?.fullName.toString(),
                loginData.data?.phone_number.toString()
            )
            mutableLoginLiveData.value = loginData
        }
    }

    /**
     * Each !! throws if Google omits that value; a null photoUrl is sent as "null".
     */
    fun getGoogleData(account: GoogleSignInAccount) {
        registerAccount(
            account.email!!,
            account.givenName!!,
            account.familyName!!,
            "",
            account.photoUrl.toString(),
            account.id!!
        )
    }
    //endregion
}
