/*
 * Koin module that creates a new InfoViewModel with the injected ApiRepository.
 */
@file:JvmName("InfoViewModelKt")

package me.altenor.taxiapp.ui.info

import org.koin.dsl.module

import me.altenor.taxiapp.repository.ApiRepository

val infoViewModelModule= module {
    factory {
        InfoViewModel(get<ApiRepository>())
    }
}
