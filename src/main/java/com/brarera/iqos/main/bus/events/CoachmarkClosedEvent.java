package com.brarera.iqos.main.bus.events;

/**
 * Posted on the app's event hub: The device coachmark was closed.
 */
public class CoachmarkClosedEvent {
}
