/*
 * Builds the widget's list-view factory, passing it this service's two text lists after emptying
 * them.
 */
package se.welnefen.flip.sms.widget.free;

import android.content.Intent;
import android.widget.RemoteViewsService;

import java.util.ArrayList;
import java.util.List;

/**
 * Updates the Widget with fresh data.
 */
public class UpdateWidgetService extends RemoteViewsService {

	public static List<String> threadIds = new ArrayList<String>();
	private List<String> bodyTexts = new ArrayList<String>();
	private List<String> senderNames = new ArrayList<String>();


	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		// The same list objects are reused, so clearing them also empties the lists held by any
		// factory created earlier.
		bodyTexts.clear();
		senderNames.clear();
		System.out.println("UPDATEVIEEEEEEEW");
		return new StackRemoteViewsFactory(this.getApplicationContext(),
				intent, bodyTexts, senderNames);
	}

	
}
