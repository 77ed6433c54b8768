/*
 * Koin module that supplies ProfileViewModel, built with the container's ApiRepository.
 */
@file:JvmName("ProfileViewModelKt")

package me.altenor.taxiapp.ui.profile

import me.altenor.taxiapp.repository.ApiRepository
import org.koin.dsl.module

// Export logico del ViewModel
val profileViewModelModule = module {
    // factory creates a new instance on every injection, not a shared singleton.
    factory{ProfileViewModel(apiRepository = get<ApiRepository>())}
}
