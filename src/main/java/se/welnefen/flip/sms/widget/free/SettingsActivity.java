/*
 * Runs the settings screen for the home-screen SMS widget. onCreate opens the preferences file,
 * registers this activity as listener on every button, checkbox and spinner, restores the stored
 * choices, and resets the widget whose id arrives in the launching intent to the layout for its
 * size. Taps on the screen only change fields of this class; nothing is written until the save
 * button runs. Saving builds the two-digit theme and the colors, commits them, broadcasts an
 * update action to the three widget provider classes, refreshes their stack views and finishes
 * with a result. The theme is one integer: its first digit is a color group and its second digit a
 * style number, and the spinner and preview handlers keep these two digits in separate string
 * fields.
 */
package se.welnefen.flip.sms.widget.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Implements four listener interfaces so that one instance receives clicks, spinner selections,
 * color-picker results and scroll changes; each callback dispatches on the view id or on a field.
 */
public class SettingsActivity extends Activity implements View.OnClickListener,  AdapterView.OnItemSelectedListener,  AmbilWarnaDialog.OnAmbilWarnaListener, ViewTreeObserver.OnScrollChangedListener{
	
	/**
	 * Widget instance being configured, read from the intent extras. It stays 0 when the intent
	 * has no extras, and it is the only id sent in the save broadcast and returned in the result.
	 */
	private int mAppWidgetId;
	/**
	 * Size code from the "widgetSize" extra: 0 and 1 select the full layout, 2 the medium and 3
	 * the small one; any other value leaves the widget untouched.
	 */
	private int largeMediumSmall = 0;
	private Spinner colorSpinner;
	private Spinner messageChooseSpinner;
	/**
	 * First digit of the stored theme as a one-character string. The color spinner sets it to "2"
	 * for Black and to "1" for each of the other listed colors.
	 */
	private String colorChoosen;
	private SharedPreferences prefs;
	/**
	 * The four text colors start black and are then overwritten from preferences, by the color
	 * spinner and by the save step, which forces all four to one value when the color digit is 1
	 * or 2.
	 */
	private int senderNameColor = Color.BLACK ; 
	private int messageColor = Color.BLACK ; 
	private int messageCountColor = Color.BLACK ; 
	private int dateColor = Color.BLACK ; 
	/**
	 * Target of a message tap. Only the tap spinner sets it, to "Sms thread" or "Sms inbox", and
	 * the save writes it as is, so it is null if neither label was ever selected.
	 */
	private String messageTextLeadsTo;
	/**
	 * These three flags are loaded from preferences, but the checkbox handlers only ever assign
	 * true, so a save writes true for each of them.
	 */
	private boolean showMessageCount;
	private boolean showSettingsButton;
	private boolean showDate;
	/**
	 * Combined theme built in setSavedValues; for example, color "2" and style "1" give 21.
	 */
	private int theme;
	/**
	 * Second digit of the theme: the style number 1 to 8 that decides which preview marker is
	 * visible.
	 */
	private String choosenTheme;
	/**
	 * One editor is taken in onCreate and reused; nothing reaches storage until setSavedValues
	 * calls commit.
	 */
	private SharedPreferences.Editor editPrefs;
	private Button saveButton;
	private CheckBox messageNumberCheckBox;
	private CheckBox settingsButtonCheckBox;
	private CheckBox dateCheckBox;
	private CheckBox latestPerNumberCheckBox;
	/**
	 * The eight preview buttons map by number to styles 1 to 8 in onClick, and the color spinner
	 * swaps their images for each color group.
	 */
	private ImageButton preview1Button;
	private ImageButton preview2Button;
	private ImageButton preview3Button;
	private ImageButton preview4Button;
	private ImageButton preview5Button;
	private ImageButton preview6Button;
	private ImageButton preview7Button;
	private ImageButton preview8Button;
	/**
	 * Chooses which text color onOk updates; values 1 to 4 are handled, and any other value
	 * ignores the picked color.
	 */
	private int whichText;
	/**
	 * False until the tap spinner's first selection callback, so that first callback skips the
	 * full-version toast and only later choices show it.
	 */
	private boolean started = false;
	/**
	 * Check-mark views that mark the chosen style; setSelectedTheme makes exactly one of them
	 * visible and hides the other seven.
	 */
	private ImageView selectedTheme1;
	private ImageView selectedTheme2;
	private ImageView selectedTheme3;
	private ImageView selectedTheme4;
	private ImageView selectedTheme5;
	private ImageView selectedTheme6;
	private ImageView selectedTheme7;
	private ImageView selectedTheme8;
	/**
	 * Application context set in onCreate and used for toasts, for the widget manager and for the
	 * package name of the remote views.
	 */
	private Context context;
	private AdView adView;
	private Button senderNameColorButton;
	private Button messageColorButton;
	private Button messageCountColorButton;
	private Button dateColorButton;
	private Button buyFullButton;
	private Button blackListButton;
	
	
	
	
	/**
	 * Builds the screen in a fixed order. prefs must exist before setButtonIds reads the stored
	 * colors, and setButtonIds and setSelectedImageViews must run before setValuesFromPrefs, which
	 * changes the checkboxes and markers they look up.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        
        // The banner is added to the adLayout container, so this call needs the content view set
        // on the line above.
        loadAd();
        prefs = getSharedPreferences("flip_sms_settings",
				Context.MODE_PRIVATE);
        editPrefs = prefs.edit();
        context = getApplicationContext();
        setButtonIds();
        setRoboFont();
        setSelectedImageViews();
        setValuesFromPrefs();

        getActionBar().setSubtitle("Settings");
        // The two spinners are filled from array resources; the handlers match the item text
        // against fixed labels, so the entries must keep those labels.
        colorSpinner = findViewById(R.id.spinnerColor);
        ArrayAdapter<CharSequence> colorAdapter = ArrayAdapter.createFromResource(this, R.array.color_array_choose, android.R.layout.simple_spinner_item); //selected item will look like a spinner set from XML
        colorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        colorSpinner.setAdapter(colorAdapter);
        // The listener is attached before the selection below, so the color handler can run for
        // the restored position and switch the previews and colors to match it.
        colorSpinner.setOnItemSelectedListener(this);
        // The default 11 means color digit 1 and style 1 when no theme has been saved yet.
        int tempTheme = prefs.getInt("theme", 11);
        // Worked example: a stored 21 gives "2" here and spinner position 1 below, so each color
        // digit maps to a zero-based spinner index one lower.
        String color = Integer.toString(tempTheme).substring(0,1);
        

        int selected = Integer.parseInt(color) -1;
        colorSpinner.setSelection(selected,true);
        
        // The tap spinner gets no explicit selection; its first callback is absorbed by the
        // started flag in onItemSelected.
        messageChooseSpinner = findViewById(R.id.spinnerTapMessageChoose);
        ArrayAdapter<CharSequence> messageTapAdapter = ArrayAdapter.createFromResource(this, R.array.message_tap_array, android.R.layout.simple_spinner_item); //selected item will look like a spinner set from XML
        messageTapAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        messageChooseSpinner.setAdapter(messageTapAdapter);
        messageChooseSpinner.setOnItemSelectedListener(this);
        
        
        Intent intent = getIntent();
		System.out.println("intent är = " +  intent);
		
		// Without extras the widget id stays 0 and no layout is pushed; a toast is the only sign
		// of the problem.
		Bundle extras = intent.getExtras();
		if (extras != null) {
			
			
			  // INVALID_APPWIDGET_ID is the fallback when extras exist but do not include the
			  // widget id.
			  mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
		                AppWidgetManager.INVALID_APPWIDGET_ID);
		  largeMediumSmall = extras.getInt("widgetSize", 0);
		
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			// Pushes a fresh RemoteViews with the layout for the size code, replacing what the
			// widget showed before; codes 0 and 1 share the full-size layout.
			switch (largeMediumSmall) {
			
			case 0:
				RemoteViews flipWidgetViews = new RemoteViews(context.getPackageName(), R.layout.flip_widget_layout);
				appWidgetManager.updateAppWidget(mAppWidgetId, flipWidgetViews);
				break;
			case 1:
				
				RemoteViews landscapeViews = new RemoteViews(context.getPackageName(), R.layout.flip_widget_layout);
				appWidgetManager.updateAppWidget(mAppWidgetId, landscapeViews);
				break;
			case 2:
				RemoteViews mediumViews = new RemoteViews(context.getPackageName(), R.layout.flip_widget_layout_medium);
				appWidgetManager.updateAppWidget(mAppWidgetId, mediumViews);
				break;
				
			case 3:
				RemoteViews smallViews = new RemoteViews(context.getPackageName(), R.layout.flip_widget_layout_small);
				appWidgetManager.updateAppWidget(mAppWidgetId, smallViews);
				break;
			}
		} else {
			Toast.makeText(context, "Error getting widget ID, try readding the widget to the homescreen if problem persists", Toast.LENGTH_LONG).show();
		}
			
			
		

       
	}
	/**
	 * Shows the short full-version notice. It uses the context field, so it can only be called
	 * after onCreate has set that field.
	 */
	private void showFreeThoast() {
		Toast.makeText(context, "Only available in full version...", Toast.LENGTH_SHORT).show();
		
		
	}
	
	
	/**
	 * Creates a banner ad view, appends it to the adLayout container and starts loading a request
	 * into it.
	 */
	private void loadAd() {
		adView = new AdView(this, AdSize.BANNER,
				"YOUR_ADMOB_PUBLISHER_ID");
		LinearLayout adLayout = findViewById(R.id.adLayout);
		adLayout.addView(adView);
		adView.loadAd(new AdRequest());
		
	}
	
