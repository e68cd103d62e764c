/*
 * Shared harness for the widget tests and a runnable demo. setUpPhone clears each provider's
 * registred flag and registers the SMS and contacts providers under the authorities the app
 * queries. addSms and addContact write rows through the app's ContentResolver, place creates a
 * widget through the shadow AppWidgetManager, and bind runs UpdateWidgetService's factory through
 * onCreate and onDataSetChanged so its cards can be read. card inflates one card into a real view,
 * and text reads a TextView from it. showCards strings these together and prints each card of each
 * size.
 */
package se.welnefen.flip.sms.widget.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import phone.ContactsStore;
import phone.SmsStore;

/**
 * Plays the launcher on Robolectric: it fills the phone's stand-in stores, places one widget of
 * each size, binds each widget's cards as a launcher does and prints them.
 * Run it with: mvn -q test -Dtest=HomeScreenExample
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenExample {

	/**
	 * addSms inserts every message here, so each test message starts out in the inbox.
	 */
	static final Uri INBOX = Uri.parse("content://sms/inbox");

	/** The phone's SMS store and contacts, which the app reads. */
	static void setUpPhone() {
		// A fresh phone runs the app in a fresh process, where no provider watches the inbox yet.
		for (Class<?> provider : new Class<?>[] { FlipWidgetProvider.class, FlipWidgetProvider2.class,
				FlipWidgetProvider3.class }) {
			ReflectionHelpers.setStaticField(provider, "registred", false);
		}
		// Registers new provider instances under sms and com.android.contacts; the contacts store
		// keeps its rows in an in-memory database, so it starts empty.
		Robolectric.setupContentProvider(SmsStore.class, "sms");
		Robolectric.setupContentProvider(ContactsStore.class, "com.android.contacts");
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Inserts one inbox message and returns its row URI. date is in milliseconds and orders the
	 * cards, newest first; threadId is the thread that a message tap opens.
	 */
	static Uri addSms(String address, String body, long date, long threadId) {
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("body", body);
		values.put("date", date);
		values.put("thread_id", threadId);
		return app().getContentResolver().insert(INBOX, values);
	}

	/**
	 * Returns the new contact's row id, parsed from the last segment of the URI that insert gives
	 * back, for example 1 from contacts/1. photo may be null, and then the contact has no photo
	 * row.
	 */
	static long addContact(String name, String number, byte[] photo) {
		ContentValues values = new ContentValues();
		values.put("display_name", name);
		values.put("number", number);
		values.put("data15", photo);
		Uri uri = app().getContentResolver().insert(Uri.parse("content://com.android.contacts/contacts"), values);
		return Long.parseLong(uri.getLastPathSegment());
	}

	/**
	 * Creates a widget of that provider with that layout and returns its new id; the shadow runs
	 * the provider's update for it, so RecordingAppWidgetManager has its RemoteViews afterwards.
	 */
	static int place(Class<? extends AppWidgetProvider> provider, int layout) {
		return shadowOf(AppWidgetManager.getInstance(app())).createWidget(provider, layout);
	}

	/** Binds UpdateWidgetService for a widget and loads its cards. */
	static RemoteViewsFactory bind(int widgetId) {
		Intent service = new Intent(app(), UpdateWidgetService.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		RemoteViewsFactory factory = Robolectric.buildService(UpdateWidgetService.class, service)
				.create().get().onGetViewFactory(service);
		// onCreate comes first, then onDataSetChanged loads the cards, so getCount keeps what was
		// loaded here until the factory is told of a change.
		factory.onCreate();
		factory.onDataSetChanged();
		return factory;
	}

	static View card(RemoteViewsFactory factory, int position) {
		// Applies the card's RemoteViews into a throwaway FrameLayout parent, giving a view tree
		// whose texts, colours and drawables can be read.
		return factory.getViewAt(position).apply(app(), new FrameLayout(app()));
	}

	static String text(View card, int id) {
		return ((TextView) card.findViewById(id)).getText().toString();
	}

	@Test
	public void showCards() {
		setUpPhone();
		// Dates relative to now keep the printed dates current: the contact's message is one hour
		// old.
		long now = System.currentTimeMillis();
		addContact("Anna Berg", "+46701234567", null);
		addSms("+46701234567", "Lunch at twelve?", now - 3600000, 1);
		addSms("+46709876543", "Your parcel is ready for pickup", now, 2);

		// Each row pairs a new widget id with its size number, 1 to 3, in SIZES order.
		int[][] widgets = {
				{ place(FlipWidgetProvider.class, R.layout.flip_widget_layout), 1 },
				{ place(FlipWidgetProvider2.class, R.layout.flip_widget_layout_medium), 2 },
				{ place(FlipWidgetProvider3.class, R.layout.flip_widget_layout_small), 3 } };
		for (int[] widget : widgets) {
			System.out.println("Widget " + widget[0] + ", size " + widget[1] + ":");
			RemoteViewsFactory factory = bind(widget[0]);
			for (int i = 0; i < factory.getCount(); i++) {
				View card = card(factory, i);
				System.out.println("  #" + text(card, R.id.textViewMessageCount) + "  "
						+ text(card, R.id.textViewSender) + "  " + text(card, R.id.textViewMessageDate)
						+ "  " + text(card, R.id.textViewMessageBody));
			}
		}
	}
}
