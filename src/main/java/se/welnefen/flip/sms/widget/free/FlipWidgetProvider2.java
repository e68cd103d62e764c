package se.welnefen.flip.sms.widget.free;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.Telephony;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

/*	Same as FlipWidgetProvider.java but it is for the medium widget layout
 * 
 * See comments in that class
 * */

public class FlipWidgetProvider2 extends AppWidgetProvider {

	/**
	 * Same action strings as FlipWidgetProvider, so both providers react to the same broadcasts.
	 * Each looks up only its own widget ids.
	 */
	public static final String UPDATE_ACTION = AppWidgetManager.ACTION_APPWIDGET_UPDATE;
	public static final String SMS_ACTION = Telephony.Sms.Intents.SMS_RECEIVED_ACTION;
	public static final String TOAST_ACTION = "se.welnefen.flip.sms.widget.TOAST_ACTION";
	public static final String UPDATE_OPTIONS_ACTION = "se.welnefen.UPDATE_WIDGET";
	public static final String EXTRA_ITEM = "se.welnefen.flip.sms.widget.EXTRA_ITEM";

	/**
	 * Assigned in onEnabled and onReceive before the observer or smsChanges can use it.
	 */
	private Context cText;
	private Uri uri = Uri.parse("content://sms/");

	// Handler required for the contentObserver
	private Handler handler = new Handler();

	private SharedPreferences prefs;

	// Static, because the system makes a new provider for every broadcast, and one observer
	// serves all of them
	private static boolean registred = false;
	// The registered contentObserver, released when the last medium widget is removed
	private static ContentObserver observer;

