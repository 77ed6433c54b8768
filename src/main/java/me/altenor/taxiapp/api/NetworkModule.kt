package me.altenor.taxiapp.api

import okhttp3.OkHttpClient

import org.koin.dsl.module

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * The server address comes from the "taxi.api.url" system property, so runs and tests can point
 * the app at another server. Scalars comes before Gson so changeProfilePicture's Response<String>
 * gets the reply as plain text.
 */
val networkModule = module {
    single { OkHttpClient() }
    single {
        Retrofit.Builder()
            .baseUrl(System.getProperty("taxi.api.url", "https://api.taxi-service.example"))
            .client(get())
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