	/**
	 * Splits the stored theme into its two digits (for example, 34 gives color "3" and style "4")
	 * and loads the colors and flags, with black and true as defaults. A theme with fewer than two
	 * digits makes substring(1,2) throw. The three checkboxes are set checked whatever the stored
	 * flags say.
	 */
	private void setValuesFromPrefs() {
		
		final int tempTheme = prefs.getInt("theme", 11);
		colorChoosen = Integer.toString(tempTheme).substring(0,1);
		choosenTheme = Integer.toString(tempTheme).substring(1,2);
		System.out.println(colorChoosen);
		senderNameColor = prefs.getInt("senderNameColor", Color.BLACK);
		messageColor = prefs.getInt("messageColor", Color.BLACK);
		messageCountColor = prefs.getInt("messageCountColor", Color.BLACK);
		dateColor = prefs.getInt("dateColor", Color.BLACK);
		showMessageCount = prefs.getBoolean("showMessageCount", true);
		showSettingsButton = prefs.getBoolean("showSettingsButton", true);
		showDate = prefs.getBoolean("showDate", true);
		messageNumberCheckBox.setChecked(true);
		settingsButtonCheckBox.setChecked(true);
		dateCheckBox.setChecked(true);

		// Only the marker for the stored style is made visible here; a style digit outside 1 to 8
		// shows none, and the other markers keep their layout visibility.
		switch (Integer.parseInt(choosenTheme)) {

		case 1:		
			selectedTheme1.setVisibility(View.VISIBLE);		
			break;

		case 2:		
			selectedTheme2.setVisibility(View.VISIBLE);
			break;
			
		case 3:	
			selectedTheme3.setVisibility(View.VISIBLE);
			break;
			
		case 4:		
			selectedTheme4.setVisibility(View.VISIBLE);
			break;
			
		case 5:		
			selectedTheme5.setVisibility(View.VISIBLE);
			break;
		
		case 6:
			
			selectedTheme6.setVisibility(View.VISIBLE);
			break;
		
		case 7:			
			selectedTheme7.setVisibility(View.VISIBLE);
			break;
		
		case 8:			
			selectedTheme8.setVisibility(View.VISIBLE);

			break;
		}
	}

