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

/**
 * Provider for the large layout. Clicks inside the stack come back here as TOAST_ACTION
 * broadcasts, and a content observer on the SMS provider refreshes the stack data.
 */
public class FlipWidgetProvider extends AppWidgetProvider {

	// Actions that update the widget
	public static final String UPDATE_ACTION = AppWidgetManager.ACTION_APPWIDGET_UPDATE;
	/**
	 * Custom action. Receiving it rebuilds every large widget from a blank layout.
	 */
	public static final String UPDATE_OPTIONS_ACTION = "se.welnefen.UPDATE_WIDGET";

	// Set a sms received action
	public static final String SMS_ACTION = Telephony.Sms.Intents.SMS_RECEIVED_ACTION;

	// Indicate that the app just want to toast something, intent.action
	public static final String TOAST_ACTION = "se.welnefen.flip.sms.widget.TOAST_ACTION";

	// String to get the integer position of which sms that is clicked
	// to get as intent.getIntExtra(FlipWidgetProider.EXTRA_ITEM, 0);
	// use in fillInIntent in a providerIntent
	public static final String EXTRA_ITEM = "se.welnefen.flip.sms.widget.EXTRA_ITEM";

	// URI that contains all sms messages
	private Uri uri = Uri.parse("content://sms/");
	/**
	 * Set in onEnabled and onReceive before any observer is registered, because the observer and
	 * smsChanges reach the SMS provider and the widget manager through it.
	 */
	private Context cText;

	// Handler required for the contentObserver
	private Handler handler = new Handler();

	private SharedPreferences prefs;

	// If the contentObserver is registered or not. Static, because the system makes a new
	// provider for every broadcast, and one observer serves all of them.
	private static boolean registred = false;
	// The registered contentObserver, released when this provider's last widget is removed
	private static ContentObserver observer;

	// Get id of the sms
	private int lastId = -10;
	// Get id of the prevoius sms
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

		// Runs when the first large widget is placed. It registers the observer unless onReceive
		// already has, then draws every existing instance.
		cText = context;

		if (!registred) {
			context.getContentResolver().registerContentObserver(uri, true,
					observer = new contentObserver(handler));
			registred = true;
		}

		int ids[] = AppWidgetManager.getInstance(context).getAppWidgetIds(
				new ComponentName(context, FlipWidgetProvider.class));

		onUpdate(context, AppWidgetManager.getInstance(context), ids);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Register the contentObserver
		if (!registred) {
			System.out.println("REGISTERING");
			context.getContentResolver().registerContentObserver(uri, true,
					observer = new contentObserver(handler));

			registred = true;
		}
		// Get context & shared prefs
		cText = context;

		// Every widget shares this preference file. "messageTextLeadsTo" decides where a message
		// click goes.
		prefs = context.getSharedPreferences("flip_sms_settings",
				Context.MODE_PRIVATE);

		// Log the received action
		System.out.println("RECIEVE" + intent.getAction());

		// Get instance of widget etc
		AppWidgetManager mgr = AppWidgetManager.getInstance(context);
		ComponentName cn = new ComponentName(context,
				FlipWidgetProvider.class.getName());
		// Holds every large widget, so the notifies below refresh all of them, not only the one
		// clicked.
		int[] ids = mgr.getAppWidgetIds(cn);

		// Update widget
		if (intent.getAction().equals(UPDATE_ACTION)) {
			System.out.println("updateACtion");

			if (!registred) {
				context.getContentResolver().registerContentObserver(uri, true,
						observer = new contentObserver(handler));
				registred = true;
			}

			onUpdate(context, mgr, ids);

			// Refresh the data shown in the stack
			mgr.notifyAppWidgetViewDataChanged(ids, R.id.stackView1);

		} else if (intent.getAction().equals(UPDATE_OPTIONS_ACTION)) {
			// Update widget when settings are clicked
			// Clears screen
			RemoteViews rvFirstTime = new RemoteViews(context.getPackageName(),
					R.layout.flip_widget_layout);
			// The blank layout replaces all views first, so onUpdate then binds the adapter and
			// click template onto a clean widget.
			mgr.updateAppWidget(ids, rvFirstTime);
			onUpdate(context, mgr, ids);

			// Refresh the data shown in the stack
			mgr.notifyAppWidgetViewDataChanged(ids, R.id.stackView1);
		}

