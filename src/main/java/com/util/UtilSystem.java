package com.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class UtilSystem {
	/** The names of the files in a folder that the filter (all, when null) takes; null when the path is no folder. */
	public static String[] GetDirFileNameStringList(String path, FilenameFilter filter) {
		File[] files = new File(path).listFiles(filter);
		// listFiles gives null for a missing path or a non-folder, which is kept apart from an
		// empty folder's zero-length result.
		if (files == null) {
			return null;
		}
		List<String> names = new ArrayList<String>();
		for (File file : files) {
			// Subfolders are skipped, not descended into, so only direct files are named.
			if (file.isFile()) {
				names.add(file.getName());
			}
		}
		return names.toArray(new String[names.size()]);
	}

	/** The phone's contacts as "name,number;" for each; "" when there are none. */
	public static String getContactsInfoListFromPhone(Context context) {
		String[] projection = { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER };
		Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				projection, null, null, null);
		if (cursor == null) {
			return "";
		}
		StringBuilder contacts = new StringBuilder();
		try {
			while (cursor.moveToNext()) {
				// Two rows give "A,1;B,2;", with the last ';' kept.
				contacts.append(cursor.getString(0)).append(',').append(cursor.getString(1)).append(';');
			}
		} finally {
			// The cursor is closed in finally so that a failed read still frees it.
			cursor.close();
		}
		return contacts.toString();
	}
}
