/*
 * Koin module that creates a new PricingViewModel on each request, with its repository injected.
 */
@file:JvmName("PricingViewModelKt")

package me.altenor.taxiapp.ui.pricing

import org.koin.dsl.module

val pricingViewModel = module {

    factory {
        PricingViewModel(get())
    }

}
