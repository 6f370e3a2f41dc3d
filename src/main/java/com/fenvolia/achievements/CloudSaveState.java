/*
 * Base for objects saved to and loaded from one cloud slot. save and load go through a shared
 * AppStateFenvolia for the slot that getSavePosition returns. The TSelf type parameter lets load
 * hand back the subclass type, and the static load overloads choose the slot directly.
 */
package com.fenvolia.achievements;

import android.content.Context;

import com.fenvolia.common.action.Action;

import java.util.HashMap;

public abstract class CloudSaveState<TSelf extends CloudSaveState<TSelf>> {
    /**
     * Transient, so Gson neither writes the context to the saved JSON nor reads it back.
     */
    private transient Context context;
    private static transient HashMap<Integer,AppStateFenvolia> appStates = new HashMap<Integer, AppStateFenvolia>();

    /**
     * One AppStateFenvolia per slot, created on first use and bound to the first context that
     * asked for it.
     */
    private static synchronized AppStateFenvolia getAppState(Context context,Integer savePosition){
        AppStateFenvolia result = appStates.get(savePosition);
        if (result == null){
            result = new AppStateFenvolia(context,savePosition);
            appStates.put(savePosition,result);
        }
        return result;
    }

    public CloudSaveState(Context context) {
        this.context = context;
    }

    public void save() {
        // The object saves itself, so every field that is not transient ends up in the JSON.
        getAppState(context,getSavePosition()).save(this);
    }

    protected int getSavePosition() {
        return 0;
    }

    public void load(Class<TSelf> clazz, Action<TSelf> callback){
        getAppState(context,getSavePosition()).load(clazz,callback);
    }

    public static <T extends CloudSaveState<T>> void load(Context context,int position,Class<T> clazz, Action<T> callback){
        getAppState(context,position).load(clazz,callback);
    }

    /**
     * This overload always uses slot 0, even for subclasses that override getSavePosition;
     * CloudSaveReferral needs the overload above with position 1.
     */
    public static <T extends CloudSaveState<T>> void load(Context context,Class<T> clazz, Action<T> callback){
        load(context, 0, clazz, callback);
    }
}
