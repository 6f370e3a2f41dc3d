/*
 * Base settings screen for a Tasker plugin, built from a preference resource. On creation it
 * parses the incoming plugin intent once and caches it, then, for every key in that intent's key
 * list, copies the value into the matching preference widget and into the stored screen
 * preferences. On back, or when finishWithTaskerIntent is called, it builds a fresh intent from
 * the stored screen preferences, adds relevant variable names and a blurb, and returns it as the
 * activity result. Both passes go through doForAllPrefs and doForPref, which hand each preference
 * to a DoDependendingOnPrefType callback chosen by its exact class. Subclasses supply the intent
 * factory, layout, result check and exception handler, and can hook in before values are set,
 * after creation and before exit.
 */
package com.fenvolia.common.tasker;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.RingtonePreference;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenvolia.analytics.Analytics;
import com.fenvolia.appupdates.AppUpdates;
import com.fenvolia.common.Ads;
import com.fenvolia.common.MultipleOnPreferenceClickListener;
import com.fenvolia.common.Preferences;
import com.fenvolia.common.R;
import com.fenvolia.common.action.Action;
import com.fenvolia.common.collections.CollectionUtils;
import com.fenvolia.common.control.ArrayListAdapterControl;
import com.fenvolia.common.dialogs.DialogAds;
import com.fenvolia.common.dialogs.DialogChooseString;
import com.fenvolia.common.entities.ArrayListAdapterItem;
import com.fenvolia.common8.Api;
import com.fenvolia.systemicons.SystemIconPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * TIntent is the plugin intent wrapper; every key value read or written by this class goes through
 * its getKeyCodeList and setTaskerValue methods.
 */
@SuppressLint("Registered")
public abstract class PreferenceActivitySingle<TIntent extends IntentTaskerPlugin> extends PreferenceActivity {
	/**
	 * Assigned in onCreate and used by the anonymous callbacks and getStringSpecific, so those
	 * only work once onCreate has started.
	 */
	protected PreferenceActivitySingle<TIntent> context;
	/**
	 * Built lazily by the first getTaskerIntent call; whichever overload runs first decides
	 * whether it is parsed from an intent or created empty.
	 */
	private TIntent taskerIntent;
	protected DialogAds dialogAds;
	/**
	 * Relevant variable names copied from the launching intent's extras in onCreate; createTagIcon
	 * adds its button only when this list is non-empty.
	 */
	private ArrayList<String> taskerVars;
	/**
	 * Keyed by preference key, so repeated listener registrations for one field join a single
	 * MultipleOnPreferenceClickListener instead of replacing each other.
	 */
	private HashMap<String,MultipleOnPreferenceClickListener> editTextPrefsListeners=new HashMap<String, MultipleOnPreferenceClickListener>();
    private static final String MULTI_SELECT_SEPARATOR="|";
    /**
     * Created near the end of onCreate and then resumed and paused with the activity.
     */
    private Ads ads;

	/**
	 * Default hooks for the ads flow; with these defaults no ads are requested and the screen
	 * stays open after the dialog closes.
	 */
	protected boolean shouldShowAds() {
		return false;
	}

	protected boolean shouldCloseAfterAds() {
		return false;
	}

	protected boolean shouldFinishWithTaskerIntentAfterAds() {
		return true;
	}

	protected void doAfterClosingAds() {

	}

