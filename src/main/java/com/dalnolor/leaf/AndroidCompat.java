/*
 * Forwards single calls to newer Android platform APIs through static methods: display-cutout safe
 * insets, TextView text metrics and baseline height, ICU digit strings, Icon type and resource
 * fields, a notification action's semantic action, and the menu-shortcut setting. Each method
 * makes exactly one platform call and holds no state.
 */
package com.dalnolor.leaf;

import android.app.Notification;
import android.graphics.drawable.Icon;
import android.icu.text.DecimalFormatSymbols;
import android.net.Uri;
import android.text.PrecomputedText;
import android.view.DisplayCutout;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * Declared abstract and holding only static members, so it has no instance state.
 */
public abstract class AndroidCompat {
	public static String[] digitStrings(DecimalFormatSymbols symbols) {
		return symbols.getDigitStrings();
	}

	public static int safeInsetLeft(DisplayCutout cutout) {
		return cutout.getSafeInsetLeft();
	}

	public static int safeInsetTop(DisplayCutout cutout) {
		return cutout.getSafeInsetTop();
	}

	public static PrecomputedText.Params textMetricsParams(TextView textView) {
		return textView.getTextMetricsParams();
	}

	public static int safeInsetRight(DisplayCutout cutout) {
		return cutout.getSafeInsetRight();
	}

	public static int safeInsetBottom(DisplayCutout cutout) {
		return cutout.getSafeInsetBottom();
	}

	/**
	 * Each Icon accessor takes Object and casts it to Icon, so any other argument throws
	 * ClassCastException.
	 */
	public static Uri iconUri(Object icon) {
		return ((Icon) icon).getUri();
	}

	public static void setFirstBaselineToTopHeight(TextView textView, int firstBaselineToTopHeight) {
		textView.setFirstBaselineToTopHeight(firstBaselineToTopHeight);
	}

	public static void setSemanticActionNone(Notification.Action.Builder builder) {
		builder.setSemanticAction(Notification.Action.SEMANTIC_ACTION_NONE);
	}

	public static int iconType(Object icon) {
		return ((Icon) icon).getType();
	}

	public static String iconResPackage(Object icon) {
		return ((Icon) icon).getResPackage();
	}

	public static int iconResId(Object icon) {
		return ((Icon) icon).getResId();
	}

	public static boolean shouldShowMenuShortcuts(ViewConfiguration configuration) {
		return configuration.shouldShowMenuShortcutsWhenKeyboardPresent();
	}

}
