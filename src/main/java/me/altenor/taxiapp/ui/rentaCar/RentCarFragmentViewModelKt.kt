/*
 * Koin module creating a fresh RentCarFragmentViewModel per request, with ApiRepository injected.
 */
@file:JvmName("RentCarFragmentViewModelKt")

package me.altenor.taxiapp.ui.rentaCar

import org.koin.dsl.module

val rentCarViewModelModule = module {
    factory { RentCarFragmentViewModel(get())}
}
