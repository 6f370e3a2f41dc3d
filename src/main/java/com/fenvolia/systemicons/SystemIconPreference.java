/*
 * A dialog preference that lists app and platform icons and saves the name of the tapped one. Its
 * buttons are removed, so a tap on a row sets the value and closes the dialog, and closing
 * persists it. The icon list is built once and cached, so an app drawable class must be set before
 * the first lookup.
 */
package com.fenvolia.systemicons;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.fenvolia.common.R;

public final class SystemIconPreference extends DialogPreference {

	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
	private static final String PREFERENCE_NS = "http://schemas.android.com/apk/res/com.fenvolia.systemicons.SystemIconPreference";
	private static final int DEFAULT_CURRENT_VALUE = 50;

	private String mCurrentValueText;

	private Context context;

	private static SystemIcons iPacks;
	private static boolean gettingIpacks = false;

	private ListView listViewSystemIcons;

	public SystemIconPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		// Null texts hide both buttons, leaving item taps as the only way to choose.
		setPositiveButtonText(null);
		setNegativeButtonText(null);

	}

	SystemIcons systemIcons;
	private static final String ATTR_APP_ICONS = "appIconsClass";
	private static final String ATTR_DEFAULT_VALUE = "defaultValue";
	private Class<?> appIconsDrawablesClass;

	private SystemIcons getSystemIcons() {
		if (systemIcons == null) {
			// The default has resource id 0 and is returned for any name that is not found.
			systemIcons = new SystemIcons(0, "ic_launcher");
			if (appIconsDrawablesClass != null) {
				DrawableIcons appIcons = new DrawableIcons() {

					@Override
					public Class<?> getDrawableClass() {
						return appIconsDrawablesClass;
					}
				};
				if (appIcons.size() > 0) {
					// App icons go first, so an app drawable named "ic_launcher" is found before
					// the platform one.
					systemIcons.addAll(0, appIcons);
				}
			}
		}
		return systemIcons;
	}

	@Override
	protected View onCreateDialogView() {

		// Starts from the saved icon; an unknown or missing one becomes "ic_launcher", so the
		// factory never gets null.
		mCurrentValueText = getSystemIcons().getByName(getPersistedValue())
				.getResName();

		// Instantiate an instance of LayoutInflater of the current
		// context...
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The chosen value is set before inflation so the factory can mark the current row.
		View view = inflater.inflate(R.layout.dialog_system_icons, null);
		view.setBackgroundColor(Color.GRAY);
		listViewSystemIcons = (ListView) view
				.findViewById(R.id.listViewSystemIcons);
		listViewSystemIcons
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Each row view is the SystemIconControl built by the factory, which makes
						// the cast hold.
						SystemIconControl systemIconControl = (SystemIconControl) view;
						systemIconControl.setSelectedIcon(true);

						mCurrentValueText = systemIconControl.getItem()
								.getResName();
						getDialog().dismiss();

					}

				});

		// getContext must be an Activity for this cast.
		SystemIconAdapter systemIconAdapter = new SystemIconAdapter(
				(Activity) getContext(), getSystemIcons(),
				new SystemIconControlFactory(mCurrentValueText),
				listViewSystemIcons);
		
		listViewSystemIcons.setAdapter(systemIconAdapter);

		return view;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		if (shouldPersist()) {
			// The value is saved even on a negative result; if no row was tapped, it is the value
			// read when the dialog opened.
			persistString(mCurrentValueText);
		}

		notifyChanged();
	}

	@Override
	public CharSequence getSummary() {
		// An unknown saved name shows as "ic_launcher" through the lookup default.
		return "Icon: " + getPersistedIcon().getResName();
	}

	private String getPersistedValue() {
		return getPersistedString("ic_launcher");
	}

	private SystemIcon getPersistedIcon() {
		return getSystemIcons().getByName(getPersistedValue());
	}

	public void onStartTrackingTouch(SeekBar seek) {

	}

	public void onStopTrackingTouch(SeekBar seek) {

	}

	public Class<?> getAppIconsDrawablesClass() {
		return appIconsDrawablesClass;
	}

	public void setAppIconsDrawablesClass(Class<?> appIconsDrawablesClass) {
		this.appIconsDrawablesClass = appIconsDrawablesClass;
	}

}
