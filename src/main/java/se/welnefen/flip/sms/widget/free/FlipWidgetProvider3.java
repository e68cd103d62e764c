/*
 * Keeps a home-screen SMS collection widget current and handles taps on its items. onEnabled and
 * onReceive register one shared ContentObserver on the SMS provider, and store the latest Context
 * in cText for it. When a change raises the inbox's highest _id, smsChanges asks every widget
 * instance to reload stackView3. onUpdate binds each instance to UpdateWidgetService and gives it
 * a broadcast click template. Taps come back as TOAST_ACTION, and the EXTRA_ITEM value picks what
 * onReceive opens or changes.
 */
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

public class FlipWidgetProvider3 extends  AppWidgetProvider {

	/**
	 * Registered with notifyForDescendants true, so changes under sub-paths such as the inbox also
	 * reach the observer.
	 */
	private Uri uri = Uri.parse("content://sms/");
	/**
	 * Refreshed on every onEnabled and onReceive call; the observer's query and smsChanges run
	 * against whichever Context was stored last.
	 */
	private Context cText;
	/**
	 * Created on the thread that builds the provider; observer callbacks are posted through it.
	 */
	private Handler handler = new Handler();
	// Static, because the system makes a new provider for every broadcast, and one observer
	// serves all of them
	private static boolean registred = false;
	// The registered contentObserver, released when the last small widget is removed
	private static ContentObserver observer;
	/**
	 * Highest inbox _id seen by the latest onChange; secondLast is the id at the last refresh.
	 * Both start at different negative values, so the first change after creation always
	 * refreshes.
	 */
	private int lastId = -10;
	private int secondLast = -5;
	
	
	public static final String UPDATE_ACTION =
		AppWidgetManager.ACTION_APPWIDGET_UPDATE;
	
	/**
	 * Custom broadcast that makes onReceive reset the layout and then rebind every instance.
	 */
	public static final String UPDATE_OPTIONS_ACTION =
		"se.welnefen.UPDATE_WIDGET";
	
	public static final String SMS_ACTION =
		Telephony.Sms.Intents.SMS_RECEIVED_ACTION;
	
	
	/**
	 * Action of the click template set in onUpdate, handled in onReceive.
	 */
	public static final String TOAST_ACTION =
		"se.welnefen.flip.sms.widget.TOAST_ACTION";


	/**
	 * Int filled in by the tapped item: 1 message, 2 settings, 3 contact, 4 mark as read; other
	 * values do nothing.
	 */
	public static final String EXTRA_ITEM =
		"se.welnefen.flip.sms.widget.EXTRA_ITEM";
	
