package me.altenor.taxiapp.api

import org.koin.dsl.module

/**
 * Factory scope builds a new ApiRemoteDataSource on each injection, wrapping the shared
 * ApiService.
 */
val userSourceModule = module {
    factory { ApiRemoteDataSource(get<ApiService>()) }
}