	/**
	 * Makes the widgets redraw after a save. The same update action and the single widget id go to
	 * each of the three provider classes. Then every instance of each provider, not only this one,
	 * has its stack view data marked changed so the collection reloads.
	 */
	private void setChangesIntent() {
		
		Intent updateViews = new Intent(this, FlipWidgetProvider.class);
		updateViews.setAction(FlipWidgetProvider.UPDATE_OPTIONS_ACTION);
        int[] myWidgetIds = {mAppWidgetId};
        updateViews.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,myWidgetIds);
        sendBroadcast(updateViews);
        
        Intent updateViews2 = new Intent(this, FlipWidgetProvider2.class);
        updateViews2.setAction(FlipWidgetProvider2.UPDATE_OPTIONS_ACTION);
        updateViews2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,myWidgetIds);
        sendBroadcast(updateViews2);
        
        Intent updateViews3 = new Intent(this, FlipWidgetProvider3.class);
        updateViews3.setAction(FlipWidgetProvider3.UPDATE_OPTIONS_ACTION);
        updateViews3.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,myWidgetIds);
        sendBroadcast(updateViews3);
        
        
        
        
    
        // Refresh the stack views of every widget instance
        int[] appWidgetIds = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), FlipWidgetProvider.class));
        // An empty id array, when no widget of that provider exists, simply skips the loop.
        for (int id : appWidgetIds) {
            AppWidgetManager.getInstance(getApplication()).notifyAppWidgetViewDataChanged(id, R.id.stackView1);
            }
		
        // Each provider has its own stack view id, so the id passed must match the provider class
        // being queried.
        int[] appWidgetIds2 = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), FlipWidgetProvider2.class));
        for (int id : appWidgetIds2) {
            AppWidgetManager.getInstance(getApplication()).notifyAppWidgetViewDataChanged(id, R.id.stackView2);
            }
        int[] appWidgetIds3 = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), FlipWidgetProvider3.class));
        for (int id : appWidgetIds3) {
            AppWidgetManager.getInstance(getApplication()).notifyAppWidgetViewDataChanged(id, R.id.stackView3);
            }
		
		
		
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; ids not listed fall through to the empty default.
		switch (v.getId()) {
		// The order matters: the values are committed before the broadcast so the providers read
		// the new preferences, and the result carries the widget id with RESULT_OK before finish
		// closes the screen.
		case R.id.buttonSave:
			setSavedValues();
			setChangesIntent();
			Intent resultValue = new Intent();	
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			resultValue.putExtra(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED, true);
			setResult(RESULT_OK,resultValue);
			finish();
			break;
		
		case R.id.buttonBuyFull:
			// Opens the full version's store page through a view intent; it does not return here
			// with any result.
			final Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=se.welnefen.flip.sms.widget"));
			startActivity(marketIntent);
			break;

		// Each preview button passes its style number to setSelectedTheme, which moves the marker
		// and applies the full-version restriction.
		case R.id.imageButtonNoCornerNoTransNoBorder:
			setSelectedTheme(1);

			break;

		case R.id.imageButtonNoCornerTransNoBorder:
			setSelectedTheme(2);
			break;

		case R.id.imageButtonCornerNoTransNoBorder:
			
			setSelectedTheme(3);
			break;
		case R.id.imageButtonCornerTransNoBorder:
			
			setSelectedTheme(4);
			break;

		case R.id.imageButtonNoCornerNoTransBorder:
			
			setSelectedTheme(5);
			break;
		
		case R.id.imageButtonNoCornerTransBorder:
			
			setSelectedTheme(6);
			break;
		
		case R.id.imageButtonCornerNoTransBorder:
			
			setSelectedTheme(7);
			break;
		
		case R.id.imageButtonCornerTransBorder:
			setSelectedTheme(8);

			break;

		// The four color swatch buttons only show the full-version toast; they never open the
		// color picker here.
		case R.id.buttonSenderNameColor:
			showFreeThoast();
			break;
			
		case R.id.buttonMessageColor:
			showFreeThoast();
			break;
			
		case R.id.buttonMessageCountColor:
			showFreeThoast();
			break;
			
		case R.id.buttonDateColor:
			showFreeThoast();
			break;   
		// A CheckBox toggles itself before onClick runs, so isChecked is already the new state.
		// Unchecking shows the toast, but the flag is set true in both branches, so the saved
		// value never changes.
		case R.id.checkBoxShowMessageCount:
			if (!messageNumberCheckBox.isChecked()) {
				messageNumberCheckBox.setChecked(false);
				showFreeThoast();
				showMessageCount = true;
			} else {
				messageNumberCheckBox.setChecked(true);
				showMessageCount = true;
			}
			break;
		// Unchecking also opens a dialog explaining that, with the settings button hidden,
		// re-adding the widget is the only way back to these settings; the flag stays true either
		// way.
		case R.id.checkBoxShowSettingsButton:
			if (!settingsButtonCheckBox.isChecked()) {
				showFreeThoast();
				settingsButtonCheckBox.setChecked(false);
				showSettingsButton = true;
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Warning");
				builder.setMessage("The only way to change settings without showing the settings button is by re-adding the widget to your homescreen.");
				// The Ok button only cancels the dialog; setCancelable lets the back key close it
				// as well.
				builder.setNegativeButton("Ok",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				builder.setCancelable(true);
				AlertDialog dialog = builder.create();
				dialog.show();
			} else {
				settingsButtonCheckBox.setChecked(true);
				showSettingsButton = true;
			}
			break;
		// Same pattern as the message-count box: unchecking shows the toast and the date flag
		// stays true.
		case R.id.checkBoxShowDateButton:
			if (!dateCheckBox.isChecked()) {
				dateCheckBox.setChecked(false);
				showDate = true;
				showFreeThoast();
				
			} else {
				dateCheckBox.setChecked(true);
				showDate = true;
			}
			break;
		// This option has no field and is not saved: checking it shows the toast, and unchecking
		// does nothing more.
		case R.id.checkBoxShowLatestPerNumber:
			if (!latestPerNumberCheckBox.isChecked()) {
				latestPerNumberCheckBox.setChecked(false);
			} else {
				latestPerNumberCheckBox.setChecked(true);
				showFreeThoast();
			}
			break;
		case R.id.buttonAddRemoveContact:
			showFreeThoast();
			break;
		default:
			break;
		}

	}

	/**
	 * Builds the theme by joining the two digit strings before parsing, so "1" + "3" gives 13. It
	 * then forces the four text colors to black for color 1 or white for color 2 and writes every
	 * setting in one commit. Any other color digit keeps the current colors, and both digit
	 * strings must be numeric or parseInt throws.
	 */
	private void setSavedValues() {

		int colorToDisplay = Integer.parseInt(colorChoosen);

		theme = Integer.parseInt(colorChoosen + choosenTheme);

		if (colorToDisplay == 1) {
			senderNameColor = Color.BLACK;
			messageColor = Color.BLACK;
			messageCountColor = Color.BLACK;
			dateColor = Color.BLACK;
		}
		else if (colorToDisplay == 2) {
			senderNameColor = Color.WHITE;
			messageColor =  Color.WHITE;
			messageCountColor = Color.WHITE;
			dateColor = Color.WHITE;
		}

		editPrefs.putInt("theme", theme);
		editPrefs.putInt("senderNameColor", senderNameColor);
		editPrefs.putInt("messageColor", messageColor);
		editPrefs.putInt("messageCountColor", messageCountColor);
		editPrefs.putInt("dateColor", dateColor);
		editPrefs.putBoolean("showMessageCount", showMessageCount);
		editPrefs.putBoolean("showSettingsButton", showSettingsButton);
		editPrefs.putBoolean("showDate", showDate);
		editPrefs.putString("messageTextLeadsTo", messageTextLeadsTo);
		// commit writes synchronously, so the values are stored before setChangesIntent sends its
		// broadcasts.
		editPrefs.commit();
	}
	

	/**
	 * Handles both spinners by parent id and compares the selected item's text with fixed labels;
	 * an unmatched label leaves every field unchanged.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {	
		int spinnerId = parent.getId();
		final String selected = parent.getItemAtPosition(pos).toString();
		
		switch (spinnerId) {
		
		case R.id.spinnerColor:
			
			// Black sets color digit 2 with white text colors. White sets digit 1 with black text.
			// The other colors swap the preview images and show the toast, but keep digit 1 and
			// leave the text colors and swatches as they were.
			if (selected.equals("Black")) {

				colorChoosen = "2";

				preview1Button.setBackgroundResource(R.drawable.black_preview_1);
				preview2Button.setBackgroundResource(R.drawable.black_preview_2);
				preview3Button.setBackgroundResource(R.drawable.black_preview_3);
				preview4Button.setBackgroundResource(R.drawable.black_preview_4);
				preview5Button.setBackgroundResource(R.drawable.black_preview_5);
				preview6Button.setBackgroundResource(R.drawable.black_preview_6);
				preview7Button.setBackgroundResource(R.drawable.black_preview_7);
				preview8Button.setBackgroundResource(R.drawable.black_preview_8);
				// The swatches show the text color that the save will use for this color group.
				senderNameColorButton.setBackgroundColor(Color.WHITE);
				messageColorButton.setBackgroundColor(Color.WHITE);
				messageCountColorButton.setBackgroundColor(Color.WHITE);
				dateColorButton.setBackgroundColor(Color.WHITE);
				senderNameColor = Color.WHITE;
				messageColor = Color.WHITE;
				messageCountColor = Color.WHITE;
				dateColor = Color.WHITE;

			} else if (selected.equals("White")) {
				colorChoosen = "1";

				preview1Button.setBackgroundResource(R.drawable.white_preview_1);
				preview2Button.setBackgroundResource(R.drawable.white_preview_2);
				preview3Button.setBackgroundResource(R.drawable.white_preview_3);
				preview4Button.setBackgroundResource(R.drawable.white_preview_4);
				preview5Button.setBackgroundResource(R.drawable.white_preview_5);
				preview6Button.setBackgroundResource(R.drawable.white_preview_6);
				preview7Button.setBackgroundResource(R.drawable.white_preview_7);
				preview8Button.setBackgroundResource(R.drawable.white_preview_8);
				senderNameColorButton.setBackgroundColor(Color.BLACK);
				messageColorButton.setBackgroundColor(Color.BLACK);
				messageCountColorButton.setBackgroundColor(Color.BLACK);
				dateColorButton.setBackgroundColor(Color.BLACK);
				senderNameColor = Color.BLACK;
				messageColor = Color.BLACK;
				messageCountColor = Color.BLACK;
				dateColor = Color.BLACK;

			} else if (selected.equals("Blue")) {

				colorChoosen = "1";
				showFreeThoast();

				preview1Button.setBackgroundResource(R.drawable.blue_preview_1);
				preview2Button.setBackgroundResource(R.drawable.blue_preview_2);
				preview3Button.setBackgroundResource(R.drawable.blue_preview_3);
				preview4Button.setBackgroundResource(R.drawable.blue_preview_4);
				preview5Button.setBackgroundResource(R.drawable.blue_preview_5);
				preview6Button.setBackgroundResource(R.drawable.blue_preview_6);
				preview7Button.setBackgroundResource(R.drawable.blue_preview_7);
				preview8Button.setBackgroundResource(R.drawable.blue_preview_8);

			} else if (selected.equals("Orange")) {

				colorChoosen = "1";
				showFreeThoast();

				preview1Button.setBackgroundResource(R.drawable.orange_preview_1);
				preview2Button.setBackgroundResource(R.drawable.orange_preview_2);
				preview3Button.setBackgroundResource(R.drawable.orange_preview_3);
				preview4Button.setBackgroundResource(R.drawable.orange_preview_4);
				preview5Button.setBackgroundResource(R.drawable.orange_preview_5);
				preview6Button.setBackgroundResource(R.drawable.orange_preview_6);
				preview7Button.setBackgroundResource(R.drawable.orange_preview_7);
				preview8Button.setBackgroundResource(R.drawable.orange_preview_8);

			} else if (selected.equals("Yellow")) {

				colorChoosen = "1";
				showFreeThoast();

				preview1Button.setBackgroundResource(R.drawable.yellow_preview_1);
				preview2Button.setBackgroundResource(R.drawable.yellow_preview_2);
				preview3Button.setBackgroundResource(R.drawable.yellow_preview_3);
				preview4Button.setBackgroundResource(R.drawable.yellow_preview_4);
				preview5Button.setBackgroundResource(R.drawable.yellow_preview_5);
				preview6Button.setBackgroundResource(R.drawable.yellow_preview_6);
				preview7Button.setBackgroundResource(R.drawable.yellow_preview_7);
				preview8Button.setBackgroundResource(R.drawable.yellow_preview_8);

			} else if (selected.equals("Green")) {

				colorChoosen = "1";
				showFreeThoast();

				preview1Button.setBackgroundResource(R.drawable.green_preview_1);
				preview2Button.setBackgroundResource(R.drawable.green_preview_2);
				preview3Button.setBackgroundResource(R.drawable.green_preview_3);
				preview4Button.setBackgroundResource(R.drawable.green_preview_4);
				preview5Button.setBackgroundResource(R.drawable.green_preview_5);
				preview6Button.setBackgroundResource(R.drawable.green_preview_6);
				preview7Button.setBackgroundResource(R.drawable.green_preview_7);
				preview8Button.setBackgroundResource(R.drawable.green_preview_8);

			} else if (selected.equals("Red")) {
				colorChoosen = "1";
				showFreeThoast();

				preview1Button.setBackgroundResource(R.drawable.red_preview_1);
				preview2Button.setBackgroundResource(R.drawable.red_preview_2);
				preview3Button.setBackgroundResource(R.drawable.red_preview_3);
				preview4Button.setBackgroundResource(R.drawable.red_preview_4);
				preview5Button.setBackgroundResource(R.drawable.red_preview_5);
				preview6Button.setBackgroundResource(R.drawable.red_preview_6);
				preview7Button.setBackgroundResource(R.drawable.red_preview_7);
				preview8Button.setBackgroundResource(R.drawable.red_preview_8);

			} else if (selected.equals("Pink")) {

				colorChoosen = "1";
				showFreeThoast();

				preview1Button.setBackgroundResource(R.drawable.pink_preview_1);
				preview2Button.setBackgroundResource(R.drawable.pink_preview_2);
				preview3Button.setBackgroundResource(R.drawable.pink_preview_3);
				preview4Button.setBackgroundResource(R.drawable.pink_preview_4);
				preview5Button.setBackgroundResource(R.drawable.pink_preview_5);
				preview6Button.setBackgroundResource(R.drawable.pink_preview_6);
				preview7Button.setBackgroundResource(R.drawable.pink_preview_7);
				preview8Button.setBackgroundResource(R.drawable.pink_preview_8);

			}
			break;
			
		// The first callback after onCreate finds started false and skips the toast; started is
		// set only after the value is stored, so every later choice shows it.
		case R.id.spinnerTapMessageChoose:
			if (started) {
				showFreeThoast();
			}
				
			
			// Labels other than these two leave messageTextLeadsTo unchanged.
			if (selected.equals("Sms thread")) {
				messageTextLeadsTo = "Sms thread";
			} else if (selected.equals("Sms inbox")) {
				messageTextLeadsTo = "Sms inbox";
			}
			started = true;
			break;
			
		default:
			break;
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
	
	/**
	 * Loads the light font from the app assets once and applies it to each settings label; every
	 * id looked up here must exist in the settings layout, or setTypeface fails on a null view.
	 */
	private void setRoboFont() {

		final Typeface robotoFont = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light.ttf");
		TextView themeColor = findViewById(R.id.textViewThemeColor);
		themeColor.setTypeface(robotoFont);

		TextView senderNameColor = findViewById(R.id.textViewSenderColor);
		senderNameColor.setTypeface(robotoFont);

		TextView messageColor = findViewById(R.id.textViewMessageColor);
		messageColor.setTypeface(robotoFont);

		TextView messageCountColor = findViewById(R.id.textViewMessageCountColor);
		messageCountColor.setTypeface(robotoFont);

		TextView showMessageCount = findViewById(R.id.textViewShowMessageCount);
		showMessageCount.setTypeface(robotoFont);

		TextView showSettingsButton = findViewById(R.id.textViewShowSettings);
		showSettingsButton.setTypeface(robotoFont);

		TextView messageLead = findViewById(R.id.textViewMessageLead);
		messageLead.setTypeface(robotoFont);

		TextView dateColor = findViewById(R.id.textViewDateColor);
		dateColor.setTypeface(robotoFont);

		TextView showDate = findViewById(R.id.textViewShowDate);
		showDate.setTypeface(robotoFont);
		
		TextView blackListText = findViewById(R.id.textViewBlackList);
		blackListText.setTypeface(robotoFont);
		
		TextView showLatest = findViewById(R.id.textViewGroupMessages);
		showLatest.setTypeface(robotoFont);

		
	}
	/**
	 * Looks up every button and checkbox and registers this activity as their click listener. It
	 * also paints the four color swatches with the stored colors, so prefs must be assigned before
	 * it runs.
	 */
	private void setButtonIds() {
		buyFullButton = findViewById(R.id.buttonBuyFull);
		buyFullButton.setOnClickListener(this);
		saveButton = findViewById(R.id.buttonSave);
		saveButton.setOnClickListener(this);
		senderNameColorButton = findViewById(R.id.buttonSenderNameColor);
		senderNameColorButton.setOnClickListener(this);
		senderNameColorButton.setBackgroundColor(prefs.getInt("senderNameColor", Color.BLACK));
		messageColorButton = findViewById(R.id.buttonMessageColor);
		messageColorButton.setOnClickListener(this);
		messageColorButton.setBackgroundColor(prefs.getInt("messageColor", Color.BLACK));
		messageCountColorButton = findViewById(R.id.buttonMessageCountColor);
		messageCountColorButton.setOnClickListener(this);
		messageCountColorButton.setBackgroundColor(prefs.getInt("messageCountColor", Color.BLACK));
		dateColorButton = findViewById(R.id.buttonDateColor);
		dateColorButton.setOnClickListener(this);
		dateColorButton.setBackgroundColor(prefs.getInt("dateColor", Color.BLACK));
		preview1Button = findViewById(R.id.imageButtonNoCornerNoTransNoBorder);
		preview1Button.setOnClickListener(this);
		preview2Button = findViewById(R.id.imageButtonNoCornerTransNoBorder);
		preview2Button.setOnClickListener(this);
		preview3Button = findViewById(R.id.imageButtonCornerNoTransNoBorder);
		preview3Button.setOnClickListener(this);
		preview4Button = findViewById(R.id.imageButtonCornerTransNoBorder);
		preview4Button.setOnClickListener(this);
		preview5Button = findViewById(R.id.imageButtonNoCornerNoTransBorder);
		preview5Button.setOnClickListener(this);
		preview6Button = findViewById(R.id.imageButtonNoCornerTransBorder);
		preview6Button.setOnClickListener(this);
		preview7Button = findViewById(R.id.imageButtonCornerNoTransBorder);
		preview7Button.setOnClickListener(this);
		preview8Button = findViewById(R.id.imageButtonCornerTransBorder);
		preview8Button.setOnClickListener(this);
		messageNumberCheckBox = findViewById(R.id.checkBoxShowMessageCount);
		messageNumberCheckBox.setOnClickListener(this);
		settingsButtonCheckBox = findViewById(R.id.checkBoxShowSettingsButton);
		settingsButtonCheckBox.setOnClickListener(this);
		dateCheckBox = findViewById(R.id.checkBoxShowDateButton);
		dateCheckBox.setOnClickListener(this);
		blackListButton = findViewById(R.id.buttonAddRemoveContact);
		blackListButton.setOnClickListener(this);
		latestPerNumberCheckBox = findViewById(R.id.checkBoxShowLatestPerNumber);
		latestPerNumberCheckBox.setOnClickListener(this);
		
	}

	/**
	 * Closing the picker without a choice leaves every color as it was.
	 */
	@Override
	public void onCancel(AmbilWarnaDialog dialog) {
		
		
	}

	/**
	 * Applies a color chosen in the picker according to whichText: 1 recolors all four swatches
	 * and fields at once, 2 to 4 each recolor one, and other values do nothing.
	 */
	@Override
	public void onOk(AmbilWarnaDialog dialog, int color) {
		System.out.println("color" +color);
		switch (whichText) {
		
		case 1:
			senderNameColorButton.setBackgroundColor(color);
			messageColorButton.setBackgroundColor(color);
			messageCountColorButton.setBackgroundColor(color);
			dateColorButton.setBackgroundColor(color);
			
			senderNameColor = color;
			messageColor = color;
			messageCountColor = color;
			dateColor = color;
			break;
			
		case 2:
			messageColorButton.setBackgroundColor(color);
			messageColor = color;
			break;
			
		case 3:
			messageCountColorButton.setBackgroundColor(color);
			messageCountColor = color;
			break;
			
		case 4:
			dateColorButton.setBackgroundColor(color);				
			dateColor = color;
			break;

		default:
			break;
		}
		
	}
	/**
	 * Shows only the marker for the tapped style and hides the other seven. Style 1 is stored as
	 * chosen; styles 2 to 8 show the toast and still set the style digit to "1", so the marker
	 * moves while the saved style stays 1.
	 */
	private void setSelectedTheme(int theme) {

		switch (theme) {

		case 1:
			choosenTheme = "1";

			selectedTheme1.setVisibility(View.VISIBLE);
			selectedTheme2.setVisibility(View.INVISIBLE);
			selectedTheme3.setVisibility(View.INVISIBLE);
			selectedTheme4.setVisibility(View.INVISIBLE);
			selectedTheme5.setVisibility(View.INVISIBLE);
			selectedTheme6.setVisibility(View.INVISIBLE);
			selectedTheme7.setVisibility(View.INVISIBLE);
			selectedTheme8.setVisibility(View.INVISIBLE);
			break;

		case 2:
			showFreeThoast();
			choosenTheme = "1";
			selectedTheme1.setVisibility(View.INVISIBLE);
			selectedTheme2.setVisibility(View.VISIBLE);
			selectedTheme3.setVisibility(View.INVISIBLE);
			selectedTheme4.setVisibility(View.INVISIBLE);
			selectedTheme5.setVisibility(View.INVISIBLE);
			selectedTheme6.setVisibility(View.INVISIBLE);
			selectedTheme7.setVisibility(View.INVISIBLE);
			selectedTheme8.setVisibility(View.INVISIBLE);
			break;
			
		case 3:
			showFreeThoast();
			choosenTheme = "1";
			selectedTheme1.setVisibility(View.INVISIBLE);
			selectedTheme2.setVisibility(View.INVISIBLE);
			selectedTheme3.setVisibility(View.VISIBLE);
			selectedTheme4.setVisibility(View.INVISIBLE);
			selectedTheme5.setVisibility(View.INVISIBLE);
			selectedTheme6.setVisibility(View.INVISIBLE);
			selectedTheme7.setVisibility(View.INVISIBLE);
			selectedTheme8.setVisibility(View.INVISIBLE);
			break;
		case 4:
			showFreeThoast();
			choosenTheme = "1";
			selectedTheme1.setVisibility(View.INVISIBLE);
			selectedTheme2.setVisibility(View.INVISIBLE);
			selectedTheme3.setVisibility(View.INVISIBLE);
			selectedTheme4.setVisibility(View.VISIBLE);
			selectedTheme5.setVisibility(View.INVISIBLE);
			selectedTheme6.setVisibility(View.INVISIBLE);
			selectedTheme7.setVisibility(View.INVISIBLE);
			selectedTheme8.setVisibility(View.INVISIBLE);
			break;
		case 5:
			showFreeThoast();
			choosenTheme = "1";
			selectedTheme1.setVisibility(View.INVISIBLE);
			selectedTheme2.setVisibility(View.INVISIBLE);
			selectedTheme3.setVisibility(View.INVISIBLE);
			selectedTheme4.setVisibility(View.INVISIBLE);
			selectedTheme5.setVisibility(View.VISIBLE);
			selectedTheme6.setVisibility(View.INVISIBLE);
			selectedTheme7.setVisibility(View.INVISIBLE);
			selectedTheme8.setVisibility(View.INVISIBLE);
			break;
		case 6:
			showFreeThoast();
			choosenTheme = "1";
			selectedTheme1.setVisibility(View.INVISIBLE);
			selectedTheme2.setVisibility(View.INVISIBLE);
			selectedTheme3.setVisibility(View.INVISIBLE);
			selectedTheme4.setVisibility(View.INVISIBLE);
			selectedTheme5.setVisibility(View.INVISIBLE);
			selectedTheme6.setVisibility(View.VISIBLE);
			selectedTheme7.setVisibility(View.INVISIBLE);
			selectedTheme8.setVisibility(View.INVISIBLE);
			break;
		case 7:
			showFreeThoast();
			choosenTheme = "1";
			selectedTheme1.setVisibility(View.INVISIBLE);
			selectedTheme2.setVisibility(View.INVISIBLE);
			selectedTheme3.setVisibility(View.INVISIBLE);
			selectedTheme4.setVisibility(View.INVISIBLE);
			selectedTheme5.setVisibility(View.INVISIBLE);
			selectedTheme6.setVisibility(View.INVISIBLE);
			selectedTheme7.setVisibility(View.VISIBLE);
			selectedTheme8.setVisibility(View.INVISIBLE);
			break;
		case 8:
			showFreeThoast();
			choosenTheme = "1";
			selectedTheme1.setVisibility(View.INVISIBLE);
			selectedTheme2.setVisibility(View.INVISIBLE);
			selectedTheme3.setVisibility(View.INVISIBLE);
			selectedTheme4.setVisibility(View.INVISIBLE);
			selectedTheme5.setVisibility(View.INVISIBLE);
			selectedTheme6.setVisibility(View.INVISIBLE);
			selectedTheme7.setVisibility(View.INVISIBLE);
			selectedTheme8.setVisibility(View.VISIBLE);
			break;

		}

	}

	/**
	 * Looks up the eight marker views; it must run before setValuesFromPrefs and setSelectedTheme,
	 * which change their visibility.
	 */
	private void setSelectedImageViews() {
		selectedTheme1 = findViewById(R.id.imageViewSelected1);
		selectedTheme2 = findViewById(R.id.imageViewSelected2);
		selectedTheme3 = findViewById(R.id.imageViewSelected3);
		selectedTheme4 = findViewById(R.id.imageViewSelected4);
		selectedTheme5 = findViewById(R.id.imageViewSelected5);
		selectedTheme6 = findViewById(R.id.imageViewSelected6);
		selectedTheme7 = findViewById(R.id.imageViewSelected7);
		selectedTheme8 = findViewById(R.id.imageViewSelected8);
	}

	/**
	 * Only logs; no scroll state is kept.
	 */
	@Override
	public void onScrollChanged() {
		System.out.println("SCROLL HAPPEND");
		
		
	}

	/**
	 * Only calls the superclass; nothing is saved on pause, so leaving without pressing save
	 * discards the changes made on this screen.
	 */
	@Override
	public void onPause() {
		super.onPause();
		
	}

	
	
	
};
