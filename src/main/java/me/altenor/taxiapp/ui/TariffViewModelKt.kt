/*
 * Koin module that creates a TariffViewModel, with its ApiRepository resolved from the container.
 */
@file:JvmName("TariffViewModelKt")

package me.altenor.taxiapp.ui

import org.koin.dsl.module

val tariffViewModel = module {
    factory { TariffViewModel(get()) }
}
