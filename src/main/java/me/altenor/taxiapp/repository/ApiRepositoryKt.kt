/*
 * Koin module that builds a new ApiRepository, with its dependency resolved, on every injection.
 */
@file:JvmName("ApiRepositoryKt")

package me.altenor.taxiapp.repository

import org.koin.dsl.module

val apiRepositoryModule = module {
    factory { ApiRepository(get()) }
}
