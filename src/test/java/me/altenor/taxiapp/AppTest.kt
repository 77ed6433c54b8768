package me.altenor.taxiapp

import android.os.Looper
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import taxiservice.TaxiServiceStub

/** Runs each test against the stub taxi service, started once on a free port. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        val stub: TaxiServiceStub by lazy {
            TaxiServiceStub.start(0).also { System.setProperty("taxi.api.url", "http://127.0.0.1:${it.port()}/") }
        }
    }

    @Before
    fun startStub() {
        stub
    }

    @After
    fun stopApp() {
        stopKoin()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets the main looper and the network calls run until the condition holds. */
    fun waitUntil(condition: () -> Boolean) {
        repeat(400) {
            idle()
            if (condition()) return
            Thread.sleep(25)
        }
        throw AssertionError("condition not reached")
    }
}
