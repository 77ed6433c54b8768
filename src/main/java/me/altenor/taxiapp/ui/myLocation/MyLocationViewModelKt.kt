/*
 * Registers a Koin factory that builds a new MyLocationViewModel from a resolved ApiRepository on
 * each request.
 */
@file:JvmName("MyLocationViewModelKt")

package me.altenor.taxiapp.ui.myLocation

import org.koin.dsl.module

val locationViewModelModule = module {
    factory { MyLocationViewModel(get()) }
}
