// Stand-in for the phone's contacts provider (authority com.android.contacts), a host part that
// Robolectric lacks. Contacts live in an in-memory SQLite database for the run: raw contacts (one
// contact each, with display name and sort key) and their data rows (name, phone, email,
// organization, photo, as ContactsContract lays them out in data1..data15). It answers queries on
// Contacts, Contacts/#, Contacts/#/photo, RawContacts, Data, Data/#, Phone and Email, with the
// caller's projection, selection and sort order; inserts into RawContacts and Data land in it.
// register() installs a fresh, empty provider with Robolectric; addContact/addEmail/
// addOrganization/addPhoto seed it.
package stubs.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import org.robolectric.Robolectric;

public class ContactsProviderStandIn extends ContentProvider {
	private static final int CONTACTS = 1;
	private static final int CONTACT = 2;
	private static final int CONTACT_PHOTO = 3;
	private static final int RAW_CONTACTS = 4;
	private static final int RAW_CONTACT = 5;
	private static final int DATA = 6;
	private static final int DATA_ROW = 7;
	private static final int PHONES = 8;
	private static final int EMAILS = 9;

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT);
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#/photo", CONTACT_PHOTO);
		MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts/#", RAW_CONTACT);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data/#", DATA_ROW);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data/emails", EMAILS);
	}

	private SQLiteDatabase db;

	/** Installs a fresh, empty contacts provider for com.android.contacts and returns it. */
	public static ContactsProviderStandIn register() {
		return Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
				+ " display_name TEXT, sort_key TEXT, deleted INTEGER NOT NULL DEFAULT 0)");
		StringBuilder columns = new StringBuilder();
		for (int i = 1; i <= 14; i++) {
			columns.append(", data").append(i).append(" TEXT");
		}
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
				+ " mimetype TEXT NOT NULL, is_primary INTEGER NOT NULL DEFAULT 0" + columns + ", data15 BLOB)");
		db.execSQL("CREATE VIEW view_data AS SELECT data.*, r.contact_id AS contact_id, r.display_name AS display_name,"
				+ " r.sort_key AS sort_key, (SELECT MIN(p._id) FROM data p WHERE p.raw_contact_id = data.raw_contact_id"
				+ " AND p.mimetype = '" + Photo.CONTENT_ITEM_TYPE + "') AS photo_id"
				+ " FROM data JOIN raw_contacts r ON r._id = data.raw_contact_id"
				+ " WHERE r.deleted = 0");
		// view_contacts has only _id, display_name, sort_key, photo_id and has_phone_number, while
		// Android's Contacts table also offers columns such as lookup and starred; a projection
		// that names one of those fails here instead of answering.
		db.execSQL("CREATE VIEW view_contacts AS SELECT r.contact_id AS _id, r.display_name AS display_name,"
				+ " r.sort_key AS sort_key, (SELECT MIN(d._id) FROM data d WHERE d.raw_contact_id = r._id AND d.mimetype = '"
				+ Photo.CONTENT_ITEM_TYPE + "') AS photo_id, EXISTS (SELECT 1 FROM data d WHERE d.raw_contact_id = r._id"
				+ " AND d.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number"
				+ " FROM raw_contacts r WHERE r.deleted = 0");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		switch (MATCHER.match(uri)) {
		case CONTACTS:
			builder.setTables("view_contacts");
			break;
		case CONTACT:
			builder.setTables("view_contacts");
			builder.appendWhere("_id = " + ContentUris.parseId(uri));
			break;
		case CONTACT_PHOTO:
			builder.setTables("view_data");
			builder.appendWhere("contact_id = " + Long.parseLong(uri.getPathSegments().get(1)) + " AND mimetype = ");
			builder.appendWhereEscapeString(Photo.CONTENT_ITEM_TYPE);
			break;
		case RAW_CONTACTS:
			builder.setTables("raw_contacts");
			break;
		case RAW_CONTACT:
			builder.setTables("raw_contacts");
			builder.appendWhere("_id = " + ContentUris.parseId(uri));
			break;
		case DATA:
			builder.setTables("view_data");
			break;
		case DATA_ROW:
			builder.setTables("view_data");
			builder.appendWhere("_id = " + ContentUris.parseId(uri));
			break;
		case PHONES:
			builder.setTables("view_data");
			builder.appendWhere("mimetype = ");
			builder.appendWhereEscapeString(Phone.CONTENT_ITEM_TYPE);
			break;
		case EMAILS:
			builder.setTables("view_data");
			builder.appendWhere("mimetype = ");
			builder.appendWhereEscapeString(Email.CONTENT_ITEM_TYPE);
			break;
		default:
			throw new IllegalArgumentException("No contacts table for " + uri);
		}
		Cursor cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	/**
	 * A raw contact is its own contact. A structured-name data row sets the raw contact's display
	 * name, and its sort key when it has none.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		switch (MATCHER.match(uri)) {
		case RAW_CONTACTS: {
			long id = db.insertOrThrow("raw_contacts", null, values);
			ContentValues contact = new ContentValues();
			// Android's provider joins raw contacts into aggregate contacts, but here contact_id
			// is always set to the raw contact's own _id, so no two raw contacts ever share a
			// contact.
			contact.put("contact_id", id);
			db.update("raw_contacts", contact, "_id = ?", new String[] { String.valueOf(id) });
			notifyChange();
			return ContentUris.withAppendedId(RawContacts.CONTENT_URI, id);
		}
		case DATA: {
			long id = db.insertOrThrow("data", null, values);
			if (StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString(Data.MIMETYPE))) {
				String rawId = values.getAsString(Data.RAW_CONTACT_ID);
				String name = values.getAsString(StructuredName.DISPLAY_NAME);
				db.execSQL("UPDATE raw_contacts SET display_name = ? WHERE _id = ?", new Object[] { name, rawId });
				db.execSQL("UPDATE raw_contacts SET sort_key = ? WHERE _id = ? AND sort_key IS NULL",
						new Object[] { name, rawId });
			}
			notifyChange();
			return ContentUris.withAppendedId(Data.CONTENT_URI, id);
		}
		default:
			throw new UnsupportedOperationException("No insert into " + uri);
		}
	}

	private void notifyChange() {
		getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
	}

	/** The app changes no contact. */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Unlike Android's provider, which updates the matching rows and returns their count,
		// every update throws here, whatever the URI.
		throw new UnsupportedOperationException("No update of " + uri);
	}

	/** The app deletes no contact. */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Unlike Android's provider, which deletes the matching rows and returns their count,
		// every delete throws here, whatever the URI.
		throw new UnsupportedOperationException("No delete from " + uri);
	}

	@Override
	public String getType(Uri uri) {
		switch (MATCHER.match(uri)) {
		case CONTACTS:
			return Contacts.CONTENT_TYPE;
		case CONTACT:
			return Contacts.CONTENT_ITEM_TYPE;
		case RAW_CONTACTS:
			return RawContacts.CONTENT_TYPE;
		case RAW_CONTACT:
			return RawContacts.CONTENT_ITEM_TYPE;
		case PHONES:
			return Phone.CONTENT_TYPE;
		case EMAILS:
			return Email.CONTENT_TYPE;
		default:
			return null;
		}
	}

	/**
	 * Adds a contact with a name, a sort key (the name when null) and, unless number is null, a
	 * phone of the given type (e.g. Phone.TYPE_MOBILE). Returns the contact id.
	 */
	public long addContact(String name, String sortKey, String number, int phoneType) {
		ContentValues raw = new ContentValues();
		raw.put("sort_key", sortKey);
		long id = ContentUris.parseId(insert(RawContacts.CONTENT_URI, raw));
		addData(id, StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME, name);
		if (number != null) {
			ContentValues phone = new ContentValues();
			phone.put(Data.RAW_CONTACT_ID, id);
			phone.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			phone.put(Phone.NUMBER, number);
			phone.put(Phone.TYPE, phoneType);
			insert(Data.CONTENT_URI, phone);
		}
		return id;
	}

	public void addEmail(long contactId, String address) {
		addData(contactId, Email.CONTENT_ITEM_TYPE, Email.ADDRESS, address);
	}

	public void addOrganization(long contactId, String company, String title) {
		ContentValues values = new ContentValues();
		values.put(Organization.TITLE, title);
		addData(contactId, Organization.CONTENT_ITEM_TYPE, Organization.COMPANY, company, values);
	}

	public void addPhoto(long contactId, byte[] image) {
		ContentValues values = new ContentValues();
		values.put(Photo.PHOTO, image);
		addData(contactId, Photo.CONTENT_ITEM_TYPE, null, null, values);
	}

	private void addData(long contactId, String mimeType, String column, String value) {
		addData(contactId, mimeType, column, value, new ContentValues());
	}

	private void addData(long contactId, String mimeType, String column, String value, ContentValues values) {
		values.put(Data.RAW_CONTACT_ID, contactId);
		values.put(Data.MIMETYPE, mimeType);
		if (column != null) {
			values.put(column, value);
		}
		insert(Data.CONTENT_URI, values);
	}
}