	/**
	 * The callback runs when the ads dialog closes; it finishes the activity only if
	 * shouldCloseAfterAds returns true, and then returns the configured intent unless
	 * shouldFinishWithTaskerIntentAfterAds returns false.
	 */
	protected void showAds() {

		dialogAds = DialogAds.show(this, shouldShowAds(), new Runnable() {

			@Override
			public void run() {
				doAfterClosingAds();

				if (shouldCloseAfterAds())
					if (shouldFinishWithTaskerIntentAfterAds()) {
						finishWithTaskerIntent();
					} else {
						finish();
					}
			}
		});

	}
    /**
     * Uses each item's name as the visible entry and its id as the stored value.
     */
    protected <TArrayList extends ArrayList<TItem>, TItem extends ArrayListAdapterItem<TArrayList, TItem, TControl>, TControl extends ArrayListAdapterControl<TItem,TArrayList,TControl>> void setListPreferenceValues(ListPreference lp, TArrayList items) {
        setListPreferenceValues(lp,items, new CollectionUtils.IFunc<TItem, String>() {
            @Override
            public String run(TItem arg1) {
                return arg1.getName();
            }
        }, new CollectionUtils.IFunc<TItem, String>() {
            @Override
            public String run(TItem arg1) {
                return arg1.getId();
            }
        });
    }
    /**
     * Shows each variable's label and stores its name, so the saved selection holds variable
     * names.
     */
    protected void setListPreferenceValuesFromTaskerVariables(MultiSelectListPreference lp, ArrayList<TaskerVariableClass> items) {
        setListPreferenceValues(lp,items, new CollectionUtils.IFunc<TaskerVariableClass, String>() {
            @Override
            public String run(TaskerVariableClass arg1) {
                return arg1.getLabel();
            }
        }, new CollectionUtils.IFunc<TaskerVariableClass, String>() {
            @Override
            public String run(TaskerVariableClass arg1) {
                return arg1.getName();
            }
        });
    }
    @SuppressWarnings("rawtypes")
    protected <T,TList extends ArrayList<T>> void setListPreferenceValues(ListPreference lp, TList items,CollectionUtils.IFunc<T,String> getItemName,CollectionUtils.IFunc<T,String> getItemValue) {
        setListPreferenceValues(lp,items,getItemName,getItemValue,null);
    }
    /**
     * Entries and values are built from the same item list, so index i of each belongs to one
     * item. With items A and B and extraItemName "None", entries become [None, A, B] and values
     * [null, idA, idB], so choosing the extra entry selects a null value.
     */
    @SuppressWarnings("rawtypes")
    protected <T,TList extends ArrayList<T>> void setListPreferenceValues(ListPreference lp, TList items,CollectionUtils.IFunc<T,String> getItemName,CollectionUtils.IFunc<T,String> getItemValue,String extraItemName) {
        if (lp==null) {
            return;
        }
        // A null list preference makes the method a no-op.
        List<String> names = CollectionUtils.select(items,getItemName);
        List<String> values= CollectionUtils.select(items,getItemValue);
        if (extraItemName!=null) {
            names.add(0,extraItemName);
            values.add(0,null);
        }
        String[] objectNames = new String[names.size()];
        objectNames= names.toArray(objectNames);
        String[] objectValues = new String[values.size()];
        objectValues= values.toArray(objectValues);
        lp.setEntryValues(objectValues);
        lp.setEntries(objectNames);
    }
    @SuppressWarnings("rawtypes")
    @SuppressLint("NewApi")
    protected <T,TList extends ArrayList<T>> void setListPreferenceValues(MultiSelectListPreference lp, TList items,CollectionUtils.IFunc<T,String> getItemName,CollectionUtils.IFunc<T,String> getItemValue) {
        if (lp==null) {
            return;
        }
        List<String> names = CollectionUtils.select(items,getItemName);
        List<String> values= CollectionUtils.select(items,getItemValue);
        String[] objectNames = new String[names.size()];
        objectNames= names.toArray(objectNames);
        String[] objectValues = new String[values.size()];
        objectValues= values.toArray(objectValues);
        lp.setEntryValues(objectValues);
        lp.setEntries(objectNames);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
        com.fenvolia.common.Util.setUncaughtExceptionHandler(new Action<Throwable>() {
            @Override
            public void run(Throwable arg1) {
                notifyException(arg1);
            }
        });
		addPreferencesFromResource(getLayoutId());
		showAds();

		AppUpdates.showAppUpdates(context);
		Intent intent = getTaskerIntent(getIntent());

		taskerVars = new ArrayList<String>();
		// Copies the variable names held in the launching intent's extras into taskerVars.
		for (String varOut : TaskerPlugin.getRelevantVariableList(getIntent().getExtras()))
			taskerVars.add(varOut);

        doBeforeSettingPrefValues();

        // MultiSelectListPreference needs Honeycomb; on older devices fieldstogetPref stays null,
        // which makes getOnlyAddTheseTaskerVariables return null.
        if (Api.isMin(Api.HONEYCOMB)) {
            fieldstogetPref = (MultiSelectListPreference) findPreference(getString(R.string.config_FieldsToGet));
            if (fieldstogetPref!=null) {
                setListPreferenceValuesFromTaskerVariables(fieldstogetPref, BroadcastReceiverQuery.getTaskerVariableClassesFromClass(getVarNamePrefix(),getLastUpdateClass()));
            }
        }

        // Passing false makes the callbacks write into the cached incoming intent instead of a
        // fresh one.
        doForAllPrefs(false, new DoDependendingOnPrefType<TIntent>() {

			@SuppressLint({"Registered", "NewApi"})
			@Override public void doForEditTextPreference(TIntent taskerIntent, String key, EditTextPreference pref) {
				// Each value is also saved as a screen preference, because
				// getTaskerIntentFromValues reads only stored preferences; a field the user never
				// touches still keeps its incoming value.
				String value = IntentTaskerActionPlugin.getTaskerValue(intent,key);
				taskerIntent.setTaskerValue(key, value);
				Preferences.setScreenPreference(context, key, value);
				pref.setText(value);
				addTagIconToPreferenceDialog(pref);
			}

			@Override public void doForListPreference(TIntent taskerIntent, String key, ListPreference pref) {
				String value = IntentTaskerActionPlugin.getTaskerValue(intent,key);
				taskerIntent.setTaskerValue(key, value);
				pref.setValue(value);
				Preferences.setScreenPreference(context, key, value);
			}

			@Override public void doForCheckBoxPreference(TIntent taskerIntent, String key, CheckBoxPreference pref) {

				// A key missing from the intent yields false, so the box starts unchecked.
				Boolean value = taskerIntent.getTaskerValue(intent, key, false);
                taskerIntent.setTaskerValue(key, value);
				pref.setChecked(value);
				Preferences.setScreenPreference(context, key, value);
			}

			// Ringtone and system icon values are only stored; their widgets are not given a value
			// here.
			@Override public void doForRingtonePreference(TIntent taskerIntent, String key, RingtonePreference pref) {
				String value = IntentTaskerActionPlugin.getTaskerValue(intent,key);
				taskerIntent.setTaskerValue(key, value);
				Preferences.setScreenPreference(context, key, value);
			}

			@Override public void doForSystemIconPreference(TIntent taskerIntent, String key, Preference pref) {
				String value = IntentTaskerActionPlugin.getTaskerValue(intent,key);
				taskerIntent.setTaskerValue(key, value);
				Preferences.setScreenPreference(context, key, value);
			}

            @SuppressLint("NewApi")
            @Override
            public void doForMultiSelectListPreference(TIntent taskerIntent, String key, MultiSelectListPreference pref) {
                // The incoming list becomes a set, so duplicate variable names collapse to one
                // selection.
                ArrayList<String> value = IntentTaskerActionPlugin.getTaskerValueArrayList(intent,key);
                HashSet<String> taskerVarsToGetValues=new HashSet<>();
                for (String s : value) {
                    taskerVarsToGetValues.add(s);
                }
                pref.setValues(taskerVarsToGetValues);
                taskerIntent.setTaskerValue(key, taskerVarsToGetValues);
                Preferences.setScreenPreference(context, key, taskerVarsToGetValues);
            }


		});

        ads = new Ads(this,shouldShowAds(),false);

        doAfterOnCreated();
	}

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.trackActivity(this);
    }

    protected void doAfterOnCreated() {

	}
    @Override
    protected void onResume() {
        super.onResume();
        ads.resume();
    }
    @Override
    protected void onPause() {
        ads.pause();
        super.onPause();
    }
	//the back button returns the configured plugin intent
	@Override public boolean onKeyDown(int key_code, KeyEvent key_event) {
		if (key_code == KeyEvent.KEYCODE_BACK && key_event.getRepeatCount() == 0) {
			return finishWithTaskerIntent();
		}
		return (super.onKeyDown(key_code, key_event));
	}

	public boolean finishWithTaskerIntent() {

		// The result is built from stored screen preferences, not from the cached incoming intent.
		TIntent intentReturn = getTaskerIntentFromValues();

        getTaskerIntent().createPluginInstanceIDIfDoesntExist();

		doBeforeExit(intentReturn);

		//must set the result for the activity with the plugin intent
        if (isResultValid(intentReturn)) {
            setResult(RESULT_OK, intentReturn);
        } else {
            setResult(RESULT_CANCELED);
        }

		finish();

		return true;
	}

	protected  TIntent getTaskerIntentFromValues() {
		// A fresh intent is filled, carrying over only the plugin instance and type IDs from the
		// incoming one, so keys absent from the screen are not copied across.
		TIntent intentReturn = doForAllPrefs(true, new DoDependendingOnPrefType<TIntent>() {

			@Override public void doForEditTextPreference(TIntent taskerIntent, String key, EditTextPreference pref) {
				String value = Preferences.getScreenPreference(context, key);
				taskerIntent.setTaskerValue( key, value);
			}

			@Override public void doForListPreference(TIntent taskerIntent, String key, ListPreference pref) {
				String value = Preferences.getScreenPreference(context, key);
				taskerIntent.setTaskerValue(key, value);
			}

			@Override public void doForCheckBoxPreference(TIntent taskerIntent, String key, CheckBoxPreference pref) {
				Boolean value = Preferences.getScreenPreferenceBoolean(context, key);
				taskerIntent.setTaskerValue(key, value);
			}

			@Override public void doForRingtonePreference(TIntent taskerIntent, String key, RingtonePreference pref) {
				String value = Preferences.getScreenPreference(context, key);
                taskerIntent.setTaskerValue(key, value);
            }

            @Override public void doForSystemIconPreference(TIntent taskerIntent, String key, Preference pref) {
                String value = Preferences.getScreenPreference(context, key);
                taskerIntent.setTaskerValue(key, value);
            }
            @SuppressLint("NewApi")
            @Override
            public void doForMultiSelectListPreference(TIntent taskerIntent, String key, MultiSelectListPreference pref) {
                // An empty set is used when nothing has been stored for the key.
                Set<String> value = Preferences.getScreenPreferenceSet(context, key,new HashSet<String>());
                taskerIntent.setTaskerValue(key,value);
            }

		});

        ArrayList<String> supportedVariables = getSupportedVariables(intentReturn);
        // The relevant variable list is attached only when at least one name exists.
        if (supportedVariables.size()>0) {
            TaskerPlugin.addRelevantVariableList(intentReturn,supportedVariables.toArray(new String[supportedVariables.size()]));
        }

        // Set after all values are written, so the blurb can reflect the final values.
        intentReturn.setExtraStringBlurb();
        return intentReturn;
	}

	/**
	 * Manual variable names come first; generated names from getLastUpdateClass are appended only
	 * when that class is non-null, filtered by the fields-to-get selection.
	 */
	private ArrayList<String> getSupportedVariables(TIntent intent) {
        ArrayList<String> varNames = getManualVarNames(intent);
        Class<?> lastUpdateClass = getLastUpdateClass();
        boolean variablesMultiple = isVariablesMultiple();
        if (lastUpdateClass!=null) {
            varNames.addAll(BroadcastReceiverQuery.getVarNames(getVarNamePrefix(), lastUpdateClass,getOnlyAddTheseTaskerVariables(intent),variablesMultiple));
        }
        return varNames;
    }

    protected boolean isVariablesMultiple() {
        return false;
    }

    /**
     * Collects the subclass's manual variables and returns each one's toString form.
     */
    protected ArrayList<String> getManualVarNames(TIntent intent) {
        ArrayList<TaskerVariableClass> taskerVariables = new ArrayList<TaskerVariableClass>();
        fillManualVarNames(intent,taskerVariables);
        ArrayList<String> listOut = new ArrayList<String>();
        for (TaskerVariableClass taskerVariable : taskerVariables) {
            listOut.add(taskerVariable.toString());
        }
        return listOut;
    }

    protected void fillManualVarNames(TIntent intent,ArrayList<TaskerVariableClass> taskerVariables) {

    }

    protected TIntent getTaskerIntent() {
		// Lazily creates the cached intent without parsing any incoming data if it does not exist
		// yet.
		if (taskerIntent==null) {
			taskerIntent = instantiateTaskerIntent();
		}
		return taskerIntent;
	}

	protected TIntent getTaskerIntent(Intent intent) {
		if (taskerIntent==null) {
			taskerIntent= instantiateTaskerIntent(intent);
		}
		return taskerIntent;
	}

	/**
	 * Only fills the field when the stored value of prefToGet is null or empty; an existing value
	 * is kept.
	 */
	protected void setDefaultPref(Context context, int prefToGet, int prefToSetIfNull, EditTextPreference pref) {
		if (Preferences.getScreenPreference(context, prefToGet)==null||Preferences.getScreenPreference(context, prefToGet).equals("")) {
			pref.setText(Preferences.getScreenPreference(context, prefToSetIfNull));
		}
	}

	protected void setDefaultPref(Context context, int prefToGet, String value, EditTextPreference pref) {
		if (Preferences.getScreenPreference(context, prefToGet)==null||Preferences.getScreenPreference(context, prefToGet).equals("")) {
			pref.setText(value);
		}
	}

	/**
	 * Used with matches, so the whole name must be lowercase ASCII letters: "abc" passes, while
	 * "Abc" and "my_var" fail.
	 */
	private static Pattern patternVar= Pattern.compile("[a-z]+");

	/**
	 * Null or empty names count as valid and show no toast.
	 */
	private boolean validateLocalVar(String varName) {
		boolean ok=true;
		if (varName!=null&&!"".equals(varName)) {
			Matcher match=patternVar.matcher(varName);
			ok=match.matches();

			if (!ok) {
				Toast.makeText(getBaseContext(), "Variable Name must be only lowercase letters", Toast.LENGTH_LONG).show();
			}
		}
		return ok;
	}

	protected Preference.OnPreferenceChangeListener getValidateLocalVarChangeListener() {
		// Returning false from onPreferenceChange rejects the new value, so an invalid name is
		// never stored.
		return new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return validateLocalVar((String)newValue);
			}
		};
	}

	/**
	 * The cast is unchecked, so a wrong class surfaces as a ClassCastException where the caller
	 * uses the result.
	 */
	@SuppressWarnings("unchecked")
	protected <T extends Preference> T findPreference(Class<T> clazz, int resourceId) {
		return (T) findPreference(getStringSpecific(resourceId));
	}

	@SuppressWarnings("unchecked")
	protected EditTextPreference textPreference(int resourceId) {
		return (EditTextPreference) findPreference(getStringSpecific(resourceId));
	}
	@SuppressWarnings("unchecked")
	protected CheckBoxPreference checkPreference(int resourceId) {
		return (CheckBoxPreference) findPreference(getStringSpecific(resourceId));
	}
	@SuppressWarnings("unchecked")
	protected ListPreference listPreference(int resourceId) {
		return (ListPreference) findPreference(getStringSpecific(resourceId));
	}

	@SuppressWarnings({ "unchecked" })
	protected Preference preference(int resourceId) {
		return findPreference(getStringSpecific(resourceId));
	}

	protected void doBeforeExit(TIntent intentReturn) {
	}

    private TIntent doForAllPrefs(boolean createFreshTaskerIntent, final DoDependendingOnPrefType<TIntent> doer) {
        // Creates the cached incoming intent if needed, because even the fresh-intent branch
        // copies its IDs.
        TIntent intentFromTasker = getTaskerIntent(getIntent());

		TIntent intentReturn;
		if (createFreshTaskerIntent) {
			intentReturn = instantiateTaskerIntent();
			intentReturn.setPluginInstanceId(intentFromTasker.getPluginInstanceID());
			intentReturn.setPluginTypeId(intentFromTasker.getPluginTypeID());
		}
		else
			intentReturn=intentFromTasker;
		// Keys come from the intent type, not from the screen; keys without a matching preference
		// are skipped in doForPref.
		List<String> keyCodeList = intentReturn.getKeyCodeList();
		for (String keyCode : keyCodeList)
            doForPref(doer, intentReturn, keyCode);
		// The default returns NOT_SYNCHRONOUS_TIMEOUT, which is not greater than itself, so no
		// timeout is requested. A subclass returning 5000 requests 5000 ms, and returning 0 also
		// passes the check and requests 0 ms.
		int synchronous = isSynchronous(intentReturn);
		if (synchronous>NOT_SYNCHRONOUS_TIMEOUT) {
			TaskerPlugin.Setting.requestTimeoutMS(intentReturn, synchronous);
		}
		return intentReturn;
	}

    @SuppressLint("NewApi")
    protected Preference doForPref(final DoDependendingOnPrefType<TIntent> doer,TIntent intentReturn, String key) {
        Preference pref = findPreference(key);
        if (pref!=null) {
                Class<?> prefClass = pref.getClass();

                if (prefClass.equals(ListPreference.class)) {
                    ListPreference prefList =(ListPreference)pref;
                    doer.doForListPreference(intentReturn,key, prefList);
                } else if (prefClass.equals(EditTextPreference.class)) {
                    EditTextPreference prefText =(EditTextPreference)pref;
                    doer.doForEditTextPreference(intentReturn,key, prefText);
                } else if (prefClass.equals(CheckBoxPreference.class)) {
                    CheckBoxPreference prefCheck =(CheckBoxPreference)pref;
                    doer.doForCheckBoxPreference(intentReturn,key, prefCheck);
                } else if (prefClass.equals(RingtonePreference.class)) {
                    RingtonePreference prefCheck =(RingtonePreference)pref;
                    doer.doForRingtonePreference(intentReturn,key, prefCheck);
                } else if (prefClass.equals(SystemIconPreference.class)) {
                    doer.doForSystemIconPreference(intentReturn,key, pref);
                } else if (prefClass.equals(MultiSelectListPreference.class)) {
                    MultiSelectListPreference prefCheck =(MultiSelectListPreference)pref;
                    doer.doForMultiSelectListPreference(intentReturn,key,prefCheck);
                }
            }
        return pref;
    }

    /**
     * Resolves a string resource via context, which must already be set by onCreate.
     */
    protected String getStringSpecific(int res) {
        return context.getString(res);
    }

    protected Preference doForPref(final DoDependendingOnPrefType<TIntent> doer, TIntent intentReturn, Integer res) {
        String key = getStringSpecific(res);
        return doForPref(doer, intentReturn, key);
    }

    /**
     * onCreate has already built the cached intent before calling this hook, so the default call
     * only returns that instance.
     */
    protected void doBeforeSettingPrefValues() {
        getTaskerIntent(getIntent());
    }



    protected int isSynchronous(TIntent intentReturn) {
		return NOT_SYNCHRONOUS_TIMEOUT;
	}

	/**
	 * EMPTY_RES marks a checkbox key as absent; NOT_SYNCHRONOUS_TIMEOUT is the isSynchronous value
	 * that requests no timeout.
	 */
	protected static final int EMPTY_RES=-1;
	protected static final int NOT_SYNCHRONOUS_TIMEOUT=-1000;

	protected void manageEnabledPrefs(String fromSMS,int regexTelKey, int exactTelKey) {
		manageEnabledPrefs(fromSMS, regexTelKey, exactTelKey, EMPTY_RES);
	}

	protected void manageEnabledPrefs(String fromSMS,int regexTelKey, int exactTelKey, int caseInsensitiveTelKey) {
		manageEnabledPrefs(fromSMS, regexTelKey, exactTelKey, caseInsensitiveTelKey, EMPTY_RES);
	}

	/**
	 * Values are read from stored screen preferences. If fromSMS is null or empty, every present
	 * box is unchecked and disabled. Otherwise checked options disable conflicting ones: regex
	 * disables exact, case-insensitive and contains-any; exact and contains-any disable each
	 * other. For example, if only exact is checked, regex and contains-any are disabled while
	 * case-insensitive stays enabled.
	 */
	protected void manageEnabledPrefs(String fromSMS,int regexTelKey, int exactTelKey, int caseInsensitiveTelKey, int containsAnyTelKey) {

		boolean regex = false;
		boolean exact = false;
		boolean caseInsensitive=false;
		boolean containsAny=false;
		CheckBoxPreference regexPref = null;
		CheckBoxPreference exactPref = null;
		CheckBoxPreference caseInsensitivePref=null;
		CheckBoxPreference containsAnyPref =null;

		if (regexTelKey!=EMPTY_RES) {
			regex = Preferences.getScreenPreferenceBoolean(this, regexTelKey);
			regexPref = checkPreference(regexTelKey);
		}
		if (exactTelKey!=EMPTY_RES) {
			exact = Preferences.getScreenPreferenceBoolean(this, exactTelKey);
			exactPref = checkPreference(exactTelKey);
		}
		if (caseInsensitiveTelKey!=EMPTY_RES) {
			caseInsensitive = Preferences.getScreenPreferenceBoolean(this, caseInsensitiveTelKey);
			caseInsensitivePref = checkPreference(caseInsensitiveTelKey);
		}
		if (containsAnyTelKey!=EMPTY_RES) {
			containsAny = Preferences.getScreenPreferenceBoolean(this, containsAnyTelKey);
			containsAnyPref = checkPreference(containsAnyTelKey);
		}

		boolean disableAll = (fromSMS==null||fromSMS.equals(""));

		if (disableAll) {
			if (exactPref!=null) {
				exactPref.setChecked(false);
				exactPref.setEnabled(false);
			}
			if (caseInsensitivePref!=null) {
				caseInsensitivePref.setChecked(false);
				caseInsensitivePref.setEnabled(false);
			}
			if (regexPref!=null) {
				regexPref.setChecked(false);
				regexPref.setEnabled(false);
			}
			if (containsAnyPref !=null) {
				containsAnyPref.setChecked(false);
				containsAnyPref.setEnabled(false);
			}
		}
		else {
			if (exactPref!=null)
				exactPref.setEnabled(!regex&&!containsAny);
			if (caseInsensitivePref!=null)
				caseInsensitivePref.setEnabled(!regex);
			if (regexPref!=null)
				regexPref.setEnabled(!exact&&!caseInsensitive&&!containsAny);
			if (containsAnyPref!=null)
				containsAnyPref.setEnabled(!exact&&!regex);
		}
	}

	/**
	 * Passes a null intent; the reset callbacks never read it.
	 */
	protected Preference resetPrefValues(String key) {
		return doForPref(getDoDependingOnPrefTypeForReset(), null, key);
	}

	protected Preference resetPrefValues(Integer key) {
		return doForPref(getDoDependingOnPrefTypeForReset(), null, key);
	}

	public DoDependendingOnPrefType<TIntent> getDoDependingOnPrefTypeForReset() {
		// Clears list, text, checkbox and multi-select widgets; ringtone and system icon
		// preferences are left unchanged.
		return new DoDependendingOnPrefType<TIntent>() {

			@Override public void doForListPreference(TIntent taskerIntent, String key, ListPreference pref) {
				pref.setValue(null);
			}

			@Override public void doForEditTextPreference(TIntent taskerIntent, String key, EditTextPreference pref) {
				pref.setText(null);
			}

			@Override public void doForCheckBoxPreference(TIntent taskerIntent, String key, CheckBoxPreference pref) {
				pref.setChecked(false);
			}

			@Override public void doForRingtonePreference(TIntent taskerIntent, String key, RingtonePreference pref) {

			}

            @Override
            public void doForSystemIconPreference(TIntent taskerIntent, String key, Preference pref) {

            }

            @SuppressLint("NewApi")
            @Override
            public void doForMultiSelectListPreference(TIntent taskerIntent, String key, MultiSelectListPreference pref) {
                pref.setValues(new HashSet<String>());
            }
        };
	}

	/**
	 * Only forgets the map entry, so the next addEditTextPrefListener call for this key creates a
	 * new combined listener.
	 */
	protected void resetOnClickListeners(String key) {
		editTextPrefsListeners.remove(key);
	}
    /**
     * The first listener for a key creates and stores the combined listener; later ones are added
     * to it.
     */
    public MultipleOnPreferenceClickListener addEditTextPrefListener(EditTextPreference pref, Preference.OnPreferenceClickListener listener) {
        MultipleOnPreferenceClickListener multiListener = editTextPrefsListeners.get(pref.getKey());
        if (multiListener ==null) {
			multiListener = MultipleOnPreferenceClickListener.addOnPreferenceClickListener(pref,listener);
			editTextPrefsListeners.put(pref.getKey(), multiListener);
		}
		else {
			multiListener.add(listener);
		}
		return multiListener;
	}

	public void addTagIconToPreferenceDialog( final EditTextPreference pref) {
		// The click listener builds the tag button each time the preference is clicked and returns
		// true.
		addEditTextPrefListener(pref,new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				createTagIcon(pref);
				return true;
			}
		});


	}

	/**
	 * Does nothing unless taskerVars has entries. The field is moved out of its parent into a
	 * horizontal row with a 35 dp square button on the right; weight 1 lets the field take the
	 * remaining width.
	 */
	public void createTagIcon(final EditTextPreference pref) {



		if (taskerVars != null&&taskerVars.size()>0) {

			final ImageButton btnTag = new ImageButton (context);
			LinearLayout.LayoutParams rprms = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			rprms.gravity = Gravity.RIGHT;
			rprms.height =(int)  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					35, getResources().getDisplayMetrics());
			rprms.width =rprms.height;
			btnTag.setLayoutParams(rprms);

			final EditText editText = pref.getEditText();

			LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			parms.weight=1;
			editText.setLayoutParams(parms);

			LinearLayout l = new LinearLayout (context);
			LinearLayout.LayoutParams lparms = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			l.setOrientation(LinearLayout.HORIZONTAL);
			l.setLayoutParams(lparms);

			// The button ID is derived from a fixed string's hash code.
			btnTag.setId("buttonVariables".hashCode());
			btnTag.setBackgroundResource(R.drawable.ic_action_tags_tasker_vars);
			btnTag.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The chosen variable name is appended to the end of the field's current text.
					DialogChooseString.show(context, "Select Tag", taskerVars, new Action<String>() {

						@Override
						public void run(String newVal) {
							// The chosen variable is appended to the visible field; Ok saves it
							// with the rest of the typed text.
							pref.getEditText().append(newVal);
						}
					});
				}
			});

			final Dialog mDialog = pref.getDialog();
			// The layout is rearranged only when the preference's dialog exists.
			if (mDialog != null) {

				ViewGroup viewgroup = (ViewGroup) editText.getParent();
				viewgroup.removeView(editText);
				l.addView(editText);
				l.addView(btnTag);

				viewgroup.addView(l);
			}
		}
	}
	/**
	 * Looks up variables for the given class using this screen's name prefix.
	 */
	public <T> ArrayList<TaskerVariableClass> getVars(Class<T> clazz) {
        return BroadcastReceiverQuery.getVars(getVarNamePrefix(),clazz);
    }

    /**
     * Default hooks: no name prefix and no class, so no generated variables are added.
     */
    protected String getVarNamePrefix() {
        return "";
    }

    protected Class<?> getLastUpdateClass() {
        return null;
    }

    /**
     * Returns null when the fields-to-get preference is absent; otherwise the intent is cast to
     * IntentTaskerActionPlugin, so this path requires TIntent to be that type.
     */
    protected ArrayList<String> getOnlyAddTheseTaskerVariables(TIntent intent) {
        return fieldstogetPref !=null?((IntentTaskerActionPlugin) intent).getFieldsToGet(): null;
    }

    /**
     * Set in onCreate only on Honeycomb and later when the layout contains the fields-to-get key.
     */
    MultiSelectListPreference fieldstogetPref;

    /**
     * Receives exceptions from the handler installed in onCreate.
     */
    protected abstract void notifyException(Throwable exception);

    protected abstract TIntent instantiateTaskerIntent();
	protected abstract TIntent instantiateTaskerIntent(Intent intent);
	protected abstract int getLayoutId();
    /**
     * Decides whether finishWithTaskerIntent returns RESULT_OK with the built intent or
     * RESULT_CANCELED.
     */
    protected abstract boolean isResultValid(TIntent intent);

	/**
	 * One method per supported preference class; doForPref calls exactly one of them, or none for
	 * other classes.
	 */
	protected interface DoDependendingOnPrefType<TIntent extends IntentTaskerPlugin> {
		void doForListPreference(TIntent taskerIntent, String key, ListPreference pref);
		void doForEditTextPreference(TIntent taskerIntent, String key, EditTextPreference pref);
		void doForCheckBoxPreference(TIntent taskerIntent, String key, CheckBoxPreference pref);
		void doForRingtonePreference(TIntent taskerIntent, String key, RingtonePreference pref);
        void doForSystemIconPreference(TIntent taskerIntent, String key,Preference pref);
        @SuppressLint("NewApi")
        void doForMultiSelectListPreference(TIntent taskerIntent, String key, MultiSelectListPreference pref);
	}
}
