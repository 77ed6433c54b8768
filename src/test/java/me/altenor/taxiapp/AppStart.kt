package me.altenor.taxiapp

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import taxiservice.TaxiServiceStub

/**
 * The app's start in its host: the stub taxi service on the given port (default 8080), then
 * SplashActivity in Robolectric with the API address pointed at it; prints what the screen shows.
 */
object AppStart {
    @JvmStatic
    fun main(args: Array<String>) {
        val stub = TaxiServiceStub.start(args.firstOrNull()?.toInt() ?: 8080)
        System.setProperty("taxi.api.url", "http://127.0.0.1:${stub.port()}/")
        println("stub taxi service on port ${stub.port()}")
        val result = JUnitCore.runClasses(Launch::class.java)
        result.failures.forEach { println(it.trace) }
        stub.stop()
        System.exit(if (result.wasSuccessful()) 0 else 1)
    }

    @RunWith(RobolectricTestRunner::class)
    class Launch {
        @Test
        fun launch() {
            val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            println("${activity.javaClass.simpleName} shows:")
            texts(activity.window.decorView).forEach { println("  $it") }
        }

        private fun texts(view: View): List<String> = when {
            !view.isShown -> emptyList()
            view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}
