/*
 * Singleton that gives each ViewModel class its own ViewModelStoreOwner, so a model obtained here
 * outlives any activity or fragment and is shared by every caller until release is called.
 * getViewModelProvider creates the owner lazily, and ViewModelProvider returns the same instance
 * for the same class from that owner's store. release drops the owner, then removes the model from
 * the store's internal map by reflection and clears it. Only getInstance is synchronized; the
 * owner map has no locking.
 */
package com.zendavel.qsirch.common;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

public class ViewModelStoreOwnerManager {
    private static ViewModelStoreOwnerManager instance;
    private HashMap<Class<?>, VMStoreOwner> mVMStoreOwner = new HashMap<>();
    private ViewModelStoreOwnerManager() { }
    public static synchronized ViewModelStoreOwnerManager getInstance() {
        if(instance == null) {
            instance = new ViewModelStoreOwnerManager();
        }
        return instance;
    }

    /**
     * True from the first getViewModelProvider call for that class until release.
     */
    public boolean hasViewModel(Class<?> modelClass){
        return (mVMStoreOwner.get(modelClass ) != null);
    }

    /**
     * A new ViewModelProvider is made on each call, but it reads the same cached store, so
     * repeated calls return the same model.
     */
    public <T extends ViewModel> T getViewModelProvider(@NonNull  Class<T> modelClass) {
        ViewModelStoreOwner mViewModelStoreOwner = getViewModelStoreOwner(modelClass);
        ViewModelProvider mViewModelProvider = new ViewModelProvider(mViewModelStoreOwner);
        T tViewModel = mViewModelProvider.get(modelClass);
        return tViewModel;
    }

    public void release(Class<? extends ViewModel> modelClass) {
        // Releasing a class that was never requested does nothing.
        if( mVMStoreOwner.get(modelClass) != null ) {
            VMStoreOwner owner = mVMStoreOwner.remove(modelClass);
            if( owner != null ) {
                release(owner.getViewModelStore(), modelClass);
            }
        }
    }

    // Removes the model from the store's private map by reflection and clears it
    private <T extends ViewModel> void release(ViewModelStore viewModelStore, Class<T> modelClass) {
        try {
            // Reads a private field by name; if the field is absent or not a HashMap, the
            // exception is caught below and the model stays in the store.
            Field fd = ViewModelStore.class.getDeclaredField("mMap");
            fd.setAccessible(true);
            HashMap<String, ViewModel> mMap = (HashMap<String, ViewModel>) fd.get(viewModelStore);
            if (mMap != null) {
                String canonicalName = modelClass.getCanonicalName();
                if ( canonicalName != null ) {
                    // The key mirrors ViewModelProvider's default key, prefix plus canonical name;
                    // classes with no canonical name are skipped.
                    ViewModel model = mMap.remove("androidx.lifecycle.ViewModelProvider.DefaultKey:" + canonicalName);
                    if ( model != null ) {
                        try {
                            // clear is not public, so it is made accessible first; invoking it
                            // runs the model's onCleared.
                            Method method = ViewModel.class.getDeclaredMethod("clear");
                            method.setAccessible(true);
                            method.invoke(model);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            Log.w("ViewModelStoreUtils.release", "Model clear failed!");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The owner has already been removed from the map, so a later request builds a new
            // store and model.
            Log.w("ViewModelStoreUtils.release", "Release " + modelClass.getName() + " failed, with viewModelStore " + viewModelStore);
            return;
        }
    }

    private ViewModelStoreOwner getViewModelStoreOwner(@NonNull Class<? extends ViewModel> modelClass) {
        if ( mVMStoreOwner.get(modelClass) == null ) {
            mVMStoreOwner.put(modelClass, new VMStoreOwner());
        }
        return mVMStoreOwner.get(modelClass);
    }

    public static class VMStoreOwner implements ViewModelStoreOwner {
        private ViewModelStore viewModelStore;
        @Override
        @NonNull
        public ViewModelStore getViewModelStore() {
            // The store is created lazily on first use and then reused for this owner.
            if ( viewModelStore == null ) {
                viewModelStore = new ViewModelStore();
            }
            return viewModelStore;
        }
    }
}
