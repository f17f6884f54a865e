/*
 * Holds one widget's settings: its baby, its activity buttons, its ID and a button-only flag.
 */
package com.pelromex.babytracker_android.data_objects;

import java.util.EnumSet;

public class WidgetSettings {
	public Baby baby;
	public EnumSet<ActivityType> buttonSet;
	public int widgetID;
	public boolean buttonOnly = false;

}
