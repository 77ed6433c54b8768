/*
 * Koin module whose factory builds a new OrderTaxiViewModel, resolving ApiRepository by get().
 */
package me.altenor.taxiapp.ui.taxi

import org.koin.dsl.module

val orderTaxiViewModel = module {
    factory {
        OrderTaxiViewModel(get())
    }
}
