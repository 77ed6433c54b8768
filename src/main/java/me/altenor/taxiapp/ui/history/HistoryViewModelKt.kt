/*
 * Registers HistoryViewModel with Koin as a factory, so each lookup builds a new instance with an
 * injected ApiRepository.
 */
package me.altenor.taxiapp.ui.history

import org.koin.dsl.module

val historyViewModelModule = module {
    factory { HistoryViewModel(get()) }
}
