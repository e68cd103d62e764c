/*
 * Supplies the rows of a home-screen widget stack built from the device's SMS inbox.
 * onDataSetChanged is the refresh step. It reads inbox rows, resolves each sender address to a
 * contact name, id and photo, then replaces the field lists together. getViewAt reads those lists
 * at one position, styles the row from the "flip_sms_settings" preferences and attaches four click
 * fill-in intents, each tagged with a different EXTRA_ITEM value. Before the first refresh only
 * the constructor's bodies and names are set, so getViewAt depends on onDataSetChanged having
 * filled the dates, thread ids, SMS ids and contact ids.
 */
package se.welnefen.flip.sms.widget.free;

import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Supplies the rows of the SMS widget's stack, one per inbox message. The lists below are
 * parallel: index i in bodyTexts, senderNames, messagesDates, threadIds, smsIds, contactIds and
 * photosList describe the same message, and getViewAt reads all of them at one position.
 */
class StackRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    /**
     * Same object as context. In the shown code it is used only to get the package name for each
     * RemoteViews.
     */
    private Context mContext;
    private List<String> bodyTexts;
    /**
     * Each instance keeps its own count, set by its constructor and by each onDataSetChanged, so
     * getCount matches this instance's lists.
     */
    private int messagesCount;
    /**
     * Used for every content-resolver query and for loading the fallback photo resource.
     */
    private Context context;
    private List<String> senderNames;
    /**
     * Starts empty, so getViewAt leaves the contact photo at the layout default until the first
     * onDataSetChanged fills it with one bitmap per message.
     */
    private List<Bitmap> photosList = new ArrayList<>();
    private List<String> messagesDates = new ArrayList<>();
    private List<String> threadIds = new ArrayList<>();
    private List<String> smsIds = new ArrayList<>();
    private List<String> contactIds = new ArrayList<>();


    /**
     * Photo cache keyed by the displayed sender string: the contact name, or the raw address when
     * no contact matched. It lives as long as this factory, so later refreshes reuse decoded
     * photos. Only photos that were actually decoded are stored; senders that fell back to the
     * no_image bitmap are looked up again on every refresh.
     */
    private Map<String, Bitmap> imageHashMap = new HashMap<>();
    /**
     * Day-month-year plus 24-hour minutes, formatted in the default locale and time zone by
     * millisToDate.
     */
    private SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy HH:mm");

    private SharedPreferences prefs;

    /**
     * The message and sender lists are stored by reference, not copied, so they are the caller's
     * own list objects until the first refresh replaces them.
     */
    public StackRemoteViewsFactory(Context context, Intent intent, List<String> messages, List<String> senderNames) {
        this.mContext = context;
        this.bodyTexts = messages;
        this.context = context;
        this.senderNames = senderNames;
        System.out.println("REMOTE VIEW FACT");
        // Sets the count from the initial messages. Until onDataSetChanged runs,
        // messagesDates, threadIds and smsIds stay empty.
        messagesCount = bodyTexts.size();
        System.out.println("count!" + messagesCount);
        System.out.println(messagesCount);

        // The theme, visibility and color keys read in getViewAt come from this file.
        this.prefs = context.getSharedPreferences("flip_sms_settings", Context.MODE_PRIVATE);
    }

    /**
     * Nothing is prepared here; all loading happens in onDataSetChanged.
     */
    public void onCreate() {
    }

    /**
     * clear() acts on whichever lists the fields point to at that moment. Before any refresh these
     * are the list objects passed to the constructor; after one they are this factory's own lists.
     */
    public void onDestroy() {
        bodyTexts.clear();
        senderNames.clear();
    }

    /**
     * Equals bodyTexts.size() as last assigned. The host asks for exactly this many positions in
     * getViewAt.
     */
    public int getCount() {
        return messagesCount;
    }

    /**
     * Builds one row from index position of every parallel list. The position must be below
     * getCount, and the date, thread id, SMS id and contact id lists must already be filled by
     * onDataSetChanged.
     */
    public RemoteViews getViewAt(int position) {
        // A fresh RemoteViews is built on each call. Visibility and colour settings therefore
        // start from the layout defaults and never carry over from an earlier row.
        RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.item_new);
        rv.setTextViewText(R.id.textViewMessageBody, bodyTexts.get(position));
        rv.setTextViewText(R.id.textViewSender, senderNames.get(position));
        rv.setTextViewText(R.id.textViewMessageDate, messagesDates.get(position));
        // The counter shows the 1-based index. For example, position 0 shows "1" and position 4
        // shows "5".
        rv.setTextViewText(R.id.textViewMessageCount, Integer.toString(position + 1));


        // The tens digit picks the colour family: 1 white, 2 black, 3 blue, 4 orange, 5 yellow, 6
        // green, 7 red, 8 pink. The ones digit d from 1 to 8 picks the style by the bits of d-1:
        // bit 0 adds trans, bit 1 adds corner, bit 2 adds border. For example, 46 gives 5 = border
        // + trans, which is orange_no_corner_trans_border. A missing key reads as 11.
        switch (prefs.getInt("theme", 11)) {
            case 11:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.white_no_corner_no_trans_no_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings_black);
                break;
            case 12:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.white_no_corner_trans_no_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings_black);
                break;
            case 13:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.white_corner_no_trans_no_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings_black);
                break;
            case 14:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.white_corner_trans_no_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings_black);
                break;
            case 15:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.white_no_corner_no_trans_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings_black);
                break;
            case 16:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.white_no_corner_trans_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings_black);
                break;
            case 17:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.white_corner_no_trans_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings_black);
                break;
            case 18:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.white_corner_trans_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings_black);
                break;
            // From the black family on, every theme uses the settings icon; only the white cases
            // 11 to 18 use settings_black.
            case 21:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.black_no_corner_no_trans_no_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings);
                break;
            case 22:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.black_no_corner_trans_no_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings);
                break;

            case 23:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.black_corner_no_trans_no_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings);
                break;
            case 24:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.black_corner_trans_no_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings);
                break;
            case 25:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.black_no_corner_no_trans_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings);
                break;
            case 26:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.black_no_corner_trans_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings);
                break;
            case 27:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.black_corner_no_trans_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings);
                break;
            case 28:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.black_corner_trans_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings);
                break;
            case 31:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.blue_no_corner_no_trans_no_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings);
                break;
            case 32:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.blue_no_corner_trans_no_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings);
                break;

            case 33:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.blue_corner_no_trans_no_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings);
                break;
            case 34:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.blue_corner_trans_no_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings);
                break;
            case 35:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.blue_no_corner_no_trans_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings);
                break;
            case 36:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.blue_no_corner_trans_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings);
                break;
            case 37:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.blue_corner_no_trans_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings);
                break;
            case 38:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.blue_corner_trans_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings);
                break;
            case 41:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.orange_no_corner_no_trans_no_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings);
                break;
            case 42:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.orange_no_corner_trans_no_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings);
                break;

            case 43:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.orange_corner_no_trans_no_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings);
                break;
            case 44:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.orange_corner_trans_no_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings);
                break;
            case 45:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.orange_no_corner_no_trans_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings);
                break;
            case 46:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.orange_no_corner_trans_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings);
                break;

            case 47:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.orange_corner_no_trans_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings);
                break;
            case 48:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.orange_corner_trans_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings);
                break;
            case 51:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.yellow_no_corner_no_trans_no_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings);
                break;
            case 52:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.yellow_no_corner_trans_no_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings);
                break;

            case 53:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.yellow_corner_no_trans_no_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings);
                break;
            case 54:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.yellow_corner_trans_no_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings);
                break;
            case 55:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.yellow_no_corner_no_trans_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings);
                break;
            case 56:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.yellow_no_corner_trans_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings);
                break;

            case 57:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.yellow_corner_no_trans_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings);
                break;
            case 58:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.yellow_corner_trans_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings);
                break;
            case 61:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.green_no_corner_no_trans_no_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings);
                break;
            case 62:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.green_no_corner_trans_no_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings);
                break;

            case 63:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.green_corner_no_trans_no_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings);
                break;
            case 64:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.green_corner_trans_no_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings);
                break;
            case 65:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.green_no_corner_no_trans_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings);
                break;
            case 66:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.green_no_corner_trans_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings);
                break;

            case 67:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.green_corner_no_trans_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings);
                break;
            case 68:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.green_corner_trans_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings);
                break;
            case 71:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.red_no_corner_no_trans_no_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings);
                break;
            case 72:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.red_no_corner_trans_no_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings);
                break;

            case 73:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.red_corner_no_trans_no_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings);
                break;
            case 74:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.red_corner_trans_no_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings);
                break;
            case 75:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.red_no_corner_no_trans_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings);
                break;
            case 76:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.red_no_corner_trans_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings);
                break;

            case 77:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.red_corner_no_trans_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings);
                break;
            case 78:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.red_corner_trans_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings);
                break;
            case 81:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.pink_no_corner_no_trans_no_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings);
                break;
            case 82:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.pink_no_corner_trans_no_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings);
                break;

            case 83:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.pink_corner_no_trans_no_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings);
                break;
            case 84:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.pink_corner_trans_no_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings);
                break;
            case 85:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.pink_no_corner_no_trans_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings);
                break;
            case 86:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.pink_no_corner_trans_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings);
                break;

            case 87:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.pink_corner_no_trans_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings);
                break;
            case 88:
                rv.setInt(R.id.card_view, "setBackgroundResource", R.xml.pink_corner_trans_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings);
                break;
            // An unlisted value gets the same background as case 11 but keeps the settings icon
            // instead of settings_black.
            default:
                rv.setInt(R.id.card_view,"setBackgroundResource", R.xml.white_no_corner_no_trans_no_border);
                rv.setImageViewResource(R.id.imageViewSettingsButton, R.drawable.settings);
                break;
        }

        // Each of these three switches only ever hides its view, and a missing key reads as true.
        // INVISIBLE keeps the view's space in the layout rather than collapsing it.
        if (!prefs.getBoolean("showMessageCount", true)) {

            rv.setViewVisibility(R.id.textViewMessageCount, View.INVISIBLE);

        }

        if (!prefs.getBoolean("showSettingsButton", true)) {
            rv.setViewVisibility(R.id.imageViewSettingsButton, View.INVISIBLE);
        }

        if (!prefs.getBoolean("showDate", true)) {
            rv.setViewVisibility(R.id.textViewMessageDate, View.INVISIBLE);
        }

        // Each text colour is a stored ARGB int and falls back to black when the key is absent.
        rv.setTextColor(R.id.textViewSender, prefs.getInt("senderNameColor", Color.BLACK));
        rv.setTextColor(R.id.textViewMessageBody, prefs.getInt("messageColor", Color.BLACK));
        rv.setTextColor(R.id.textViewMessageCount, prefs.getInt("messageCountColor",Color.BLACK));
        rv.setTextColor(R.id.textViewMessageDate, prefs.getInt("dateColor", Color.BLACK));

        // The check only guards the state before the first refresh. After one, photosList has one
        // bitmap per message, so the same position is valid.
        if (photosList.size() != 0) {
            rv.setImageViewBitmap(R.id.imageViewContactPhoto, photosList.get(position));
        }

        // Fill-in intents only work together with a PendingIntent template set on the collection
        // view. Their extras are merged into that template on click. EXTRA_ITEM 2 marks the
        // settings button, and this intent also carries the configure action.
        Bundle settingsExtras = new Bundle();
        settingsExtras.putInt(FlipWidgetProvider.EXTRA_ITEM, 2);
        Intent settingsFillInIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
        settingsFillInIntent.putExtras(settingsExtras);
        rv.setOnClickFillInIntent(R.id.imageViewSettingsButton, settingsFillInIntent);

        // EXTRA_ITEM 1 marks a tap on the message body and carries the row's thread id as a
        // String.
        Bundle messageExtras = new Bundle();
        messageExtras.putString("threadId", threadIds.get(position));
        messageExtras.putInt(FlipWidgetProvider.EXTRA_ITEM,1);
        Intent messageFillInIntent = new Intent();
        messageFillInIntent.putExtras(messageExtras);
        rv.setOnClickFillInIntent(R.id.textViewMessageBody, messageFillInIntent);


        // EXTRA_ITEM 3 marks a tap on the photo. The contact id is parsed to a long here, so each
        // stored id must be a numeric string, which is why unmatched senders get a numeric
        // placeholder.
        Bundle contactExtras = new Bundle();
        contactExtras.putInt(FlipWidgetProvider.EXTRA_ITEM, 3);
        contactExtras.putLong("contactId", Long.parseLong(contactIds.get(position)));
        Intent contactFillInIntent = new Intent();
        contactFillInIntent.putExtras(contactExtras);
        rv.setOnClickFillInIntent(R.id.imageViewContactPhoto, contactFillInIntent);

        // EXTRA_ITEM 4 marks the mark-as-read view and carries the inbox row's _id as a String.
        Bundle markAsReadExtras = new Bundle();
        markAsReadExtras.putString("smsId", smsIds.get(position));
        markAsReadExtras.putInt(FlipWidgetProvider.EXTRA_ITEM,4);
        Intent markAsReadFillInIntent = new Intent();
        markAsReadFillInIntent.putExtras(markAsReadExtras);
        rv.setOnClickFillInIntent(R.id.imageViewMarkAsRead, markAsReadFillInIntent);

        return rv;
    }

    /**
     * Returning null lets the framework show its default loading view.
     */
    public RemoteViews getLoadingView() {
        return null;
    }

    /**
     * Every row uses the single item_new layout.
     */
    public int getViewTypeCount() {

        return 1;
    }

    /**
     * The id is the row index, so the same id always names the same position, whichever message is
     * currently there.
     */
    public long getItemId(int position) {
        return position;
    }

    public boolean hasStableIds() {
        return true;
    }

    /**
     * Rebuilds all row data in temporary lists, then assigns them to the fields at the end. Getter
     * methods therefore see the previous complete set or the new one, never lists filled only
     * partly by this method.
     */
    public void onDataSetChanged() {

        // Every inbox row read appends exactly one entry to each of these lists except
        // tempContactPhotosList. That entry count keeps them index-aligned; the photo list is
        // filled afterwards, one entry per sender.
        List<String> tempSenderList = new ArrayList<>();
        List<String> photoUris = new ArrayList<>();
        List<String> tempBodyList = new ArrayList<>();
        List<Bitmap> tempContactPhotosList = new ArrayList<>();
        List<String> tempMessageDates = new ArrayList<>();
        List<String> tempThreadIds = new ArrayList<>();
        List<String> tempContactIds = new ArrayList<>();
        List<String> tempSmsIds = new ArrayList<>();


        // No selection or sort order is passed, so rows come back in the provider's default order.
        Uri mSmsinboxQueryUri = Uri.parse("content://sms/inbox");

        Cursor inboxCursor = context.getContentResolver().query(mSmsinboxQueryUri,
                new String[]{"_id", "thread_id", "address", "person", "date", "body", "read"}, null, null, null);

        // Values are found by column name through getColumnIndex, so this array's order need not
        // match the projection. Index 0 is address, 2 is date, 3 is body, 4 is thread_id and 5 is
        // _id.
        String[] columns = new String[]{"address", "person", "date", "body", "thread_id", "_id", "read"};


        // With an empty inbox nothing is read, all lists stay empty and getCount becomes 0 after
        // the swap.
        if (inboxCursor.getCount() > 0) {

            // Reads at most 50 inbox messages
            for (int count = 0; count <= 49; count++) {

                // The while acts as an if. It advances one row and the break leaves after that
                // row, so each outer pass consumes at most one message. Once the cursor is
                // exhausted, the remaining passes do nothing.
                while (inboxCursor.moveToNext()) {

                    String phone = inboxCursor.getString(inboxCursor.getColumnIndex(columns[0]));

                    // Uri.encode escapes the address so characters such as '+' survive as one path
                    // segment of the phone-lookup URI.
                    Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));

                    // The projection order fixes the indexes used below: 0 is the display name, 1
                    // is the thumbnail URI and 2 is the contact _ID.
                    Cursor contactLookup = context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.PHOTO_THUMBNAIL_URI, ContactsContract.PhoneLookup._ID}, null, null, null);

                    // moveToFirst is false when no contact matches the number. When several match,
                    // only the first row is used.
                    if (contactLookup != null && contactLookup.moveToFirst()) {
                        //This is the name
                        tempSenderList.add(contactLookup.getString(0));
                        // The contact _ID is kept as a string and parsed later for both the photo
                        // lookup and the contact click extra.
                        tempContactIds.add(contactLookup.getString(2));

                        // A contact without a thumbnail still gets an entry, so photoUris stays
                        // aligned with the other lists.
                        if (contactLookup.getString(1) != null) {
                            photoUris.add(contactLookup.getString(1));
                        } else {
                            photoUris.add("987654321");
                        }
                    } else {
                        // No matching contact: the raw address becomes the sender text. A fixed
                        // numeric string stands in as the contact id so the later Long.parseLong
                        // calls still succeed; openPhoto then queries it like any other id.
                        photoUris.add("987654321");
                        tempContactIds.add("999999999");
                        tempSenderList.add(phone);
                    }
                    contactLookup.close();

                    // The inbox date column holds epoch milliseconds; it is read as text and
                    // parsed to a long before formatting.
                    String dateText = inboxCursor.getString(inboxCursor.getColumnIndex(columns[2]));
                    long millis = Long.parseLong(dateText);

                    tempMessageDates.add(millisToDate(millis));

                    tempBodyList.add(inboxCursor.getString(inboxCursor.getColumnIndex(columns[3])));

                    // Thread id and message _id are kept as strings, taken from the same row as
                    // the body, for the message and mark-as-read click extras.
                    tempThreadIds.add(inboxCursor.getString(inboxCursor.getColumnIndex(columns[4])));

                    tempSmsIds.add(inboxCursor.getString(inboxCursor.getColumnIndex(columns[5])));

                    break;
                }

            }
        }

        // Closed only after the loop, since every value above is copied out of the current row
        // first.
        inboxCursor.close();

        System.out.println("senderList " + tempSenderList.size());
        System.out.println("photosList " + photoUris.size());
        System.out.println("contactIds " + tempContactIds.size());

        // Decoded once per refresh and shared by every row whose contact has no stored photo.
        Bitmap noContactImageBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.no_image);

        // Runs once per message read above. tempContactIds.get(i) therefore belongs to the same
        // message as tempSenderList.get(i).
        for (int i = 0; i < tempSenderList.size(); i++) {
            // Lookup is by sender text, not contact id, so two contacts with the same display name
            // share whichever photo was cached first.
            if (imageHashMap.containsKey(tempSenderList.get(i))) {
                tempContactPhotosList.add(imageHashMap.get(tempSenderList.get(i)));
            } else {
                // Non-numeric text here would throw NumberFormatException. The stored ids are
                // either the contact _ID or the numeric placeholder.
                long contactId = Long.parseLong(tempContactIds.get(i));
                InputStream input = openPhoto(contactId);

                // A null stream means no cursor, no row or no photo blob for that id, and the row
                // falls back to no_image. decodeStream can itself return null for bytes it cannot
                // decode, and that null is still cached.
                if (input != null) {
                    Bitmap profileThumbNailBitmap = BitmapFactory.decodeStream(input);
                    tempContactPhotosList.add(profileThumbNailBitmap);
                    imageHashMap.put(tempSenderList.get(i), profileThumbNailBitmap);
                } else {
                    tempContactPhotosList.add(noContactImageBitmap);
                }
            }
        }

        // The fields now point at new list objects rather than being cleared and refilled.
        // messagesCount is reset from the new body list so getCount matches them.
        this.bodyTexts = tempBodyList;
        this.senderNames = tempSenderList;
        this.messagesDates = tempMessageDates;
        messagesCount = bodyTexts.size();
        this.photosList = tempContactPhotosList;
        this.threadIds = tempThreadIds;
        this.smsIds = tempSmsIds;
        this.contactIds = tempContactIds;


    }

    /**
     * Returns the contact's stored photo bytes as a stream, or null when the query gives no
     * cursor, no row or a null blob.
     */
    public InputStream openPhoto(long contactId) {
        Uri contactUri = ContactsContract.Contacts.CONTENT_URI;
        // Builds the contacts/<id>/photo sub-directory URI, which exposes the PHOTO blob column
        // for that contact.
        Uri photoUri = Uri.withAppendedPath(ContentUris.withAppendedId(contactUri, contactId), ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        Cursor cursor = context.getContentResolver().query(photoUri,
                new String[]{ContactsContract.Contacts.Photo.PHOTO}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first row's blob is read. getBlob returns a byte array, so the stream stays
            // readable after the cursor closes.
            if (cursor.moveToFirst()) {
                byte[] data = cursor.getBlob(0);
                if (data != null) {
                    return new ByteArrayInputStream(data);
                }
            }
        } finally {
            // Runs on every path out of the try, including the early return of the stream, so the
            // cursor is always closed once it was obtained.
            cursor.close();
        }
        return null;
    }

    /**
     * Formats epoch milliseconds in the device's default time zone. The same instant can therefore
     * show a different clock time on devices set to other zones.
     */
    private String millisToDate(long currentTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTime);
        return dateFormatter.format(calendar.getTime());
    }
}
