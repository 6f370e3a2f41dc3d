/*
 * Base screen that lists items from a database helper in a ListView and lets the user open, add,
 * rename, delete, back up and restore them. onCreate wires the list's click and context-menu
 * listeners and, when a subclass supplies a broadcast action, prepares a receiver that reloads the
 * list; onResume registers that receiver and refreshes the adapter. The long-press menu combines
 * fixed rename and delete entries with entries from an optional LongClickHandlerFactory, which is
 * asked again on selection to map the chosen id back to a handler. The options menu is built once
 * as an OptionsMenu and drives the add, help and backup/restore actions.
 */
package com.fenvolia.common8.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenvolia.analytics.Analytics;
import com.fenvolia.common.Ads;
import com.fenvolia.common.R;
import com.fenvolia.common.UIHandler;
import com.fenvolia.common.Util;
import com.fenvolia.common.action.Action;
import com.fenvolia.common.adapter.ArrayListAdapter;
import com.fenvolia.common.control.ArrayListAdapterControl;
import com.fenvolia.common.dialogs.Dialog2Choices;
import com.fenvolia.common.dialogs.DialogInfo;
import com.fenvolia.common.dialogs.DialogInput;
import com.fenvolia.common.dialogs.DialogOk;
import com.fenvolia.common.entities.ArrayListAdapterItem;
import com.fenvolia.common8.db.ItemDB;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The type parameters tie the helper, adapter, list, item and row view together so callbacks get
 * the concrete item type; every row view shown in the list must itself be a TControl, because
 * getControlFromView casts the view directly.
 */
public abstract class ActivityObjectList<TDB extends ItemDB<TArrayList, TItem, TControl>, TAdapter extends ArrayListAdapter<TArrayList, TItem, TControl>, TArrayList extends ArrayList<TItem>, TItem extends ArrayListAdapterItem<TArrayList, TItem, TControl>, TControl extends ArrayListAdapterControl<TItem,TArrayList,TControl>> extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{

    Ads ads; 
    
    
	/**
	 * Chooses in setListObjects between installing a freshly built adapter (false) and only
	 * notifying the cached one (true).
	 */
	boolean adapterset=false;
	/**
	 * Cached adapter, replaced each time getAdapter(true) runs.
	 */
	TAdapter adapter=null;
	private static final int ADD_ITEM_MENU_ITEM = 0;
	protected Activity context;
	protected TDB db;
	private ListView listView;
	private LongClickOptions<TDB, TAdapter, TArrayList, TItem, TControl> longClickOptions;
	private OptionsMenu optionsMenu;
	private LongClickHandlerFactory<TDB, TAdapter, TArrayList, TItem, TControl> longClickHandlerFactory=null;


	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	protected void onBeforeSetContentView(){}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context=this;
		
		
		super.onCreate(savedInstanceState);
		// Uncaught exceptions are routed to the subclass through notifyException.
		Util.setUncaughtExceptionHandler(new Action<Throwable>() {
		
			@Override
			public void run(Throwable t) {
				notifyException(t);
			}
		});
		// Runs before setContentView, the last point at which window features can still be
		// requested.
		onBeforeSetContentView();
		
		setContentView(R.layout.activity_objectlist);
		// db and listView must be set here, before onResume loads the list through them.
		db = getDbHelper();
		listView = findListView();
		getListView().setOnItemClickListener(this);
		getListView().setOnCreateContextMenuListener(this);
		
		// Only subclasses that return a non-null action get a receiver; every broadcast with that
		// action reloads the list.
		if (this.hasBroadcastReceiver()) {
			receiver = new BroadcastReceiver() {
	
				@Override
				public void onReceive(Context context, Intent intent) {
					setListObjects();
				}
	
			};
			// Created on the main thread, so registerReceiver delivers onReceive on this thread.
			mHandler = new Handler();
			intentToReceiveFilter = new IntentFilter();
			intentToReceiveFilter.addAction(getBroadcastReceiverAction());
	
		}

