/*
 * Registers ImpressionsViewModel with Koin as a factory, resolving its repository through get().
 */
package me.altenor.taxiapp.ui.impressions

import org.koin.dsl.module

val impressionsViewModelModule = module {
    factory {
        ImpressionsViewModel(get())
    }
}
