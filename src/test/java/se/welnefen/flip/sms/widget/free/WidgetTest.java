/*
 * Checks the widget across its three sizes, from placement through its cards to refreshing when
 * the inbox changes. SIZES is the table the other test classes also use, and a row's index plus
 * one is the size number the settings screen receives. Card tests place a widget, bind its factory
 * and inflate cards with HomeScreenExample, then read texts, colours, drawables and visibility.
 * Preference changes are written through prefs before a fresh bind, so the factory sees them. The
 * last test sends provider broadcasts directly and watches RecordingAppWidgetManager's notified
 * list after each inbox insert.
 */
package se.welnefen.flip.sms.widget.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.welnefen.flip.sms.widget.free.HomeScreenExample.*;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.StackView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.TimeZone;

/** Placing the widget, its cards, and refreshing when the inbox changes. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	/**
	 * Per row: [0] provider class, [1] layout, [2] stack view id, [3] provider info XML.
	 */
	static final Object[][] SIZES = {
			{ FlipWidgetProvider.class, R.layout.flip_widget_layout, R.id.stackView1, R.xml.flip_sms_widget_info },
			{ FlipWidgetProvider2.class, R.layout.flip_widget_layout_medium, R.id.stackView2,
					R.xml.flip_sms_widget_info_medium },
			{ FlipWidgetProvider3.class, R.layout.flip_widget_layout_small, R.id.stackView3,
					R.xml.flip_sms_widget_info_small } };

	@SuppressWarnings("unchecked")
	static int place(Object[] size) {
		// The row holds Objects, so the provider class and layout are cast before placing.
		return HomeScreenExample.place((Class<? extends AppWidgetProvider>) size[0], (Integer) size[1]);
	}

	@Before
	public void setUp() {
		// Drops views and notifications recorded by earlier tests before the phone is reset.
		RecordingAppWidgetManager.clear();
		setUpPhone();
	}

	/**
	 * SettingsActivity saves to this private file, and tests write to it directly to steer the
	 * next bind.
	 */
	static SharedPreferences prefs() {
		return app().getSharedPreferences("flip_sms_settings", Context.MODE_PRIVATE);
	}

	@Test
	public void eachSizeGetsItsLayoutAdapterAndClickTemplate() throws Exception {
		for (Object[] size : SIZES) {
			// The manifest receiver for each provider must point its appwidget-provider metadata
			// at that size's XML.
			ActivityInfo receiver = app().getPackageManager().getReceiverInfo(
					new ComponentName(app(), (Class<?>) size[0]), PackageManager.GET_META_DATA);
			assertEquals(size[3], receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
			int id = place(size);
			View placed = shadowOf(AppWidgetManager.getInstance(app())).getViewFor(id);
			StackView stack = placed.findViewById((Integer) size[2]);

			RemoteViews views = RecordingAppWidgetManager.views.get(id);
			assertEquals(size[1], views.getLayoutId());
			Intent adapter = null;
			// Finds the adapter intent by reflection among the recorded actions; if several are
			// present, the last one is used.
			for (Object action : (List<?>) ReflectionHelpers.getField(views, "mActions")) {
				if (action.getClass().getSimpleName().equals("SetRemoteViewsAdapterIntent")) {
					adapter = ReflectionHelpers.getField(action, "mIntent");
				}
			}
			assertEquals(UpdateWidgetService.class.getName(), adapter.getComponent().getClassName());
			assertEquals(id, adapter.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

			// The template targets the size's own provider with TOAST_ACTION and that widget id,
			// so a tap reaches the right provider and widget.
			Intent template = shadowOf((PendingIntent) stack.getTag()).getSavedIntent();
			assertEquals(FlipWidgetProvider.TOAST_ACTION, template.getAction());
			assertEquals(((Class<?>) size[0]).getName(), template.getComponent().getClassName());
			assertEquals(id, template.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		}
	}

	@Test
	public void cardsShowTheInboxNewestFirst() throws Exception {
		// A 10 by 10 PNG as the contact's photo gives that card a bitmap 10 wide, while the sender
		// without a contact gets one 48 wide.
		ByteArrayOutputStream photo = new ByteArrayOutputStream();
		Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
				.compress(Bitmap.CompressFormat.PNG, 100, photo);
		addContact("Anna Berg", "+46701234567", photo.toByteArray());
		addSms("+46701234567", "Lunch at twelve?", 1000000000000L, 1);
		addSms("+46709876543", "Your parcel is ready", 1000000060000L, 2);
		Uri sent = addSms("+46700000000", "Sent, not in the inbox", 1000000120000L, 3);
		ContentValues type = new ContentValues();
		type.put("type", 2);
		// The third message is the newest but is set to type 2 after insert, and the cards must
		// leave it out, so only two remain.
		app().getContentResolver().update(Uri.parse("content://sms/"), type, "_id = ?",
				new String[] { sent.getLastPathSegment() });

		for (Object[] size : SIZES) {
			RemoteViewsFactory factory = bind(place(size));
			assertEquals(2, factory.getCount());
			View newest = card(factory, 0);
			View older = card(factory, 1);
			assertEquals("+46709876543", text(newest, R.id.textViewSender));
			assertEquals("Your parcel is ready", text(newest, R.id.textViewMessageBody));
			// Each sender has one message, and the counts read 1 and 2 in card order.
			assertEquals("1", text(newest, R.id.textViewMessageCount));
			assertEquals(48, photo(newest).getWidth());
			assertEquals("Anna Berg", text(older, R.id.textViewSender));
			assertEquals("Lunch at twelve?", text(older, R.id.textViewMessageBody));
			assertEquals("2", text(older, R.id.textViewMessageCount));
			assertEquals(10, photo(older).getWidth());
		}

		// A widget bound later, with one more message in the inbox, leaves the earlier one's count.
		RemoteViewsFactory earlier = bind(place(SIZES[0]));
		// It shares the parcel message's sender and thread, yet it becomes a third card rather
		// than merging with that one.
		addSms("+46709876543", "See you", 1000000180000L, 2);
		assertEquals(3, bind(place(SIZES[0])).getCount());
		assertEquals(2, earlier.getCount());
	}

	static Bitmap photo(View card) {
		ImageView view = card.findViewById(R.id.imageViewContactPhoto);
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	@Test
	public void dateIsDayMonthYearHoursMinutes() {
		TimeZone zone = TimeZone.getDefault();
		// UTC makes the formatted time the same on every machine; the finally block restores the
		// default zone so later tests keep theirs.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			addSms("+46709876543", "Hi", 1772719620000L, 1);
			// Day, month and year, then hours and minutes, each zero-padded and joined with dashes
			// and a colon.
			assertEquals("05-03-2026 14:07", text(card(bind(place(SIZES[0])), 0), R.id.textViewMessageDate));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void atMostFiftyCards() {
		for (int i = 1; i <= 55; i++) {
			// Fifty-five messages one second apart, each in its own thread, so Message 55 is the
			// newest.
			addSms("+4670000" + i, "Message " + i, 1000000000000L + i * 1000L, i);
		}
		RemoteViewsFactory factory = bind(place(SIZES[0]));
		// Only the fifty newest are kept: positions 0 to 49 hold Messages 55 down to 6, so
		// Messages 1 to 5 are dropped.
		assertEquals(50, factory.getCount());
		assertEquals("Message 55", text(card(factory, 0), R.id.textViewMessageBody));
		assertEquals("Message 6", text(card(factory, 49), R.id.textViewMessageBody));
	}

	@Test
	public void themesElevenAndTwentyOne() {
		addSms("+46709876543", "Hi", 1000000000000L, 1);
		int id = place(SIZES[0]);
		// With no theme saved, the card is white with the black settings icon and black text;
		// after theme 21 and a new bind it is black with the plain icon.
		View white = card(bind(id), 0);
		assertEquals(Color.WHITE, background(white));
		assertEquals(R.drawable.settings_black, icon(white));
		assertEquals(Color.BLACK, ((TextView) white.findViewById(R.id.textViewMessageBody)).getCurrentTextColor());

		prefs().edit().putInt("theme", 21).commit();
		View black = card(bind(id), 0);
		assertEquals(Color.BLACK, background(black));
		assertEquals(R.drawable.settings, icon(black));
	}

	static int background(View card) {
		// The cast assumes card_view's background is a GradientDrawable; the default colour of its
		// colour list is the card colour.
		return ((GradientDrawable) card.findViewById(R.id.card_view).getBackground()).getColor().getDefaultColor();
	}

	static int icon(View card) {
		ImageView view = card.findViewById(R.id.imageViewSettingsButton);
		// Gives the resource id that the icon's drawable was loaded from, as Robolectric's
		// drawable shadow records it.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void countSettingsAndDateHideWhenThePrefsSaySo() {
		addSms("+46709876543", "Hi", 1000000000000L, 1);
		int id = place(SIZES[0]);
		int[] views = { R.id.textViewMessageCount, R.id.imageViewSettingsButton, R.id.textViewMessageDate };
		// All three views are visible by default. Each false preference turns its view INVISIBLE
		// rather than GONE, so it still takes up space.
		View shown = card(bind(id), 0);
		for (int view : views) {
			assertEquals(View.VISIBLE, shown.findViewById(view).getVisibility());
		}
		prefs().edit().putBoolean("showMessageCount", false).putBoolean("showSettingsButton", false)
				.putBoolean("showDate", false).commit();
		View hidden = card(bind(id), 0);
		for (int view : views) {
			assertEquals(View.INVISIBLE, hidden.findViewById(view).getVisibility());
		}
	}

	/** Sends a broadcast to a new instance of the size's provider, as the system does. */
	@SuppressWarnings("unchecked")
	static void broadcast(Object[] size, String action) {
		// Each broadcast gets a new instance, so only static state such as registred carries over
		// from one broadcast to the next.
		ReflectionHelpers.callConstructor((Class<AppWidgetProvider>) size[0]).onReceive(app(), new Intent(action));
	}

	@Test
	public void eachNewInboxMessageNotifiesEachProvidersStackOnce() {
		int[] ids = new int[SIZES.length];
		for (int i = 0; i < SIZES.length; i++) {
			ids[i] = place(SIZES[i]);
			// An update broadcast for each size comes before the inserts; the checks below expect
			// every provider to be watching after it.
			broadcast(SIZES[i], AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		}
		shadowOf(Looper.getMainLooper()).idle();

		// Two rounds, so the second insert must also give exactly one widgetId:stackViewId entry
		// per size, not more.
		for (int m = 1; m <= 2; m++) {
			RecordingAppWidgetManager.clear();
			addSms("+46709876543", "Message " + m, 1000000000000L + m * 60000L, m);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(SIZES.length, RecordingAppWidgetManager.notified.size());
			for (int i = 0; i < SIZES.length; i++) {
				assertTrue(RecordingAppWidgetManager.notified.contains(ids[i] + ":" + SIZES[i][2]));
			}
		}

		// Once the last widget of each size is gone, its provider stops watching the inbox.
		for (Object[] size : SIZES) {
			broadcast(size, AppWidgetManager.ACTION_APPWIDGET_DISABLED);
		}
		RecordingAppWidgetManager.clear();
		addSms("+46709876543", "Message 3", 1000000180000L, 3);
		shadowOf(Looper.getMainLooper()).idle();
		// With every provider disabled, an insert gives no notification at all.
		assertTrue(RecordingAppWidgetManager.notified.isEmpty());
	}
}
