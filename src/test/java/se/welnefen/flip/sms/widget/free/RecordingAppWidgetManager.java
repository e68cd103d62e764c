/*
 * Shadows AppWidgetManager to record, in static collections shared by all tests, the last
 * RemoteViews each widget received and every data-changed notification. Tests call clear before
 * the step they check, because nothing else empties these collections.
 */
package se.welnefen.flip.sms.widget.free;

import android.appwidget.AppWidgetManager;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test shadow that records what the app hands the widget host: the last RemoteViews of each
 * widget, and each notifyAppWidgetViewDataChanged as "widgetId:viewId", which Robolectric drops.
 */
@Implements(AppWidgetManager.class)
public class RecordingAppWidgetManager extends ShadowAppWidgetManager {

	/**
	 * Keyed by widget id; a later update of the same widget replaces its earlier views.
	 */
	static final Map<Integer, RemoteViews> views = new HashMap<>();
	static final List<String> notified = new ArrayList<>();

	static void clear() {
		views.clear();
		notified.clear();
	}

	@Implementation
	@Override
	protected void updateAppWidget(int appWidgetId, RemoteViews remoteViews) {
		views.put(appWidgetId, remoteViews);
		// Still calls the Robolectric shadow, so the widget's view is built and getViewFor keeps
		// working.
		super.updateAppWidget(appWidgetId, remoteViews);
	}

	@Implementation
	protected void notifyAppWidgetViewDataChanged(int[] appWidgetIds, int viewId) {
		// Adds one entry per id, so a call for three widgets adds three entries; repeated ids are
		// kept.
		for (int id : appWidgetIds) {
			notified.add(id + ":" + viewId);
		}
	}
}
