/*
 * Reports whether write access to external storage is missing on API 23 and later, and shows a
 * dialog that cannot be cancelled. Its OK button asks for the read, write and camera permissions
 * in one request and sets a preference flag. The context passed in must be an Activity, because
 * the request casts it to one.
 */
package com.selvinor.sketchphotoeditor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import com.lefpro.sketchphotoeditorEfffect.R;

@SuppressLint("NewApi")
public class PermissionHelper {
	/**
	 * All three permissions are asked for together under request code 1, although
	 * needsStoragePermission checks only the write permission.
	 */
	public final static String[] storagePermissions = new String[] {
		android.Manifest.permission.READ_EXTERNAL_STORAGE,
			android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
			android.Manifest.permission.CAMERA
			
	};
	private Context context;
	private SharedPreferences prefs;

	/**
	 * Leaves context and prefs null, so any method called on such an instance would fail on its
	 * first use of them.
	 */
	private PermissionHelper() {

	}

	public PermissionHelper(Context ctx) {
		this.context = ctx;
		prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	@SuppressLint("NewApi")
	private void requestStoragePermissions() {
		((Activity) context).requestPermissions(storagePermissions, 1);
	}

	@SuppressLint("NewApi")
	public boolean needsStoragePermission() {
			// Below API 23 this returns false, because permissions are granted at install there.
			// Only WRITE_EXTERNAL_STORAGE is checked; read and camera are not.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				return true;
			}
			return false;
		
	}

	public void showPermissionDialog() {
		AlertDialog d = new AlertDialog.Builder(context,
				android.R.style.Theme_DeviceDefault_Dialog_Alert)
				.setTitle(R.string.permission_check_title)
				.setMessage(R.string.permission_check_message)
				.setPositiveButton(R.string.ok, new PermissionDialogListener())
				.setCancelable(false).create();
		d.show();
	}

	class PermissionDialogListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			requestStoragePermissions();
			// commit() writes the false flag synchronously, right after the permission request has
			// been sent.
			prefs.edit()
					.putBoolean("marshmallow_permission_check",
							false).commit();
		}
	}
}
