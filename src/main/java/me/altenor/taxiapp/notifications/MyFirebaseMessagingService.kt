/*
 * Turns incoming Firebase Cloud Messaging pushes into high-priority system notifications that open
 * MainActivity, and records ride state in PrefsCache along the way. onMessageReceived picks a
 * title and body, then sendNotification inspects the data payload. A status of "0" marks the ride
 * canceled. The first vehicle_number and minutes pair is saved, copied into the launch intent and
 * announced with a TaxiDriveEvent on the default EventBus. onNewToken keeps the latest
 * registration token in PrefsCache.
 */
package me.altenor.taxiapp.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import me.altenor.taxiapp.MainActivity
import me.altenor.taxiapp.R
import me.altenor.taxiapp.ui.taxi.OrderTaxiViewModel
import me.altenor.taxiapp.util.PrefsCache
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject
import timber.log.Timber
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MyFirebaseMessagingService : FirebaseMessagingService() {

    private val prefsCache: PrefsCache by inject()
    private val orderTaxiViewModel: OrderTaxiViewModel by inject()

    /**
     * Firebase calls this when it issues or rotates the registration token; ApiRepository's login
     * and register calls send a firebaseToken read from TaxiApp.prefsCache.
     */
    override fun onNewToken(token: String) {
        Timber.tag(TAG).d("Refreshed token: %s", token)

        prefsCache.firebaseToken = token
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Timber.v("firebase message received")
        // Check if the data payload carries a message body.
        if (remoteMessage.data.containsKey("body")) {
            // A data payload with a body key takes precedence over the notification payload, and
            // its title is then always the app name.
            val title = getString(R.string.app_name)
            sendNotification(
                title,
                remoteMessage.data["body"],
                remoteMessage
            )
        } else {
            // Without a data body, both texts come from the notification payload and may be null,
            // in which case the builder gets a null title or text.
            val notification = remoteMessage.notification
            sendNotification(
                notification?.title,
                notification?.body,
                remoteMessage
            )
        }
    }

    private fun sendNotification(
        messageTitle: String?,
        messageBody: String?,
        remoteMessage: RemoteMessage
    ) {
        // CLEAR_TOP brings an existing MainActivity to the top instead of stacking a new instance
        // over it.
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        for (element in remoteMessage.data.entries) {
            Log.d("Firebase", "key, ${element.key} value ${element.value}")
        }
        // Only the exact string "0" counts as a cancellation; the flag is set here but never
        // cleared.
        if (remoteMessage.data.containsKey("status") && remoteMessage.data["status"] == "0") {
            prefsCache.taxiDriveCanceled = true
        }

        // Only the first message with a vehicle number and minutes is stored; later ones are ignored
        // until the stored taxiDriveNumber is blank again.
        if (remoteMessage.data.containsKey("vehicle_number") && remoteMessage.data.containsKey("minutes")
            && prefsCache.taxiDriveNumber.isBlank()
        ) {
            intent.putExtra("vehicle_number", remoteMessage.data["vehicle_number"])
            intent.putExtra("minutes", remoteMessage.data["minutes"])
            // The !! cannot throw, because both keys were checked with containsKey just above.
            prefsCache.taxiDriveMinutes = remoteMessage.data["minutes"]!!
            prefsCache.taxiDriveNumber = remoteMessage.data["vehicle_number"]!!

            Timber.e("minutes ${remoteMessage.data["minutes"]}")

            // Posted only after both prefs are written, so a subscriber can read the new vehicle
            // number and minutes from PrefsCache.
            EventBus.getDefault().post(TaxiDriveEvent())
        }
        // FLAG_ONE_SHOT lets the notification tap fire only once. The intent is wrapped after the
        // extras above are added to it.
        val pendingIntent =
            PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT)
        // The same channel id is used for the builder and for the Oreo channel, so the
        // notification is posted into that channel.
        val channelId = getString(R.string.default_notification_channel_id)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.notification_ic)
            .setContentTitle(messageTitle)
            .setContentText(messageBody)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setColorized(true)
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(messageBody)
            )
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)

        // Create a notification manager object
        val notificationManager = NotificationManagerCompat.from(applicationContext)

        // Since android Oreo notification channel is needed
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Re-creating a channel with an existing id keeps the existing channel, so doing it on
            // every message adds no duplicates.
            val channel = NotificationChannel(
                channelId,
                "Channel human readable title",
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager.createNotificationChannel(channel)
        }
        // A new ID per call keeps earlier notifications visible instead of replacing them.
        notificationManager.notify(createID(), notificationBuilder.build())
    }

    /**
     * Builds an ID from day, hour, minute and second: on day 14 at 09:05:07 the text "14090507"
     * parses to 14090507. The largest value, 31235959, fits in an Int. Two messages in the same
     * second share an ID, so the later notification replaces the earlier one.
     */
    private fun createID(): Int {
        val now = Date()
        val id = SimpleDateFormat("ddHHmmss", Locale.US).format(now)
        return Integer.parseInt(id)
    }

    companion object {
        private const val TAG = "MyFirebaseMsgService"
    }
}
