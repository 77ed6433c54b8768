/*
 * Empty ViewModel with no state or methods, obtained by SplashFragment.
 */
package me.altenor.taxiapp.ui.splash

import androidx.lifecycle.ViewModel

class SplashViewModel : ViewModel()
