/*
 * Tests renting a car end to end against the stub. It covers the rent tab's list, the car detail
 * screen, the range calendar dialog and the reservation with three outcomes: success, a car
 * already taken and a service that is down. The private helpers chain in that order. carList opens
 * MainActivity on the rent screen and waits for rows, openCar clicks a row and builds the activity
 * from the intent it fired, openCalendar opens the picker, tap and confirm drive it, and isBooked
 * asks the stub about one day. Days are matched as java.util.Date at local midnight.
 */
package me.altenor.taxiapp.rent

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.selrorex.rangedatepicker.CalendarAdapter
import com.selrorex.rangedatepicker.CalendarEntity
import com.selrorex.rangedatepicker.CalendarPicker
import com.selrorex.rangedatepicker.DaySelection
import me.altenor.taxiapp.AppTest
import me.altenor.taxiapp.MainActivity
import me.altenor.taxiapp.R
import me.altenor.taxiapp.model.CarImage
import me.altenor.taxiapp.model.RentCarItem
import me.altenor.taxiapp.ui.activities.CarInfoActivity
import me.altenor.taxiapp.ui.dialog.CalendarDialog
import me.altenor.taxiapp.ui.dialog.CustomDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneId
import java.util.Date

class RentACarTest : AppTest() {

    /** The car list of the rent tab, reached through the drawer's rent item as MainActivity opens it. */
    private fun carList(): Pair<MainActivity, RecyclerView> {
        // The extra "selected_screen" set to 1 opens MainActivity on the rent screen; rows arrive
        // asynchronously, so the helper then polls for them.
        val main = Robolectric.buildActivity(MainActivity::class.java,
            Intent().putExtra("selected_screen", 1)).setup().get()
        lateinit var list: RecyclerView
        waitUntil {
            // On early polls the list view may not exist yet, so a null lookup just reports false
            // and polling goes on.
            list = main.findViewById(R.id.carListRecyclerView) ?: return@waitUntil false
            (list.adapter?.itemCount ?: 0) > 0
        }
        return main to list
    }

    private fun openCar(main: MainActivity, list: RecyclerView, position: Int): CarInfoActivity {
        // The clicked row only records an intent under Robolectric, so CarInfoActivity is built
        // from it by hand; the row must be laid out, or the !! throws.
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        val intent = shadowOf(main).nextStartedActivity
        return Robolectric.buildActivity(CarInfoActivity::class.java, intent).setup().get()
    }

    private fun openCalendar(car: CarInfoActivity): CalendarPicker {
        car.findViewById<TextView>(R.id.calendarId).performClick()
        idle()
        // last takes the most recently added CalendarDialog when more than one is attached.
        val dialog = car.supportFragmentManager.fragments.filterIsInstance<CalendarDialog>().last()
        return dialog.requireView().findViewById(R.id.calendar_view)
    }

    /**
     * Keeps only the adapter's Day entries; its other entity types are skipped.
     */
    private fun days(picker: CalendarPicker) =
        (picker.adapter as CalendarAdapter).items.filterIsInstance<CalendarEntity.Day>()

