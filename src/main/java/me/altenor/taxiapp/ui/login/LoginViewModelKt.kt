/*
 * Registers LoginViewModel with Koin as a factory, injecting ApiRepository.
 */
@file:JvmName("LoginViewModelKt")

package me.altenor.taxiapp.ui.login

import org.koin.dsl.module

val loginViewModelModule = module {
    factory { LoginViewModel(get()) }
}
