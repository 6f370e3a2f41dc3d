/*
 * Lets an activity pick files through the system content picker and write the chosen locations
 * into an EditTextPreference as one comma-joined string. The flow runs: a preference click calls
 * browseForFiles, which asks for confirmation, and may also ask Add or Replace, or offer an icon
 * picker. showBrowseFileDialog then starts the picker for requestCode. The host activity must pass
 * its onActivityResult to the public handleBrowseFiles. That method collects the picked URIs and,
 * for file picks, works on a new thread: it merges them with the existing text, can copy content
 * URIs into a local folder, resolves real paths, and posts the preference update to the UI. The
 * replacing flag is set by the dialog and read when the result arrives.
 */
package com.fenvolia.common.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.preference.EditTextPreference;
import android.preference.Preference;

import com.fenvolia.common.UIHandler;
import com.fenvolia.common.Util;
import com.fenvolia.common.UtilFile;
import com.fenvolia.common.action.Action;
import com.fenvolia.common.dialogs.Dialog2Choices;
import com.fenvolia.common.dialogs.Dialog3Choices;
import com.fenvolia.common.dialogs.DialogOk;
import com.fenvolia.common.tasker.PreferenceActivitySingle;
import com.fenvolia.common8.Api;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class BrowseForFiles {

	/**
	 * This MIME pattern matches any type.
	 */
	private static final String DEFAULT_TYPE = "*/*";
	private Activity context;
	private int requestCode;
	private String type;
	private EditTextPreference filesPref;
	private boolean allowMultiple;
	/**
	 * This keeps the last Add/Replace choice, because paths that show no dialog leave it
	 * unchanged.
	 */
	private boolean replacing=false;
	/**
	 * When this is set, content URIs are copied into this folder before their path is resolved.
	 */
	private String localFolderToStoreFilesIn;
	private boolean startPathWithFile;
	/**
	 * When this is true, browseForFiles offers a third button that opens an icon picker.
	 */
	private boolean iPack=false;

	private BrowseForFiles(Activity context, int requestCode) {
		this.context = context;
		this.requestCode = requestCode;
	}

	public BrowseForFiles(PreferenceActivitySingle context, int requestCode,
			EditTextPreference filesPref, boolean allowMultiple) {
		this(context, requestCode, filesPref, allowMultiple, DEFAULT_TYPE);
	}

	public BrowseForFiles(PreferenceActivitySingle context, int requestCode, EditTextPreference filesPref, boolean allowMultiple, String type) {
		this(context, requestCode, filesPref, allowMultiple, type,false);
	}
	public BrowseForFiles(PreferenceActivitySingle context, int requestCode,
			EditTextPreference filesPref, boolean allowMultiple, String type, boolean iPack) {
		this(context, requestCode);
		this.filesPref = filesPref;
		this.type=type;

		// Without a preference, no click listener is registered, so the caller has to invoke
		// browseForFiles itself.
		if (this.filesPref != null)
			context.addEditTextPrefListener(this.filesPref,
					new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference arg0) {
							browseForFiles();
							return true;
						}
					});
		this.allowMultiple=allowMultiple;
		this.iPack=iPack;
	}

	public Activity getContext() {
		return context;
	}

	public void setContext(Activity context) {
		this.context = context;
	}

	public EditTextPreference getFilesPref() {
		return filesPref;
	}

	public boolean hasFilesPref() {
		return filesPref != null;
	}

	/**
	 * This calls getFilesPref directly, so callers check hasFilesPref first.
	 */
	public boolean hasFilesPrefText() {
		String text = getFilesPref().getText();
		if (text == null || text.equals(""))
			return false;
		return true;
	}

	public void setFilesPref(EditTextPreference filesPref) {
		this.filesPref = filesPref;
	}

	public boolean isAllowMultiple() {
		return allowMultiple;
	}

	public void setAllowMultiple(boolean allowMultiple) {
		this.allowMultiple=allowMultiple;
	}

	public void browseForFiles() {
		Runnable onYes = new Runnable() {
			@Override
			public void run() {
				if (hasFilesPref()) {
					// The Add/Replace question only comes up when there is existing text and
					// multiple files are allowed; single-file mode never merges, whatever
					// replacing says.
					if (hasFilesPrefText() && isAllowMultiple()) {
						Dialog2Choices.show(context, "Add or Replace",
								"Add file or replace selected files?", "Add",
								"Replace", new Runnable() {
									@Override
									public void run() {
										replacing=false;
										showBrowseFileDialog();
									}
								}, new Runnable() {
									@Override
									public void run() {
										replacing=true;
										showBrowseFileDialog();
									}
								});
					} else {
						showBrowseFileDialog();
					}
				} else {
					showBrowseFileDialog();
				}
			}
		};
		// The icon choice opens a chooser for the icon-select action under getRequestCodeIcons,
		// and "No" passes a null action.
		if (iPack)
			Dialog3Choices.show(context, "Find files", "Browse for files?", "Yes", "No", "Ipack Icons", onYes, null, new Runnable()
			{

				@Override
				public void run() {
			         Intent intent=new Intent("net.dinglisch.android.ipack.actions.ICON_SELECT");
			         context.startActivityForResult(Intent.createChooser(intent, "Choose An Ipack"), getRequestCodeIcons());
				}
				
			});
		else
			Dialog2Choices.show(context, "Find files", "Browse for files?", "Yes", "No", onYes, null);
	}

	public void showBrowseFileDialog() {
		showBrowseFileDialog(context, requestCode,getType(), allowMultiple);
	}

	public static void showBrowseFileDialog(Activity context,
			int requestCodeBrowseFiles) {
		showBrowseFileDialog(context, requestCodeBrowseFiles, DEFAULT_TYPE, false);
	}

	@SuppressLint("InlinedApi")
	public static void showBrowseFileDialog(Activity context,
			int requestCode, String type, boolean multiple) {
		try {
			Intent intent = new Intent(
					android.content.Intent.ACTION_GET_CONTENT);
			// Multiple selection is only requested from JELLY_BEAN_MR2 up; on older versions the
			// picker returns one item.
			if (Api.isMin(Build.VERSION_CODES.JELLY_BEAN_MR2))
				intent.putExtra(
					Intent.EXTRA_ALLOW_MULTIPLE, multiple);
			intent.setType(type);
			context.startActivityForResult(intent, requestCode);
		} catch (android.content.ActivityNotFoundException ex) {
			DialogOk.show(
					context,
					"Can't Browse",
					"You don't have a supported file browser installed.\n\nDownload one now?",
					new Runnable() {
						@Override
						public void run() {
							try {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri
										.parse("https://play.google.com/store/search?q=file%20browser"));
								context.startActivity(intent);
							} catch (ActivityNotFoundException e) {
								DialogOk.show(context, "Error",
										"Can't open Google Play");
							}
						}
					});
		}
	}

	/**
	 * Only RESULT_OK is handled, and only for the two request codes this object owns. A single
	 * pick arrives in getDataString and a multiple pick in ClipData. For file picks the callback
	 * runs on a new thread because it may copy files; for icon picks it runs on the calling
	 * thread.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private void handleBrowseFiles(int requestCode, int resultCode, Intent data, Action<ArrayList<String>> successCallback) {
		// Cancelled or failed picks leave the callback uncalled.
		if (resultCode == Activity.RESULT_OK) {
			
			final ArrayList<String> files = new ArrayList<String>();
			if (requestCode == getRequestCode()) {

				String dataString = data.getDataString();
				if (dataString != null) {
					files.add(dataString);
				} else if (Api.isMin(Build.VERSION_CODES.JELLY_BEAN_MR2)) {
					ClipData clipData = data.getClipData();
					if (clipData == null) {
						// No files
					} else {
						int size = clipData.getItemCount();
						for (int i = 0; i < size; i++) {
							ClipData.Item item = clipData.getItemAt(i);
							String file = item.getUri().toString();
							files.add(file);
						}
					}
				}
				
				
				new Thread()
				{
					public void run() {

						// Because this runs on a worker thread, the callback sends its UI work
						// through a UIHandler.
						successCallback.run(files);
					}
				}.start();

			}else if (requestCode == getRequestCodeIcons()) {
				files.add(data.getDataString());
				successCallback.run(files);
			}
		}
	}

	
	/**
	 * Host activities call this from onActivityResult. For example, with multiple files allowed,
	 * Add chosen, the preference holding "a.png" and one picked file that resolves to
	 * "/sdcard/b.png", the list becomes ["a.png", "/sdcard/b.png"] before it is joined by
	 * Util.getCsvFromArrayList.
	 */
	public void handleBrowseFiles(int requestCode, int resultCode, Intent data)
	{
		handleBrowseFiles(requestCode, resultCode, data, new Action<ArrayList<String>>()
		{

			@Override
			public void run(ArrayList<String> files) 
			{
				final UIHandler handler=new UIHandler();

				final ArrayList<String> finalFiles=new ArrayList<String>();
				if (hasFilesPref() && allowMultiple && !replacing)
				{
					String filesPrefText=filesPref.getText();
					if (filesPrefText!=null && !"".equals(filesPrefText))
						finalFiles.add(filesPrefText);
				}
				for (String file:files)
				{
					String newFile=file;
					// Only "content" URIs are copied, and only when a local folder is set.
					if (getLocalFolderToStoreFilesIn()!=null && newFile.startsWith("content"))
					{
						newFile=getFileFromContentUri(newFile, handler);
					}
					String fileFromPath = UtilFile.getRealPathFromURI(context, newFile);
					if (fileFromPath!=null)
						finalFiles.add(fileFromPath);
					else
						finalFiles.add(file);
				}

				if (hasFilesPref()) {
					final String finalText = Util
							.getCsvFromArrayList(finalFiles);
					handler.post(new Runnable() {
						public void run() {
							// Text that is missing or still holds a content URI triggers a
							// warning. "Ok" opens a file-browser store page and leaves the
							// preference unchanged, while "No, thanks" saves the text anyway.
							if (finalText == null
									|| finalText.contains("content://")) {
								Dialog2Choices
										.show(context,
												"Warning",
												"File may not work. Use a file browser to pick the file to make sure it works.\n\nDownload a compatible file browser now?",
												"Ok",
												"No, thanks",
												new Runnable() {
													@Override
													public void run() {
														context.startActivity(Util.getGooglePlayFileBrowserIntent());
													}
												}, new Runnable() {
													@Override
													public void run() {
														filesPref.setText(finalText);
														Util.dismissDialog(filesPref.getDialog());
													}
												});
							} else {
								String text=finalText;
								if (isStartPathWithFile() && text.startsWith("/"))
								{
									text="file://"+text;
								}
								filesPref.setText(text);
								Util.dismissDialog(filesPref.getDialog());
							}
						}
					});

				}
			}
			
		});
	}
	
	public int getRequestCode() {
		return requestCode;
	}

	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLocalFolderToStoreFilesIn() {
		return localFolderToStoreFilesIn;
	}

	public BrowseForFiles setLocalFolderToStoreFilesIn(
			String localFolderToStoreFilesIn) {
		this.localFolderToStoreFilesIn = localFolderToStoreFilesIn;
		return this;
	}

	/**
	 * This runs on the worker thread and blocks while copying, with the progress dialog shown and
	 * dismissed through handler posts. It keeps the resolved file name when there is one.
	 * Otherwise it uses "AutoFile" plus the first unused number: if AutoFile0 and AutoFile1 exist,
	 * the name is AutoFile2. Copy errors are passed to Util.notifyException, and the method
	 * returns what copyFile returns.
	 */
	public String getFileFromContentUri(String newFile, final UIHandler handler) {
		
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				dialog=ProgressDialog.show(context, "Please Wait", "Getting file...");
			}
		});
		String fileFromPath=UtilFile.getRealPathFromURI(context, Uri.parse(newFile));
		String fileName;
		if (fileFromPath==null)
		{
			fileName = "AutoFile";
			int number=0;
			while (UtilFile.getFileFromFolderAndFileName(getLocalFolderToStoreFilesIn(), fileName + number).exists())
			{
				number++;
			}
			fileName=fileName + number;
		}
		else
		{
			fileName=new File(fileFromPath).getName();	
		}
		
		newFile=UtilFile.copyFile(context,newFile, getLocalFolderToStoreFilesIn(), fileName,
				new Action<IOException>() {
					@Override
					public void run(IOException arg0) {
						Util.notifyException(context, arg0);
					}
				});
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				Util.dismissDialog(dialog);
			}
		});
		return newFile;
	}
	
	/**
	 * This is shared between the post that shows the dialog and the one that dismisses it in
	 * getFileFromContentUri.
	 */
	ProgressDialog dialog;
	public int getRequestCodeIcons() {
		// Icon picks use an offset request code so their results can be told apart; a requestCode
		// of 5 gives 1005.
		return getRequestCode()+1000;
	}

	public boolean isStartPathWithFile() {
		return startPathWithFile;
	}

	public BrowseForFiles setStartPathWithFile(boolean startPathWithFile) {
		this.startPathWithFile = startPathWithFile;
		// Returns this so it can be chained with setLocalFolderToStoreFilesIn.
		return this;
	}

}