        // The lite flag is passed through; the ads are resumed and paused in onResume and onPause.
        ads=new Ads(this, isLite(), true);
	}
	

    protected abstract boolean isLite();

    protected abstract void notifyException(Throwable t);

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.trackActivity(this);
    }

    private boolean hasBroadcastReceiver() {
		return getBroadcastReceiverAction()!=null;
	}

	/**
	 * The default null means no receiver is created; override to return the action that should
	 * trigger a reload.
	 */
	protected String getBroadcastReceiverAction() {
		return null;
	}

	/**
	 * Called once in onCreate; getListView returns the cached result afterwards.
	 */
	public ListView findListView() {
		return (ListView) findViewById(R.id.listView_objects);
	}
	public ListView getListView() {
		return listView;
	}
	private void setListAdapter() {
		setListAdapter(getAdapter(false));
	}
	private void setListAdapter(TAdapter adapter) {
		getListView().setAdapter(adapter);
	}
	/**
	 * Posted through UIHandler so it can be called from the receiver or dialog callbacks; a fresh
	 * adapter reloads the items, while notifying only redraws the current ones.
	 */
	protected void setListObjects() {
		new UIHandler().post(new Runnable() {
			
			@Override
			public void run() {
				if (!adapterset)
					getListView().setAdapter(getAdapter(true));
				else
					notifyDatasetChanged();
				
			}
		});
	}
	
	/**
	 * Builds through the abstract getAdapter() only when no adapter is cached or refresh is true;
	 * for example notifyDatasetChanged passes false and reuses the cached adapter.
	 */
	@SuppressWarnings("unused")
	protected TAdapter getAdapter(boolean refresh){
		if (adapter==null||refresh){
			adapter=getAdapter();
		}
		return adapter;
	}
	
	protected abstract TAdapter getAdapter();
	
	/**
	 * Entries get increasing order values: with rename and delete enabled, rename takes 0, delete
	 * 1 and factory entries 2, 3 and so on; with rename disabled, delete still takes 1.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo info) {
		TItem item = getLongSelectedItem(info);
		if (item != null) {
			int order = 0;
			menu.setHeaderTitle(getItemName(item));
			if (enabledRenameOption()) {
				menu.add(0, CONTEXT_MENU_RENAME, order, getRenameString());
			}
			if (enabledDeleteOption()) {
				menu.add(0, CONTEXT_MENU_DELETE, ++order, "Delete");
			}
			if (hasLongClickHandlerFactory()) {
				LongClickOptions<TDB, TAdapter, TArrayList, TItem, TControl> options = getLongClickOptions(item);
				for (LongClickOption<TDB, TAdapter, TArrayList, TItem, TControl> option : options) {
					menu.add(0, option.getId(), ++order, option.getName());
				}
			}
		} else
			menu.add(0, 12101, 0, "No item Selected");

	}

	protected boolean enabledRenameOption() {
		return true;
	}
	
	protected boolean enabledDeleteOption() {
		return true;
	}
	
	public String getRenameString() {
		return "Rename";
	}
	
	protected String getItemName(TItem item){
		return item.getName();
	}

	/**
	 * Expects an AdapterContextMenuInfo, as a ListView supplies, and reads the item from its row
	 * view.
	 */
	public TItem getLongSelectedItem(ContextMenu.ContextMenuInfo info) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) info;
		TItem selected = getControlFromView(menuInfo.targetView).getItem();
		return selected;
	}
	/**
	 * Appends "s", so an item type "Note" becomes "Notes".
	 */
	protected String getItemTypeNamePlural() {
		return getItemTypeName()  + "s";
	}
	/**
	 * Fixed ids 787 and 885 are checked first, so factory entries must use other ids; the factory
	 * builds a fresh option list for the same item and unknown ids are ignored. Returning true
	 * consumes the selection.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final TItem selectedItemContextMenu = getLongSelectedItem(item.getMenuInfo());
		if (item.getItemId()==CONTEXT_MENU_DELETE){
			deleteItem(selectedItemContextMenu);
		} else if (item.getItemId()==CONTEXT_MENU_RENAME){
			showRenameItemDialog(selectedItemContextMenu);
		} else if (hasLongClickHandlerFactory()){
			LongClickOptions<TDB, TAdapter, TArrayList, TItem, TControl> options = getLongClickOptions(selectedItemContextMenu);
			LongClickHandler<TDB, TAdapter, TArrayList, TItem, TControl> handler = options.getOption(item.getItemId());
			if (handler!=null){
				handler.handle(this,context, selectedItemContextMenu);
			}
		}
		return true;
	}

	/**
	 * The input dialog is prefilled with the current name; confirming passes the entered text to
	 * renameItem.
	 */
	public void showRenameItemDialog(final TItem selectedItemContextMenu) {
		DialogInput.show(this, getRenameString(),
				"Enter new " + getRenameItemTitleDescription() + " for " + getItemTypeName() + " " + getItemName(selectedItemContextMenu),
				getItemName(selectedItemContextMenu), new Action<String>() {
			@Override
			public void run(String newName) {
				renameItem(selectedItemContextMenu, newName);
			}
		});
	}
	
	private boolean hasLongClickHandlerFactory() {
		return getLongClickHandlerFactory()!=null;
	}

	private LongClickOptions<TDB, TAdapter, TArrayList, TItem, TControl> getLongClickOptions(TItem item) {
		return getLongClickHandlerFactory().getOptions(item);
	}

	/**
	 * The default null adds no custom long-press entries.
	 */
	protected LongClickHandlerFactory<TDB, TAdapter, TArrayList, TItem, TControl> getLongClickHandlerFactory() {
		return null;
	}

	protected String getRenameItemTitleDescription() {
		return "name";
	}

	/**
	 * Deleting then reloading keeps the list in step with the database.
	 */
	protected void deleteItem(TItem selectedItemContextMenu) {
		db.delete(selectedItemContextMenu);
		setListObjects();
	}
	
	/**
	 * Updates the item in memory and in the database without calling setListObjects.
	 */
	protected void renameItem(TItem item, String newName) {
		item.setName(newName);
		db.update(item);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}
	
	protected abstract void onItemClicked(TItem selected);
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// The clicked row view is cast to TControl to get its item.
		TControl control = getControlFromView(view);
		onItemClicked(control.getItem());
	}
	@SuppressWarnings("unchecked")
	public TControl getControlFromView(View view) {
		return (TControl) view;
	}
	
	/**
	 * The item id selects the matching MenuOption; unmatched ids are ignored and super is still
	 * called.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		getOptionsMenuNotNull().select(item);
		return super.onOptionsItemSelected(item);
	}
	
	protected abstract void addItem();

	protected int getAddItemDrawableResId() {
		return R.drawable.content_new_dark;
	}
	
	protected boolean enableAddItemOption(){
		return true;
	}
	
	/**
	 * Each option's prepare action runs against the menu item with its id, every time the menu is
	 * prepared.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		OptionsMenu optionsMenu = getOptionsMenuNotNull();
		for (MenuOption option: optionsMenu.getMenuOptions()){
			option.prepare(menu);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	/**
	 * The menu resource is inflated before the create action runs, so that action sees the
	 * inflated items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(getOptionsMenuNotNull().getMenuResId(), menu);
		getOptionsMenuNotNull().create(menu);
		
		return true;
	}

	/**
	 * Built lazily once, so getOptionsMenu runs at most once per activity instance.
	 */
	private OptionsMenu getOptionsMenuNotNull() {
		if (optionsMenu==null){
			optionsMenu = getOptionsMenu();
		}
		return optionsMenu;
	}
	
	protected OptionsMenu getOptionsMenu() {
		return new OptionsMenu(R.menu.activity_objectlist,
				new MenuOption(R.id.config_add, new Action<MenuItem>() {
					@Override
					public void run(MenuItem item) {
						addItem();
					}
				}, new Action<MenuItem>() {
					@Override
					public void run(MenuItem addItem) {
						// When enabled, the add item gets its icon; otherwise it is hidden.
						if (enableAddItemOption()){
							addItem.setIcon(getAddItemDrawableResId());
							addItem.setEnabled(enableAddItemOption());
						} else {
							addItem.setVisible(false);
						}
					}
				}),
				new MenuOption(R.id.config_help, new Action<MenuItem>() {
					@Override
					public void run(MenuItem item) {
						DialogInfo dialogInfo = new DialogInfo(context);
						dialogInfo.show();
					}
				}),
				new MenuOption(R.id.config_backup_restore, new Action<MenuItem>() {
					@Override
					public void run(MenuItem item) {
						backupRestoreDb();
					}
				}));
	}

	/**
	 * The default null name is passed to canRestore, backup and restore.
	 */
	protected String getDBBackupName() {
		return null;
	}

	/**
	 * Hook run after a successful restore, once the list reload has been posted.
	 */
	protected void onRestoreDb() {
		
	}

	private static final int CONTEXT_MENU_DELETE = 787;
	private static final int CONTEXT_MENU_RENAME = 885;
	private BroadcastReceiver receiver;
	private IntentFilter intentToReceiveFilter;
	/**
	 * Keeps register and unregister calls paired across onResume and onStop.
	 */
	private boolean registered=false;
	private Handler mHandler;
	/**
	 * Registers only when a receiver exists and it is not already registered.
	 */
	public void registerReceiver() {
		if (receiver!=null && !registered){
			registered=true;
			registerReceiver(receiver, intentToReceiveFilter, null, mHandler);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Unregistering clears the flag so the next onResume registers again.
		if (receiver!=null && registered){
			unregisterReceiver(receiver);
			registered=false;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver();
		setListObjects();


        ads.resume();
	}
	@Override
	protected void onPause() {

        ads.pause();

		super.onPause();
	}
	public void notifyDatasetChanged() {
		getAdapter(false).notifyDataSetChanged();
	}
	
	/**
	 * backup returns a path that is shown in a notification which opens it with ACTION_VIEW; an
	 * IOException shows its message in a toast instead.
	 */
	private void backupDb(){
		String path;
		try {
			path = db.backup(getDBBackupName());
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			intent.setData(Uri.parse(path));
			Util.notify(context,R.drawable.ic_launcher,"Backed up your " + getItemTypeNamePlural(),path,intent,false);
			Util.showToastLong(context, "Successfully backed up your " + getItemTypeNamePlural());
		} catch (IOException e) {
			Util.showToastLong(context, "Can't backup: " + e.getMessage());
		}
	}
	
	protected void backupRestoreDb() {

        // If a backup can be restored, offer backup or restore; otherwise offer only backup.
        if (db.canRestore(getDBBackupName()))
            Dialog2Choices.show(context, "Manage " + getItemTypeNamePlural(), "Would you like to backup or restore your " + getItemTypeNamePlural() + "?", "Backup", "Restore", new Runnable() {
                @Override
                public void run() {
                    backupDb();

                }
            }, new Runnable() {
                @Override
                public void run() {
                    try {
                        // On success a toast is shown, the list is reloaded and onRestoreDb runs;
                        // an IOException shows its message in a toast instead.
                        db.restore(getDBBackupName());
                        Util.showToastLong(context, "Restored");
                        setListObjects();
                        onRestoreDb();
                    } catch (IOException e) {
                        Util.showToastLong(context, "Can't restore: " + e.getMessage());
                    }

                }
            });
        else
            DialogOk.show(context,"Backing up", "Backup your " + getItemTypeNamePlural() + "?", new Runnable() {
                @Override
                public void run() {
                    backupDb();
                }
            });





	}
	
	protected abstract TDB getDbHelper();
	protected abstract String getItemTypeName();
	
}