		if (intent.getAction().equals(SMS_ACTION)) {

		}

		// A clicked sms has been clicked
		if (intent.getAction().equals(TOAST_ACTION)) {
			
			// Get the widget id so that only appwidget corresponding to the clicked item gets updated
			int appWidgetId = intent.getIntExtra(
					AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
			System.out.println("WIDGET ID I FLIPPROVIDER" + appWidgetId);
			// Called with an integer, get the integer.
			switch (intent.getIntExtra(FlipWidgetProvider.EXTRA_ITEM, 0)) {
			// No button
			case 0:
				// A missing EXTRA_ITEM also reads as 0 and does nothing.
				break;

			// Sms object clicked, get corresponding threadID to find the
			// correct sms thread
			case 1:
				// The default "Sms thread" applies when the preference was never saved. Any other
				// value opens the messaging app's main screen instead.
				if (prefs.getString("messageTextLeadsTo", "Sms thread").equals(
						"Sms thread")) {
					Intent myIntent = new Intent(Intent.ACTION_VIEW);
					String id = intent.getStringExtra("threadId");
					System.out.println("T-ID " + id);
					myIntent.setData(Uri.parse("content://mms-sms/conversations/"
									+ id));
					// The receiver context is not an Activity, so starting an activity from it
					// requires FLAG_ACTIVITY_NEW_TASK.
					myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(myIntent);

				} else {
					
					// Just go to sms thread
					Intent myIntent = new Intent(Intent.ACTION_MAIN);
					myIntent.setType("vnd.android-dir/mms-sms");
					myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(myIntent);

				}
				break;

			// Settings button clicked
			case 2: {
				Intent myIntent = new Intent();
				myIntent.setClassName("se.welnefen.flip.sms.widget.free", "se.welnefen.flip.sms.widget.free.SettingsActivity");
				
				// Add identifier so that the settings activity knows that the widget with the id X is clicked
				myIntent.putExtra("widgetSize", 1);
				// widgetSize 1 marks the large layout, and FlipWidgetProvider2 sends 2. A missing
				// widget id extra arrives here as 0.
				myIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(myIntent);

				// Update widget
				mgr.notifyAppWidgetViewDataChanged(ids, R.id.stackView1);
			}
				break;

			case 3:
				// QC
				Long contactId = intent.getLongExtra("contactId", 0l);

				System.out.println(contactId);
				// The extra is unboxed to long for this comparison. A missing extra reads as 0 and
				// still opens QuickContact.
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
				
				//Mark the corresponding sms as read
			case 4: {
				System.out.println("Mark As read!");
				Toast.makeText(context, "Updating", Toast.LENGTH_SHORT).show();
				mgr.notifyAppWidgetViewDataChanged(ids, R.id.stackView1);

				ContentValues values = new ContentValues();
				values.put("read", true);

				// Updates only the row whose _id equals the smsId extra.
				String id = intent.getStringExtra("smsId");
				context.getContentResolver().update(
						Uri.parse("content://sms/"), values, "_id=?",
						new String[] { String.valueOf(id) });

			}
				break;
			}
		}
		// Called after the custom handling so AppWidgetProvider still dispatches the standard
		// widget actions, such as APPWIDGET_UPDATE, to their callbacks.
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		// Update each widget
		for (int i = 0; i < appWidgetIds.length; i++) {

			System.out.println(appWidgetIds[i]);
			// WidgetService aka StackProvider
			Intent svcIntent = new Intent(context, UpdateWidgetService.class);

			//Id of the widget that will be changed
			svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					appWidgetIds[i]);
			// Putting the intent's own URI form into its data carries the widget id there. Intents
			// for different widgets then differ under Intent.filterEquals, and each widget gets
			// its own adapter.
			svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));

			RemoteViews widget = new RemoteViews(context.getPackageName(),
					R.layout.flip_widget_layout);

			// Let it call the onGetViewFactory() method in UpdateWidgetService
			// to get a RemoteViewsAdapter
			widget.setRemoteAdapter(R.id.stackView1, svcIntent);

			System.out.println("SCROLL TO");

			// hides the markAsRead button
			widget.setViewVisibility(R.id.imageViewMarkAsRead, View.INVISIBLE);

			// Stop empty view if you don't want the view to have an
			// "error loading"
			widget.setEmptyView(R.id.stackView1, R.id.stackView1);

			// First create a intent. In this case it's the same flip_widget_provider.class
			// so that the onReceive will always get the intent.action 
			//"se.welnefen.flip.sms.widget.TOAST_ACTION", and it's really only used 
			//to get the widgets specific id. (not the id of the specific layout)
			Intent toastIntent = new Intent(context,
					FlipWidgetProvider.class);
			// onReceive checks only this action. Item clicks merge their fill-in extras, such as
			// EXTRA_ITEM, into this template.
			toastIntent.setAction(FlipWidgetProvider.TOAST_ACTION);
			toastIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					appWidgetIds[i]);
			svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));

			// Flags should be set so that they can be filled in by the
			// fillInIntent in UpdateWidgetService
			PendingIntent toastPendingIntent = PendingIntent.getBroadcast(
					context, appWidgetIds[i], toastIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			
			// Tell the AppWidgetHost to use the fillInIntents with the intent
			// that was passed in with setPendingIntentTemplate()
			widget.setPendingIntentTemplate(R.id.stackView1, toastPendingIntent);

			// Update the widget with new info
			appWidgetManager.updateAppWidget(appWidgetIds[i], widget);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);

	}

	// Called when an sms has been received and want to update the widgets
	public void smsChanges() {
		System.out.println("Sms changes provider 1");

		// Get widget instance etc
		AppWidgetManager mgr = AppWidgetManager.getInstance(cText);
		ComponentName cn = new ComponentName(cText,
				FlipWidgetProvider.class.getName());
		int[] ids = mgr.getAppWidgetIds(cn);

		// Only asks the adapters to reload. The layout and click template stay as onUpdate set
		// them.
		mgr.notifyAppWidgetViewDataChanged(ids, R.id.stackView1);

	}

	// contentObserver
	private class contentObserver extends ContentObserver {
		public contentObserver(Handler handler) {
			super(handler);
		}

		/**
		 * Returning true also delivers changes that this observer itself caused.
		 */
		@Override
		public boolean deliverSelfNotifications() {
			return true;
		}

		/**
		 * Runs on the looper of the Handler passed in, which is the thread that constructed the
		 * provider.
		 */
		@Override
		public void onChange(boolean selfChange) {
			// Get content from inbox
			Uri uri = Uri.parse("content://sms/inbox");
			Cursor c = cText.getContentResolver().query(uri, new String[] {
					"_id", "thread_id", "address", "person", "date", "body",
					"read" }, null, null, "_id");

			String[] columns = new String[] { "address", "person", "date",
					"body", "thread_id", "_id", "read" };
			// An empty inbox skips the check and leaves both fields unchanged.
			if (c.getCount() > 0) {
				while (c.moveToNext()) {
					String stringId = c.getString(c.getColumnIndex(columns[5]));
					// Overwritten on every row, so after the loop it holds the id of the cursor's
					// final row, the newest message in _id order.
					lastId = Integer.parseInt(stringId);
				}

				// Check if this is the a new message
				if (secondLast != lastId) {
					smsChanges();
				}
				// Remembers this pass's value, so the next change notifies only when the value
				// differs. secondLast starts at -5, so the first pass with rows notifies unless
				// the value is -5.
				secondLast = lastId;
			}
			// Closed after the count check, so the cursor is released for empty results too.
			c.close();
			super.onChange(selfChange);
		}
	}
}
