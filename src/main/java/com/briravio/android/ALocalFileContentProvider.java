/*
 * Serves local files to other components through content URIs, resolving the URI path against the
 * root on every open. Only openFile gives access; query and insert give null, and delete and
 * update report 0 rows.
 */
package com.briravio.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Opens, read-only, the file under getRootPath() that a content URI's path names; a path that leaves the root is refused.
 */
public abstract class ALocalFileContentProvider extends ContentProvider {
	public abstract String getRootPath();

	@Override
	public boolean onCreate() {
		// No setup is needed here because the root is read again on every openFile call.
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		String rootPath = getRootPath();
		if (rootPath == null || uri.getPath() == null)
			throw new FileNotFoundException(uri.toString());
		try {
			File root = new File(rootPath).getCanonicalFile();
			// Canonical paths resolve ".." and symbolic links, so with root /data/files the path
			// /../x becomes /data/x, fails the prefix test and is refused; the root itself also
			// fails, as it lacks the trailing separator.
			File file = new File(root, uri.getPath()).getCanonicalFile();
			if (!file.getPath().startsWith(root.getPath() + File.separator) || !file.isFile())
				throw new FileNotFoundException(uri.toString());
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		} catch (FileNotFoundException e) {
			// Rethrown as is so that the catch below does not rewrap it with a new message.
			throw e;
		} catch (IOException e) {
			// getCanonicalFile can throw IOException; it is reported as FileNotFoundException, the
			// only checked exception openFile may throw.
			throw new FileNotFoundException(uri + ": " + e.getMessage());
		}
	}

	@Override
	public String getType(Uri uri) {
		// Gives null when the URI has no extension or the extension is unknown.
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
