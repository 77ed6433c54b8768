/*
 * Carries no data; posting it on EventBus alone signals that ride details were saved.
 */
package me.altenor.taxiapp.notifications

class TaxiDriveEvent