	private SharedPreferences prefs;
	
	
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		// Clears the flag along with unregistering, so the next onEnabled or onReceive registers a
		// fresh observer.
		context.getContentResolver().unregisterContentObserver(observer);
		registred = false;
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context){
		super.onEnabled(context);
		
		cText = context;
		
		//Register for content changes, unless onReceive already has!
		if(!registred){
			context.getContentResolver()
				.registerContentObserver(uri, true, observer = new contentObserver(handler));
		       registred = true;
		}
		
		
		  AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
		  
		  
	      // Determine whether the widget has been placed on the home screen
	      ComponentName widget3Name = new ComponentName(context,
	              FlipWidgetProvider3.class);
	      // Covers every placed instance, so all of them get their adapter and template at once.
	      int[] allids = widgetManager.getAppWidgetIds(widget3Name);
	      onUpdate(context, 
	    		  AppWidgetManager.getInstance(context), allids);
		
	}
	
	/**
	 * Inner class, so it reads and writes cText, lastId and secondLast of the provider instance
	 * that created it.
	 */
	private class contentObserver extends ContentObserver {
		
		
		
		
		public contentObserver(Handler handler) {
			super(handler);
		}

		@Override
		public boolean deliverSelfNotifications() {
			return true;
		}

		@Override
		public void onChange(boolean selfChange) {
			Uri mSmsinboxQueryUri = Uri.parse("content://sms/inbox");
			// Sorted by _id ascending, so the loop below leaves the largest id in lastId.
			Cursor inboxCursor = cText.getContentResolver().query(mSmsinboxQueryUri, new String[] {
		                "_id", "thread_id", "address", "person", "date", "body" ,"read" },
		                null, null, "_id");
		        String[] columns = new String[] { "address", "person", "date", "body",
		                "thread_id", "_id","read" };
		        if (inboxCursor.getCount() > 0) {
		        	
		        
		            // Every row overwrites lastId; for ids 4, 9, 15 it ends at 15.
		            while (inboxCursor.moveToNext()) {
		            	String stringId = inboxCursor.getString(inboxCursor.getColumnIndex(columns[5]));
		            	lastId = Integer.parseInt(stringId);
		            	
		            }
		            
		          
		            //this if is to prevent multiple messages
		            if(secondLast == lastId){
		            }else{
		            	// no message similar to last!
		            	smsChanges();
		            	secondLast = lastId;
		            }
		            
		        }
		   
		        inboxCursor.close();
			
			super.onChange(selfChange);

		}
		
	  
	}
	
	
	public void onReceive(Context context, Intent intent) {
		
		// Checked here because the static flag is shared by every provider instance, and a
		// broadcast may reach one that never got onEnabled.
		if(!registred){
			
			System.out.println("REGISTERING");
			context.getContentResolver()
				.registerContentObserver(uri, true, observer = new contentObserver(handler));
		       registred = true;
			
		}
		
		cText = context;
		
		// Holds messageTextLeadsTo, read when a message item is tapped.
		prefs = context.getSharedPreferences("flip_sms_settings", Context.MODE_PRIVATE);
		
		System.out.println("RECIEVE" + intent.getAction());
		
		AppWidgetManager mgr = AppWidgetManager.getInstance(context);
		// All instances of this provider; every branch below acts on all of them together.
		int[] widgetIds = 
			mgr.getAppWidgetIds(new ComponentName(context, 
					FlipWidgetProvider3.class.getName()));
		
		
		if (intent.getAction().equals(UPDATE_ACTION)) {
			System.out.println("updateACtion");
			if(!registred){
				context.getContentResolver()
					.registerContentObserver(uri, true, observer = new contentObserver(handler));
			       registred = true;
			}
			
			onUpdate(context, mgr,
	                widgetIds);
			// After rebinding, this makes the remote adapters fetch their items again.
			mgr.notifyAppWidgetViewDataChanged(widgetIds, R.id.stackView3);
		    } else if (intent.getAction().equals(UPDATE_OPTIONS_ACTION)) {
		    	//Settings options changed! Reset the layout first!
		    	RemoteViews rvFirstTime = new RemoteViews(context
						.getPackageName(),
						R.layout.flip_widget_layout_small);
		    	// Replaces the whole view tree first, so onUpdate then reattaches the adapter and
		    	// template to a fresh layout.
		    	mgr.updateAppWidget(widgetIds, rvFirstTime);
		    	onUpdate(context,mgr,
		                widgetIds);
		    	mgr.notifyAppWidgetViewDataChanged(widgetIds, R.id.stackView3);
		    	}
		
		
		if (intent.getAction().equals(SMS_ACTION)) {
			
		}
		
		if (intent.getAction().equals(TOAST_ACTION)) {

		      // Falls back to 0 when the item carried no widget id.
		      int appWidgetId = intent.getIntExtra
		        (AppWidgetManager.EXTRA_APPWIDGET_ID,
		        0);

		      int viewIndex = intent.getIntExtra(EXTRA_ITEM, 0);
		      
		      
		      
		      
		      switch(viewIndex){
		      
		      // message clicked
		      case 1 : {
		    	  //Load in corresponding thread in MMS app!
		    	  String prefsString = prefs.getString("messageTextLeadsTo", "Sms thread");
		    	  // With the default "Sms thread" the conversation opens; any other stored value
		    	  // opens the messaging app's main screen instead.
		    	  boolean loadSMS = prefsString.equals("Sms thread");
		    	  if(loadSMS){
		    	  Intent i = new Intent(Intent.ACTION_VIEW);
		    	  String threadId = intent.getStringExtra("threadId");
		    			  
				// threadId comes from the tapped item's fill-in extras.
				i.setData(Uri.parse("content://mms-sms/conversations/"
						+ threadId));
				// Needed because the Context here is not an Activity.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
		    	  }else{
		    		  Intent startMain = new Intent(Intent.ACTION_MAIN);
		    		    startMain.setType("vnd.android-dir/mms-sms");
		    		    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
		    		    		Intent.FLAG_ACTIVITY_SINGLE_TOP |
		    		    		 Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    		  context.startActivity(startMain);
		    	  }
		      break;
		      }
		     
		      // contact clicked
		      case 3 : {
		    	  
		    		Long cId = intent.getLongExtra("contactId", 0);
		    		// Items carrying 999999999 open nothing; any other id, including the default
		    		// 0, starts QuickContact.
		    		if(cId != 999999999){
		    			
		    			Intent nextPage = new Intent();
						nextPage.putExtra("contactId", cId);
						nextPage
						.setClassName("se.welnefen.flip.sms.widget.free",
								"se.welnefen.flip.sms.widget.free.QuickContact");
						nextPage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						
						context.startActivity(nextPage);
		    	}
		      break;
		      }
		      // settings clicked
		      case 2: {
		    	  Intent startSettings = new Intent();
		    	  startSettings.setClassName("se.welnefen.flip.sms.widget.free",
		  				"se.welnefen.flip.sms.widget.free.SettingsActivity");
		    	  // Carries the tapped widget's id and size 3 to the settings screen.
		    	  startSettings.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		    	  //Set size!
		    	  startSettings.putExtra("widgetSize", 3);
		    	  
		    	  startSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	  context.startActivity(startSettings);
		    	  mgr.notifyAppWidgetViewDataChanged(widgetIds, R.id.stackView3);
		    	  break;
		      }
		      
		      
		      // mark as read
		      case 4 : {
		    	  System.out.println("Mark As read!");
		    	  Toast.makeText(context, "Updating", Toast.LENGTH_SHORT).show();
		    	  // Asks for a reload before the read flag is written below.
		    	  mgr.notifyAppWidgetViewDataChanged(widgetIds, R.id.stackView3);
		  
			    	  
			    	  ContentValues cv = new ContentValues();
			    	  cv.put("read", true);
				
				String smsMessageId = intent.getStringExtra("smsId");
				
		  		context.getContentResolver().update(
		        	      Uri.parse("content://sms/"),
		        	     cv,
		        	      "_id=?", new String[] { String.valueOf(smsMessageId) });
		  				
			    	 
		    	  break;
		      }
		      }
		     


				
		    }
		
		
		// AppWidgetProvider passes the standard widget actions on to the on* callbacks, so
		// UPDATE_ACTION also reaches onUpdate through here.
		super.onReceive(context, intent);
		}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		for (int i = 0; i < appWidgetIds.length; ++i) {
			System.out.println("WIDGET ID i" + appWidgetIds[i] );
			
			// Specify the service to provide data for the collection widget.  Note that we need to
			// embed the appWidgetId via the data otherwise it will be ignored.
			Intent intent = new Intent(context, UpdateWidgetService.class);
			// Each instance gets its own service intent; the data URI built from it makes intents
			// for different ids distinct.
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
			intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
			RemoteViews rv = new RemoteViews(context.getPackageName(),R.layout.flip_widget_layout_small);
			rv.setRemoteAdapter(R.id.stackView3, intent);
			// The mark-as-read image starts hidden in every instance.
			rv.setViewVisibility(R.id.imageViewMarkAsRead, View.INVISIBLE);
			
			// The empty view is displayed when the collection has no items.
			rv.setEmptyView(R.id.stackView3, R.id.stackView3);

			
			// Collection items share one pending intent "template" that
			// each item fills in with its own extras.
			Intent toastIntent = new Intent(context, FlipWidgetProvider3.class);
			toastIntent
					.setAction(FlipWidgetProvider3.TOAST_ACTION);
			toastIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					appWidgetIds[i]);
			intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
			// The widget id is the request code, so instances 12 and 15 keep separate
			// PendingIntents; FLAG_UPDATE_CURRENT replaces the extras of an existing one.
			PendingIntent toastPendingIntent = PendingIntent.getBroadcast(
					context, appWidgetIds[i], toastIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			rv.setPendingIntentTemplate(R.id.stackView3, toastPendingIntent);

			appWidgetManager.updateAppWidget(appWidgetIds[i], rv);

		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);

	}
	
	
	/**
	 * Relies on cText being set; it is called from the observer after a new highest inbox id
	 * appears.
	 */
	public void smsChanges(){
	
	
		System.out.println("Sms changes provider 1");
		
		AppWidgetManager mgr = AppWidgetManager.getInstance(cText);
		int[] widgetIds = 
			mgr.getAppWidgetIds(new ComponentName(cText, 
					FlipWidgetProvider3.class.getName()));
	
		
		mgr.notifyAppWidgetViewDataChanged(widgetIds, R.id.stackView3);
		
	}


}
