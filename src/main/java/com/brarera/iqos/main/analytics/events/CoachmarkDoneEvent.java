package com.brarera.iqos.main.analytics.events;

/**
 * Posted on the app's event hub when the user finished the device coachmark.
 */
public class CoachmarkDoneEvent {
}
