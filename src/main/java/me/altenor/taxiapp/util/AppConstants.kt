/*
 * Holds app-wide compile-time constants in a companion object, so code reads them as
 * AppConstants.NAME without creating an instance.
 */
package me.altenor.taxiapp.util

class AppConstants {
    companion object {
        const val PLACE_RC = 2002
        const val CAR_INFO ="CAR_INFO"
        const val LOCATION_NAME ="location_name"
        const val LOCATION_PIN ="location_pin"
        const val TERMS_OF_USE = "https://terms.example/uploads/Uslovi.pdf"
        const val TERMS_OF_USE_RENT = "https://api.taxi-service.example/docs/rentacartermsandconditions.pdf"
    }
}
