/*
 * Makes row controls for the icon list and marks as selected each control whose icon name equals
 * the stored name. The stored name must be non-null, since it is compared first.
 */
package com.fenvolia.systemicons;

import android.app.Activity;

import com.fenvolia.common.adapter.IArrayListAdapter;
import com.fenvolia.common.control.ArrayListAdapterControlFactory;

public class SystemIconControlFactory implements
        ArrayListAdapterControlFactory<SystemIconControl, SystemIcon, SystemIcons> {

    private String selectedIcon;

    @Override
    public SystemIconControl create(Activity context, SystemIcon item, IArrayListAdapter<SystemIcons, SystemIcon> adapter) {
        SystemIconControl control = new SystemIconControl(context, item, adapter);
        // Matches on name, not id, so every row with that name is marked.
        if (selectedIcon.equals(item.getResName())) {
            control.setSelectedIcon(true);
        }

        return control;
    }

    public SystemIconControlFactory(String selectedIcon) {
        this.selectedIcon = selectedIcon;
    }

    public String getSelectedIcon() {
        return selectedIcon;
    }

    public void setSelectedIcon(String selectedIcon) {
        this.selectedIcon = selectedIcon;
    }
}
