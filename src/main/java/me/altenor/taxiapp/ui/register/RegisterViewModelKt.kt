/*
 * Koin module that builds a new RegisterViewModel on each request, injecting ApiRepository.
 */
@file:JvmName("RegisterViewModelKt")

package me.altenor.taxiapp.ui.register

import org.koin.dsl.module

val registerViewModelModule = module {
    factory { RegisterViewModel(get()) }
}
