/*
 * Opens the contacts quick-contact popup for the contactId the widget sends. It builds a contacts
 * URI, assigns it to a badge and clicks the badge in code, then finishes, leaving only the popup.
 */
package se.welnefen.flip.sms.widget.free;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.QuickContactBadge;

public class QuickContact extends Activity {

	 private QuickContactBadge mPhotoView;
		
		@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.quick_contact);
	        mPhotoView = findViewById(R.id.contactBadge);
	        Long contactId = getIntent().getExtras().getLong("contactId");
	        Uri selectedContactUri = Uri.parse("content://com.android.contacts/contacts/" + Long.toString(contactId));
			mPhotoView.assignContactUri(selectedContactUri);
			
			mPhotoView.performClick();
			finish();
		}
}