    /**
     * Turns a LocalDate into the Date at 00:00 in the system zone, the form in which day entities
     * are compared with equals.
     */
    private fun date(day: LocalDate): Date = Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant())

    /** Taps the picker's cell of that day, scrolled into view as a user would. */
    private fun tap(picker: CalendarPicker, day: LocalDate) = tap(picker, days(picker).first { it.date == date(day) })

    private fun tap(picker: CalendarPicker, day: CalendarEntity.Day) {
        // The index is taken in the adapter's full item list, not in days(), because view holders
        // are looked up by adapter position.
        val position = (picker.adapter as CalendarAdapter).items.indexOf(day)
        // Scrolling comes first because a position off screen has no view holder, and the !! below
        // would throw.
        picker.scrollToPosition(position)
        idle()
        picker.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    private fun selection(picker: CalendarPicker) = days(picker).filter { it.selection != DaySelection.NONE }

    /**
     * The confirm button is looked up in the picker's parent view, beside the calendar.
     */
    private fun confirm(picker: CalendarPicker): TextView =
        (picker.parent as android.view.View).findViewById(R.id.btnResrveDate)

    private fun shownDialog(activity: FragmentActivity): CustomDialog =
        activity.supportFragmentManager.fragments.filterIsInstance<CustomDialog>().last()

    private fun dialogTitle(activity: FragmentActivity) =
        shownDialog(activity).requireView().findViewById<TextView>(R.id.dialog_title).text.toString()

    /**
     * A day counts as booked when the stub refuses a one-day request for it with this key and car.
     */
    private fun isBooked(key: String, carId: Int, day: LocalDate): Boolean =
        !post("/requestRentACar", "api_key" to key, "vehicle_id" to "$carId",
            "date_from" to "$day", "date_to" to "$day")["success"].asBoolean

    @Test
    fun rentACarFromTheListThroughTheCalendarToTheReservation() {
        val key = signIn()
        val (main, list) = carList()
        // The stub lists four cars: row 0 is the Compact at 30 € a day, and row 3 is a Cabrio
        // without pictures.
        assertEquals(4, list.adapter!!.itemCount)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Compact", row.findViewById<TextView>(R.id.carName).text.toString())
        assertEquals("5 seats", row.findViewById<TextView>(R.id.carSeathNumer).text.toString())
        assertEquals("5 doors", row.findViewById<TextView>(R.id.carDorNumbr).text.toString())
        assertEquals("300 l", row.findViewById<TextView>(R.id.carTrunk).text.toString())
        assertEquals("30 €", row.findViewById<TextView>(R.id.carPrice).text.toString())
        // A car without pictures is listed too.
        assertEquals("Cabrio", list.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<TextView>(R.id.carName).text.toString())

        val car = openCar(main, list, 0)
        assertEquals("Compact", car.findViewById<TextView>(R.id.carInfoName).text.toString())
        // Two images give two pager pages and two dots.
        assertEquals(2, car.findViewById<ViewPager>(R.id.carViewPager).adapter!!.count)
        assertEquals(2, car.findViewById<ViewGroup>(R.id.dots).childCount)
        assertEquals("5", car.findViewById<TextView>(R.id.infoSeatNumber).text.toString())
        assertEquals("5", car.findViewById<TextView>(R.id.infoDorsNumber).text.toString())
        assertEquals("300", car.findViewById<TextView>(R.id.infoTrunk).text.toString())
        assertEquals("30€", car.findViewById<TextView>(R.id.infoWallet).text.toString())
        val reserve = car.findViewById<TextView>(R.id.btnResrve)
        // Reserve stays disabled until a range is confirmed.
        assertFalse(reserve.isEnabled)

        // The range starts two days ahead, so all of it lies inside the picker's enabled window.
        val from = LocalDate.now().plusDays(2)
        val to = from.plusDays(2)
        var picker = openCalendar(car)
        tap(picker, from)
        tap(picker, to)
        confirm(picker).performClick()
        idle()
        assertTrue(reserve.isEnabled)
        // The price counts the start and end days inclusively: three days at 30€ give 90€.
        assertEquals("90€", car.findViewById<TextView>(R.id.rentaCarPrice).text.toString())
        val shown = car.findViewById<TextView>(R.id.calendarId).text.toString()
        // The shown range is checked only loosely, for the start day's number and a " - "
        // separator.
        assertTrue(shown, shown.contains("${from.dayOfMonth}") && shown.contains(" - "))

        // The calendar opens again on the chosen range.
        picker = openCalendar(car)
        // Reopening must show from as START and to as END, with confirm enabled at once.
        assertEquals(DaySelection.START, days(picker).first { it.date == date(from) }.selection)
        assertEquals(DaySelection.END, days(picker).first { it.date == date(to) }.selection)
        assertTrue(confirm(picker).isEnabled)
        confirm(picker).performClick()
        idle()

        // After a success the screen resets: the label goes back to pick_date, the price to one
        // day's 30€, and reserve is disabled.
        reserve.performClick()
        waitUntil { car.supportFragmentManager.fragments.any { it is CustomDialog } }
        assertEquals(car.getString(R.string.success), dialogTitle(car))
        assertEquals(car.getString(R.string.pick_date), car.findViewById<TextView>(R.id.calendarId).text.toString())
        assertEquals("30€", car.findViewById<TextView>(R.id.rentaCarPrice).text.toString())
        assertFalse(reserve.isEnabled)
        // The stub holds car 1 for exactly those days.
        assertTrue(isBooked(key, 1, from) && isBooked(key, 1, to))
        assertFalse(isBooked(key, 1, from.minusDays(1)) || isBooked(key, 1, to.plusDays(1)))
    }

    @Test
    fun thePickerKeepsToTodayAndSixMonthsAndTwoTapsMakeARange() {
        signIn()
        val (main, list) = carList()
        // Row 1 is a car with a single image.
        val car = openCar(main, list, 1)
        // One image: no dots.
        assertEquals(0, car.findViewById<ViewGroup>(R.id.dots).childCount)
        val picker = openCalendar(car)
        val today = LocalDate.now()
        // The enabled window runs from today through today plus six months, both inclusive, and
        // every other day is disabled.
        val enabled = days(picker).filter { !it.isDisabled }
        assertEquals(date(today), enabled.first().date)
        assertEquals(date(today.plusMonths(6)), enabled.last().date)
        assertTrue(days(picker).all { it.isDisabled == (it.date.before(date(today)) || it.date.after(date(today.plusMonths(6)))) })
        assertFalse(confirm(picker).isEnabled)

        // Tapping a disabled day selects nothing.
        tap(picker, days(picker).first { it.isDisabled })
        assertTrue(selection(picker).isEmpty())
        // One tap marks only a START, which is not enough to confirm.
        tap(picker, today.plusDays(5))
        assertEquals(listOf(DaySelection.START), selection(picker).map { it.selection })
        assertFalse(confirm(picker).isEnabled)
        // An earlier day starts the range anew, a later one ends it.
        tap(picker, today.plusDays(3))
        assertEquals(date(today.plusDays(3)), selection(picker).single().date)
        tap(picker, today.plusDays(6))
        // The range from today+3 to today+6 marks four days: START, two BETWEEN, END.
        assertEquals(listOf(DaySelection.START, DaySelection.BETWEEN, DaySelection.BETWEEN, DaySelection.END),
            selection(picker).map { it.selection })
        assertTrue(confirm(picker).isEnabled)
        // A tap after a whole range starts a new one.
        tap(picker, today.plusDays(8))
        assertEquals(date(today.plusDays(8)), selection(picker).single().date)
        assertFalse(confirm(picker).isEnabled)
    }

    @Test
    fun theCalendarIsRecreatedWithItsRange() {
        signIn()
        val (main, list) = carList()
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val intent = shadowOf(main).nextStartedActivity
        // The controller is kept so the activity can be taken through pause, stop, saved state and
        // destroy.
        val first = Robolectric.buildActivity(CarInfoActivity::class.java, intent).setup()
        val from = LocalDate.now().plusDays(2)
        var picker = openCalendar(first.get())
        tap(picker, from)
        tap(picker, from.plusDays(1))
        confirm(picker).performClick()
        idle()
        // The calendar is left open on a confirmed range when state is saved; the rebuilt activity
        // must restore exactly one dialog with from still marked START.
        openCalendar(first.get())
        val state = Bundle()
        first.pause().stop().saveInstanceState(state).destroy()
        val car = Robolectric.buildActivity(CarInfoActivity::class.java, intent).setup(state).get()
        idle()
        picker = car.supportFragmentManager.fragments.filterIsInstance<CalendarDialog>().single().requireView().findViewById(R.id.calendar_view)
        assertEquals(DaySelection.START, days(picker).first { it.date == date(from) }.selection)
    }

    @Test
    fun reservingACarBookedThenShowsTheNoFreeCarDialogAndClearsTheRange() {
        val key = signIn()
        val from = LocalDate.now().plusDays(20)
        // Car 3 is first booked from from to from+2 with the same key, so a later range
        // overlapping it is refused.
        post("/requestRentACar", "api_key" to key, "vehicle_id" to "3", "date_from" to "$from", "date_to" to "${from.plusDays(2)}")
        val (main, list) = carList()
        val car = openCar(main, list, 2)
        val picker = openCalendar(car)
        // The range from+1 to from+4 overlaps that booking on from+1 and from+2.
        tap(picker, from.plusDays(1))
        tap(picker, from.plusDays(4))
        confirm(picker).performClick()
        idle()
        // Four days at 70€ give 280€.
        assertEquals("280€", car.findViewById<TextView>(R.id.rentaCarPrice).text.toString())
        car.findViewById<TextView>(R.id.btnResrve).performClick()
        waitUntil { car.supportFragmentManager.fragments.any { it is CustomDialog } }
        // A refusal shows taxi_no_free_vehicles, resets the label and price to one day's 70€, and
        // clears the picker's selection.
        assertEquals(car.getString(R.string.taxi_no_free_vehicles), dialogTitle(car))
        assertEquals(car.getString(R.string.pick_date), car.findViewById<TextView>(R.id.calendarId).text.toString())
        assertEquals("70€", car.findViewById<TextView>(R.id.rentaCarPrice).text.toString())
        assertFalse(car.findViewById<TextView>(R.id.btnResrve).isEnabled)
        val again = openCalendar(car)
        assertTrue(selection(again).isEmpty())
        assertFalse(confirm(again).isEnabled)
        // Nothing was booked for the refused days.
        assertFalse(isBooked(key, 3, from.plusDays(4)))
    }

    @Test
    fun reservingWithTheServiceDownShowsTheConnectionDialog() {
        withServiceDown {
            // The car is built directly and passed as the CAR_INFO extra, so the test needs no
            // list from the service.
            val van = RentCarItem(3, "Van", seats = "8 seats", doors = "4 doors", trunk = "900 l", cost = 70,
                images = listOf(CarImage("https://api.taxi-service.example/images/van-1.png")))
            val intent = Intent(RuntimeEnvironment.getApplication(), CarInfoActivity::class.java).putExtra("CAR_INFO", van)
            val car = Robolectric.buildActivity(CarInfoActivity::class.java, intent).setup().get()
            val picker = openCalendar(car)
            tap(picker, LocalDate.now().plusDays(1))
            tap(picker, LocalDate.now().plusDays(2))
            confirm(picker).performClick()
            idle()
            val reserve = car.findViewById<TextView>(R.id.btnResrve)
            reserve.performClick()
            waitUntil { car.supportFragmentManager.fragments.any { it is CustomDialog } }
            assertEquals(car.getString(R.string.connection_error), dialogTitle(car))
            assertEquals(car.getString(R.string.pick_date), car.findViewById<TextView>(R.id.calendarId).text.toString())
            assertEquals("70€", car.findViewById<TextView>(R.id.rentaCarPrice).text.toString())
            assertFalse(reserve.isEnabled)
            // A retry is possible three seconds later.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            assertTrue(reserve.isEnabled)
        }
    }
}
