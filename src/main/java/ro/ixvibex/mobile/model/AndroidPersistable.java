/*
 * Lets a model object supply its column values as ContentValues.
 */
package ro.ixvibex.mobile.model;

import android.content.ContentValues;

public interface AndroidPersistable {
	ContentValues getContentValues();
}
