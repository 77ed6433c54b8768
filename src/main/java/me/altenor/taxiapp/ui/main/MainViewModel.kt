/*
 * Keeps a text in private MutableLiveData, set to a fixed string at creation, and gives observers
 * only a read-only LiveData.
 */
package me.altenor.taxiapp.ui.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class MainViewModel : ViewModel() {

    private val _text = MutableLiveData<String>().apply {
        value = "This is Taxi Fragment"
    }
    val text: LiveData<String> = _text
}
