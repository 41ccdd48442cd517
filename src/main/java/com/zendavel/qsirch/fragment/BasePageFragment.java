/*
 * Base fragment that lets a host hand it toolbars and a state-change listener. setToolbar clears
 * the toolbar's menu, lets a subclass adjust the toolbar through editToolbar, fills the menu
 * through onCreateOptionsMenu and sends item clicks to onOptionsItemSelected. If the toolbar
 * arrives before the fragment is attached, onAttach builds the menu instead. Keyboard show and
 * hide helpers are included.
 */
package com.zendavel.qsirch.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

public class BasePageFragment extends Fragment {
    protected StateSwitchListener mListener;
    Toolbar mToolbar;
    Toolbar mToolbarMinor;

    public interface StateSwitchListener{
        void onStateChange(Bundle info);
    }
    public void setStateSwitchListener(StateSwitchListener listener){
        mListener = listener;
    }

    public void setToolbar(Toolbar tb){
        mToolbar = tb;
        // Inflate a new menu.
        if (this.getActivity() != null && mToolbar != null) {
            mToolbar.getMenu().clear();

            editToolbar(mToolbar);
            onCreateOptionsMenu(mToolbar.getMenu(), this.getActivity().getMenuInflater());
        }

        // The click listener is set even when the fragment isn't attached yet.
        if (mToolbar == null) return;
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onOptionsItemSelected(item);
            }
        });
    }

    public void setToolbarMinor(Toolbar tb2){
        mToolbarMinor = tb2;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (mToolbar != null) {
            // Inflate a new menu.
            mToolbar.getMenu().clear();
            onCreateOptionsMenu(mToolbar.getMenu(), this.getActivity().getMenuInflater());
            editToolbar(mToolbar);
        }
    }

    /**
     * Does nothing by default. Subclasses override it to change the toolbar before the menu is
     * built.
     */
    public void editToolbar(Toolbar tb){}

    public void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(),0);
    }

    public void showKeyboard(Context context, View view){
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view argument is not used. The soft input is toggled with a forced show.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
}
