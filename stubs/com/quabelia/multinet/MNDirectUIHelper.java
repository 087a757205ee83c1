/* Stand-in for the MultiNet SDK: the dashboard's host activity, visibility and listeners. */
package com.quabelia.multinet;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class MNDirectUIHelper {
	public interface IEventHandler {
		void onShowDashboard();

		void onHideDashboard();

		void onSetHostActivity(Activity newHostActivity);
	}

	private static final List<IEventHandler> handlers = new ArrayList<IEventHandler>();
	private static Activity hostActivity;
	private static boolean dashboardVisible;

	public static void addEventHandler(IEventHandler handler) {
		if (!handlers.contains(handler))
			handlers.add(handler);
	}

	public static void setHostActivity(Activity newHostActivity) {
		hostActivity = newHostActivity;
		for (IEventHandler handler : handlers)
			handler.onSetHostActivity(hostActivity);
	}

	public static void showDashboard() {
		dashboardVisible = true;
		for (IEventHandler handler : handlers)
			handler.onShowDashboard();
	}

	public static void hideDashboard() {
		dashboardVisible = false;
		for (IEventHandler handler : handlers)
			handler.onHideDashboard();
	}

	public static boolean isDashboardVisible() {
		return dashboardVisible;
	}
}
