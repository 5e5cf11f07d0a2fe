package com.norterix.entity;

import android.webkit.MimeTypeMap;

/**
 * File name extension of a MIME type, for downloaded files.
 */
public class MimeTypeResolver {
	private static final MimeTypeResolver INSTANCE = new MimeTypeResolver();

	public static MimeTypeResolver getInstance() {
		return INSTANCE;
	}

	/**
	 * The extension the system knows for the type, else its subtype: "image/png" gives "png".
	 */
	public String getExtension(String mimeType) {
		String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
		if (extension == null && mimeType != null) {
			extension = mimeType.substring(mimeType.indexOf('/') + 1);
		}
		return extension;
	}
}
