/*
 * Holds fixed integer resource identifiers for notification drawables as constants in a nested
 * Drawable class.
 */
package com.brarera.iqossdk;

public final class AppResources {
	public static final class Drawable {
		/**
		 * Assigned in the static block rather than inline, so unlike its siblings it is not a
		 * compile-time constant and is not inlined into other classes or usable as a switch label.
		 */
		public static final int notification;

		public static final int notification_action_background = 2131231032;
		public static final int notification_bg = 2131231033;
		public static final int notification_bg_low = 2131231034;
		public static final int notification_bg_low_normal = 2131231035;
		public static final int notification_bg_low_pressed = 2131231036;
		public static final int notification_bg_normal = 2131231037;
		public static final int notification_bg_normal_pressed = 2131231038;
		public static final int notification_icon_background = 2131231039;
		public static final int notification_template_icon_bg = 2131231040;
		public static final int notification_template_icon_low_bg = 2131231041;
		public static final int notification_tile_bg = 2131231042;
		public static final int notify_panel_notification_icon_bg = 2131231043;

		static {
			notification = 2131231031;
		}
	}
}
