/*
 * Drives the four tap targets of a card on each of the three widget sizes, the way a launcher
 * would. tap takes the pending intent template that the provider stored on the size's stack view,
 * finds the fill-in intent that the service's RemoteViews attached to one view, sends the template
 * merged with it, and idles the main looper so the resulting activity start or toast has happened
 * before the assertions. setUp gives a fresh phone two inbox messages, and only the older one
 * comes from a saved contact, so the card position decides whether a sender has a contact. Each
 * test places new widgets per size and binds them with HomeScreenExample.bind before tapping.
 */
package se.welnefen.flip.sms.widget.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static se.welnefen.flip.sms.widget.free.HomeScreenExample.*;
import static se.welnefen.flip.sms.widget.free.WidgetTest.SIZES;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.RemoteViewsService.RemoteViewsFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The four taps on a card, on each widget size. */
@RunWith(RobolectricTestRunner.class)
public class CardTapTest {

	/**
	 * Taps a view of a card as a launcher does: sends the template that the provider gave the
	 * widget's stack, filled in with that view's fill-in intent.
	 */
	static void tap(int widgetId, Object[] size, RemoteViewsFactory factory, int position, int viewId)
			throws Exception {
		// The template is read from the stack view's tag, as WidgetTest also reads it; size[2] is
		// that size's stack view id.
		PendingIntent template = (PendingIntent) shadowOf(AppWidgetManager.getInstance(app()))
				.getViewFor(widgetId).findViewById((Integer) size[2]).getTag();
		Intent fillIn = null;
		// Scans the card's RemoteViews actions by reflection for the click response set on viewId.
		// If several match, the last one wins; if none does, fillIn stays null and the template is
		// sent as it is.
		for (Object action : (List<?>) ReflectionHelpers.getField(factory.getViewAt(position), "mActions")) {
			if (action.getClass().getSimpleName().equals("SetOnClickResponse")
					&& (Integer) ReflectionHelpers.getField(action, "mViewId") == viewId) {
				fillIn = ReflectionHelpers.getField(ReflectionHelpers.getField(action, "mResponse"), "mFillIntent");
			}
		}
		template.send(app(), 0, fillIn);
		// Idling delivers the sent intent and lets the receiver start its activity or show its
		// toast before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Pops the next activity start recorded for the application, or null when none was started, so
	 * each call consumes one start.
	 */
	static Intent nextStarted() {
		return shadowOf(app()).getNextStartedActivity();
	}

	/**
	 * Row id of the saved contact, which the photo tap must carry as contactId.
	 */
	private long annaId;

	@Before
	public void setUp() {
		setUpPhone();
		// The contact's number equals the first message's address. Cards are newest first, so that
		// older message in thread 7 sits at position 1 with a contact, and the newer parcel
		// message in thread 9 sits at position 0 with none.
		annaId = addContact("Anna Berg", "+46701234567", null);
		addSms("+46701234567", "Lunch at twelve?", 1000000000000L, 7);
		addSms("+46709876543", "Your parcel is ready", 1000000060000L, 9);
	}

	@Test
	public void messageTapOpensItsThread() throws Exception {
		for (Object[] size : SIZES) {
			int id = WidgetTest.place(size);
			// Position 1 is the contact's message in thread 7, so the opened URI must end in 7.
			tap(id, size, bind(id), 1, R.id.textViewMessageBody);
			Intent started = nextStarted();
			assertEquals(Intent.ACTION_VIEW, started.getAction());
			assertEquals(Uri.parse("content://mms-sms/conversations/7"), started.getData());
		}
	}

	@Test
	public void settingsTapOpensSettingsForThatWidgetAndSize() throws Exception {
		for (int i = 0; i < SIZES.length; i++) {
			int id = WidgetTest.place(SIZES[i]);
			// A second widget of the same size must not take over the first one's clicks.
			WidgetTest.place(SIZES[i]);
			// Position 0 is enough because every card carries the settings button. widgetSize is
			// the SIZES index plus one, so the rows expect 1, 2 and 3.
			tap(id, SIZES[i], bind(id), 0, R.id.imageViewSettingsButton);
			Intent started = nextStarted();
			assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
			assertEquals(id, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
			assertEquals(i + 1, started.getIntExtra("widgetSize", 0));
		}
	}

	@Test
	public void photoTapOpensTheContactCardOfAContactOnly() throws Exception {
		for (Object[] size : SIZES) {
			int id = WidgetTest.place(size);
			RemoteViewsFactory factory = bind(id);
			// Position 1 has a contact, so the tap goes to QuickContact with that contact's id.
			tap(id, size, factory, 1, R.id.imageViewContactPhoto);
			Intent started = nextStarted();
			assertEquals(QuickContact.class.getName(), started.getComponent().getClassName());
			assertEquals(annaId, started.getLongExtra("contactId", -1));

			// Running QuickContact with the started intent must make it start the system quick
			// contact card for the same id.
			Robolectric.buildActivity(QuickContact.class, started).setup();
			Intent card = nextStarted();
			assertEquals(ContactsContract.QuickContact.ACTION_QUICK_CONTACT, card.getAction());
			assertEquals(Uri.parse("content://com.android.contacts/contacts/" + annaId), card.getData());

			// Position 0's sender has no contact, so the same tap must start nothing.
			tap(id, size, factory, 0, R.id.imageViewContactPhoto);
			assertNull(nextStarted());
		}
	}

	@Test
	public void markAsReadMarksThatMessageOnly() throws Exception {
		for (Object[] size : SIZES) {
			// Resets every message to unread before each size, since the previous size's tap
			// marked one as read.
			app().getContentResolver().update(Uri.parse("content://sms/"), readValue(0), null, null);
			int id = WidgetTest.place(size);
			tap(id, size, bind(id), 1, R.id.imageViewMarkAsRead);
			assertEquals("Updating", ShadowToast.getTextOfLatestToast());
			// Rows come in _id order, which is insert order: the contact's message first, then the
			// parcel message, so only the first may be read.
			try (Cursor rows = app().getContentResolver().query(Uri.parse("content://sms/"),
					new String[] { "body", "read" }, null, null, "_id")) {
				rows.moveToNext();
				assertEquals("Lunch at twelve?", rows.getString(0));
				assertEquals(1, rows.getInt(1));
				rows.moveToNext();
				assertEquals(0, rows.getInt(1));
			}
		}
	}

	/**
	 * Builds a one-column update that sets read to the given value.
	 */
	static ContentValues readValue(int read) {
		ContentValues values = new ContentValues();
		values.put("read", read);
		return values;
	}
}