	// Previous and last ID for sms
	private int lastId = -10;
	/**
	 * Kept between observer callbacks so onChange can compare against the previous pass.
	 */
	private int secondLast = -5;

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		context.getContentResolver().unregisterContentObserver(observer);
		registred = false;
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);

		// Runs when the first medium widget is placed. It registers the observer unless onReceive
		// already has, then draws every existing instance.
		cText = context;

		if (!registred) {
			context.getContentResolver().registerContentObserver(uri, true,
					observer = new contentObserver(handler));
			registred = true;
		}

		int ids[] = AppWidgetManager.getInstance(context).getAppWidgetIds(
				new ComponentName(context, FlipWidgetProvider2.class));

		onUpdate(context, AppWidgetManager.getInstance(context), ids);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!registred) {
			System.out.println("REGISTERING");
			context.getContentResolver().registerContentObserver(uri, true,
					observer = new contentObserver(handler));
			registred = true;
		}
		cText = context;

		prefs = context.getSharedPreferences("flip_sms_settings",
				Context.MODE_PRIVATE);

		System.out.println("RECIEVE" + intent.getAction());

		AppWidgetManager mgr = AppWidgetManager.getInstance(context);
		ComponentName cn = new ComponentName(context,
				FlipWidgetProvider2.class.getName());
		// Holds every medium widget, so each notify below refreshes all of them.
		int[] ids = mgr.getAppWidgetIds(cn);

		if (intent.getAction().equals(UPDATE_ACTION)) {
			System.out.println("updateACtion");

			if (!registred) {
				context.getContentResolver().registerContentObserver(uri, true,
						observer = new contentObserver(handler));
				registred = true;
			}

			onUpdate(context, mgr, ids);

			mgr.notifyAppWidgetViewDataChanged(ids, R.id.stackView2);

		} else if (intent.getAction().equals(UPDATE_OPTIONS_ACTION)) {
			RemoteViews rvFirstTime = new RemoteViews(context.getPackageName(),
					R.layout.flip_widget_layout_medium);

			// The blank medium layout replaces all views first, then onUpdate binds the adapter
			// and template again.
			mgr.updateAppWidget(ids, rvFirstTime);

			onUpdate(context, mgr, ids);
			mgr.notifyAppWidgetViewDataChanged(ids, R.id.stackView2);

		}

		if (intent.getAction().equals(SMS_ACTION)) {

		}

		if (intent.getAction().equals(TOAST_ACTION)) {
			int appWidgetId = intent.getIntExtra(
					AppWidgetManager.EXTRA_APPWIDGET_ID, 0);

			// Called with an integer, get the integer.
			switch (intent.getIntExtra(FlipWidgetProvider2.EXTRA_ITEM, 0)) {

			case 0:

				break;
			case 1:
				// Without a saved preference the default "Sms thread" opens the conversation. Any
				// other value opens the messaging app's main screen.
				if (prefs.getString("messageTextLeadsTo", "Sms thread").equals(
						"Sms thread")) {
					Intent myIntent = new Intent(Intent.ACTION_VIEW);
					String threadId = intent.getStringExtra("threadId");
					System.out.println("T-ID " + threadId);
					myIntent.setData(Uri.parse("content://mms-sms/conversations/"
									+ threadId));
					// A receiver context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
					myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(myIntent);

				} else {
					Intent myIntent = new Intent(Intent.ACTION_MAIN);
					myIntent.setType("vnd.android-dir/mms-sms");
					myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(myIntent);

				}
				break;
			case 2: {
				Intent myIntent = new Intent();								  //Update settings activity for SPECIFIC widget
				myIntent.setClassName("se.welnefen.flip.sms.widget.free", "se.welnefen.flip.sms.widget.free.SettingsActivity");
				
				//Id of the widget of the specific widget that was clicked
				myIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				
				//Add to differ between the small and the medium widgets.
				myIntent.putExtra("widgetSize", 2);
				
				myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(myIntent);

				// Update the spescific widget that it's settings clcked for
				mgr.notifyAppWidgetViewDataChanged(ids, R.id.stackView2);
			}
				break;
			case 3:

				Long contactId = intent.getLongExtra("contactId", 0l);

				System.out.println(contactId);
				// The extra is compared as a long. A missing extra reads as 0 and still opens
				// QuickContact.
				if (contactId != 999999999) {
					Intent myIntent = new Intent();
					myIntent.putExtra("contactId", contactId);
					myIntent.setClassName(
							"se.welnefen.flip.sms.widget.free",
							"se.welnefen.flip.sms.widget.free.QuickContact");
					myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(myIntent);
				}

				break;
			case 4: {
				System.out.println("Mark As read!");
				Toast.makeText(context, "Updating", Toast.LENGTH_SHORT).show();
				mgr.notifyAppWidgetViewDataChanged(ids, R.id.stackView2);

				ContentValues values = new ContentValues();
				values.put("read", true);

				// Marks as read only the row whose _id matches the smsId extra.
				String id = intent.getStringExtra("smsId");
				context.getContentResolver().update(
						Uri.parse("content://sms/"), values, "_id=?",
						new String[] { String.valueOf(id) });
			}
				break;
			}
		}
		// Lets AppWidgetProvider dispatch the standard widget actions after the custom handling
		// above.
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		// Update each widget
		for (int i = 0; i < appWidgetIds.length; i++) {
			
			System.out.println("WIDGET ID i"+appWidgetIds[i]);
			
			Intent svcIntent = new Intent(context, UpdateWidgetService.class);
			svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					appWidgetIds[i]);
			
			//Make sure to get a new intent instead of reusing the previously created one for
			//previously created widgetId
			svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));

			RemoteViews widget = new RemoteViews(context.getPackageName(),
					R.layout.flip_widget_layout_medium);

			// Set up the RemoteViews object to use a RemoteViews adapter
			widget.setRemoteAdapter(R.id.stackView2, svcIntent);

			widget.setViewVisibility(R.id.imageViewMarkAsRead,
					View.INVISIBLE);
			// Stop empty view if you don't want the view to have an
			// "error loading"
			widget.setEmptyView(R.id.stackView2, R.id.stackView2);

			Intent toastIntent = new Intent(context,
					FlipWidgetProvider2.class);
			// onReceive matches only this action. Clicked items add EXTRA_ITEM and their other
			// extras through fill-in intents.
			toastIntent.setAction(FlipWidgetProvider2.TOAST_ACTION);
			toastIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					appWidgetIds[i]);
			svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));

			// Flags should be set so that they can be filled in by the fillInIntent in UpdateWidgetService
			PendingIntent toastPendingIntent = PendingIntent.getBroadcast(
					context, appWidgetIds[i], toastIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			
			// Tell the AppWidgetHost to use the fillInIntents with the intent
			// that was
			// passed in with setPendingIntentTemplate().
			widget.setPendingIntentTemplate(R.id.stackView2, toastPendingIntent);

			// Done updating
			appWidgetManager.updateAppWidget(appWidgetIds[i], widget);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);

	}

	// Notifies all medium widgets that their sms data has changed
	public void smsChanges() {
		System.out.println("Sms changes provider 1");

		AppWidgetManager mgr = AppWidgetManager.getInstance(cText);
		ComponentName cn = new ComponentName(cText,
				FlipWidgetProvider2.class.getName());
		int[] ids = mgr.getAppWidgetIds(cn);

		// Reloads adapter data only. The layout set in onUpdate stays as it is.
		mgr.notifyAppWidgetViewDataChanged(ids, R.id.stackView2);

	}

	private class contentObserver extends ContentObserver {

		public contentObserver(Handler handler) {
			super(handler);
		}

		/**
		 * True, so changes this observer caused itself are delivered as well.
		 */
		@Override
		public boolean deliverSelfNotifications() {

			return true;
		}

		/**
		 * Runs on the looper of the Handler given at construction.
		 */
		@Override
		public void onChange(boolean selfChange) {
			Uri uri = Uri.parse("content://sms/inbox");
			Cursor c = cText.getContentResolver().query(uri, new String[] {
					"_id", "thread_id", "address", "person", "date", "body",
					"read" }, null, null, "_id");

			String[] columns = new String[] { "address", "person", "date",
					"body", "thread_id", "_id", "read" };

			// With an empty inbox nothing is notified and both fields keep their values.
			if (c.getCount() > 0) {
				while (c.moveToNext()) {
					String stringId = c.getString(c.getColumnIndex(columns[5]));

					// After the loop this holds the id of the final row, the newest message in
					// _id order.
					lastId = Integer.parseInt(stringId);

				}
				if (secondLast != lastId) {
					smsChanges();
				}
				// The next pass notifies only on a different value. The initial -5 makes the first
				// pass with rows notify unless the value is -5.
				secondLast = lastId;

			}

			c.close();
			super.onChange(selfChange);
		}

	}

}
