/*
 * Opens SettingsActivity the way a user reaches it, by tapping a card's settings button. Each test
 * then drives its spinners and buttons and checks what is saved to the preferences, pushed to the
 * widgets and shown as toasts. Every helper idles the main looper after acting, so queued work has
 * run before an assertion. setUp clears the recorder, sets up a fresh phone and adds one message,
 * so each widget has a card at position 0 to tap. Several tests cover the free build: locked
 * controls only show NOTICE, and saving still stores the default values.
 */
package se.welnefen.flip.sms.widget.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.welnefen.flip.sms.widget.free.HomeScreenExample.*;
import static se.welnefen.flip.sms.widget.free.WidgetTest.SIZES;
import static se.welnefen.flip.sms.widget.free.WidgetTest.prefs;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen, saving, the free build's locks and buying. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	static final String NOTICE = "Only available in full version...";
	/**
	 * Selection markers in order; for theme 21, opensWithTheStoredChoices expects only the first
	 * one to be visible.
	 */
	static final int[] MARKERS = { R.id.imageViewSelected1, R.id.imageViewSelected2, R.id.imageViewSelected3,
			R.id.imageViewSelected4, R.id.imageViewSelected5, R.id.imageViewSelected6, R.id.imageViewSelected7,
			R.id.imageViewSelected8 };
	/**
	 * The four text colour buttons, all locked in the free build.
	 */
	static final int[] COLOUR_BUTTONS = { R.id.buttonSenderNameColor, R.id.buttonMessageColor,
			R.id.buttonMessageCountColor, R.id.buttonDateColor };

	@Before
	public void setUp() {
		RecordingAppWidgetManager.clear();
		setUpPhone();
		addSms("+46709876543", "Your parcel is ready", 1000000060000L, 9);
	}

	/** Places a widget of that size and taps its settings icon, as a user does. */
	static Intent settingsTap(Object[] size, int widgetId) throws Exception {
		// The started intent is returned rather than run, so the test chooses when to open the
		// activity and what to clear first.
		CardTapTest.tap(widgetId, size, bind(widgetId), 0, R.id.imageViewSettingsButton);
		return CardTapTest.nextStarted();
	}

	static Activity open(Intent intent) {
		// setup takes the activity through create, start and resume; idling afterwards runs any
		// work it posted while starting.
		Activity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Selects each item whose label matches, so the last match wins; if none matches, the
	 * selection stays as it was and nothing fails here.
	 */
	static void choose(Activity activity, int spinnerId, String label) {
		Spinner spinner = activity.findViewById(spinnerId);
		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).equals(label)) {
				spinner.setSelection(i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(Activity activity, int viewId) {
		activity.findViewById(viewId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks a locked control and checks that it shows the free build's notice. */
	static void clickLocked(Activity activity, int viewId) {
		// Resets the toast history so the assertion sees a toast from this click, not an older
		// one.
		ShadowToast.reset();
		click(activity, viewId);
		assertEquals(NOTICE, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void opensWithTheStoredChoices() throws Exception {
		// Theme 21 with all four colours white, so the screen must show these stored values
		// instead of its defaults.
		prefs().edit().putInt("theme", 21).putInt("senderNameColor", Color.WHITE).putInt("messageColor", Color.WHITE)
				.putInt("messageCountColor", Color.WHITE).putInt("dateColor", Color.WHITE).commit();
		int id = WidgetTest.place(SIZES[1]);
		Activity activity = open(settingsTap(SIZES[1], id));

		assertEquals("Settings", activity.getActionBar().getSubtitle());
		TextView label = activity.findViewById(R.id.textViewThemeColor);
		assertEquals("fonts/Roboto-Light.ttf", shadowOf(label.getTypeface()).getFontDescription().getFamilyName());
		assertTrue(((LinearLayout) activity.findViewById(R.id.adLayout)).getChildAt(0) instanceof AdView);
		assertEquals("Black", ((Spinner) activity.findViewById(R.id.spinnerColor)).getSelectedItem());
		for (int i = 0; i < MARKERS.length; i++) {
			assertEquals(i == 0 ? View.VISIBLE : View.INVISIBLE, activity.findViewById(MARKERS[i]).getVisibility());
		}
		for (int button : COLOUR_BUTTONS) {
			assertEquals(Color.WHITE, ((ColorDrawable) activity.findViewById(button).getBackground()).getColor());
		}
	}

	@Test
	public void openingPushesTheBaseLayoutForTheWidgetsSize() throws Exception {
		int[] layouts = { R.layout.flip_widget_layout, R.layout.flip_widget_layout_medium,
				R.layout.flip_widget_layout_small };
		for (int i = 0; i < SIZES.length; i++) {
			int id = WidgetTest.place(SIZES[i]);
			Intent intent = settingsTap(SIZES[i], id);
			// Clearing after the tap drops the views recorded when the widget was placed, so any
			// views left come from opening the activity.
			RecordingAppWidgetManager.clear();
			open(intent);
			// layouts[i] lines up with SIZES[i], so each size must get back its own base layout.
			assertEquals(layouts[i], RecordingAppWidgetManager.views.get(id).getLayoutId());
		}
	}

	@Test
	public void savingBlackTurnsTheCardsBlackWithWhiteText() throws Exception {
		// A widget of every size is placed so the test can check that saving from one of them
		// updates all of them.
		int[] ids = new int[SIZES.length];
		for (int i = 0; i < SIZES.length; i++) {
			ids[i] = WidgetTest.place(SIZES[i]);
		}
		Activity activity = open(settingsTap(SIZES[0], ids[0]));
		choose(activity, R.id.spinnerColor, "Black");
		// Cleared just before the save, so containsKey below proves that the save itself pushed
		// each widget.
		RecordingAppWidgetManager.clear();
		click(activity, R.id.buttonSave);

		assertEquals(21, prefs().getInt("theme", 0));
		assertEquals(Color.WHITE, prefs().getInt("messageColor", 0));
		for (int id : ids) {
			assertTrue(RecordingAppWidgetManager.views.containsKey(id));
		}
		// The activity returns RESULT_OK with the widget id it was opened for, then finishes.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(ids[0], shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertTrue(activity.isFinishing());

		// A newly bound factory reads the saved theme, so its first card is black with white
		// sender text.
		View card = card(bind(ids[0]), 0);
		assertEquals(Color.BLACK, WidgetTest.background(card));
		assertEquals(Color.WHITE, ((TextView) card.findViewById(R.id.textViewSender)).getCurrentTextColor());
	}

	@Test
	public void lockedLayoutAndColourStillSaveLayoutOneAndWhite() throws Exception {
		int id = WidgetTest.place(SIZES[0]);
		Activity activity = open(settingsTap(SIZES[0], id));
		clickLocked(activity, R.id.imageButtonCornerNoTransNoBorder);
		// The locked layout still shows as selected, marker 3 on and marker 1 off, yet the save
		// below must not store it.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imageViewSelected3).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.imageViewSelected1).getVisibility());
		choose(activity, R.id.spinnerColor, "Black");
		ShadowToast.reset();
		// Black is allowed but Green is locked, so only the second choice shows the notice.
		choose(activity, R.id.spinnerColor, "Green");
		assertEquals(NOTICE, ShadowToast.getTextOfLatestToast());
		click(activity, R.id.buttonSave);
		// Theme 11 is layout one in white, and it is stored even though Black was chosen before
		// the locked Green.
		assertEquals(11, prefs().getInt("theme", 0));
	}

	@Test
	public void lockedControlsOnlyShowTheNotice() throws Exception {
		int id = WidgetTest.place(SIZES[0]);
		Activity activity = open(settingsTap(SIZES[0], id));
		for (int button : COLOUR_BUTTONS) {
			clickLocked(activity, button);
		}
		clickLocked(activity, R.id.buttonAddRemoveContact);
		clickLocked(activity, R.id.checkBoxShowLatestPerNumber);
		clickLocked(activity, R.id.checkBoxShowMessageCount);
		clickLocked(activity, R.id.checkBoxShowDateButton);
		clickLocked(activity, R.id.checkBoxShowSettingsButton);
		// By now an alert dialog is showing as well as the toasts, from one of the locked clicks.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		click(activity, R.id.buttonSave);
		// Saving after the locked clicks keeps the defaults: a black sender name and all three
		// display options on.
		assertEquals(Color.BLACK, prefs().getInt("senderNameColor", 0));
		assertTrue(prefs().getBoolean("showMessageCount", false));
		assertTrue(prefs().getBoolean("showDate", false));
		assertTrue(prefs().getBoolean("showSettingsButton", false));
	}

	@Test
	public void messageTapChoiceIsStoredAndSteersTheTap() throws Exception {
		int id = WidgetTest.place(SIZES[2]);
		Activity activity = open(settingsTap(SIZES[2], id));
		choose(activity, R.id.spinnerTapMessageChoose, "Sms inbox");
		click(activity, R.id.buttonSave);
		// The chosen label is stored as text, and a card bound afterwards reads it.
		assertEquals("Sms inbox", prefs().getString("messageTextLeadsTo", null));

		CardTapTest.tap(id, SIZES[2], bind(id), 0, R.id.textViewMessageBody);
		Intent started = CardTapTest.nextStarted();
		// The message body tap now opens the SMS app's conversation list by MIME type, not the
		// message's thread as CardTapTest expects by default.
		assertEquals(Intent.ACTION_MAIN, started.getAction());
		assertEquals("vnd.android-dir/mms-sms", started.getType());
	}

	@Test
	public void buyOpensTheStore() {
		// Opened with no extras, so there is no widget id; the buy button works without one.
		Activity activity = open(new Intent(app(), SettingsActivity.class));
		click(activity, R.id.buttonBuyFull);
		Intent started = CardTapTest.nextStarted();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Uri.parse("http://market.android.com/details?id=se.welnefen.flip.sms.widget"), started.getData());
	}

	@Test
	public void noExtrasShowsTheWidgetIdError() {
		// With no extras the activity cannot read a widget id and shows this toast.
		open(new Intent(app(), SettingsActivity.class));
		assertEquals("Error getting widget ID, try readding the widget to the homescreen if problem persists",
				ShadowToast.getTextOfLatestToast());
	}
}
