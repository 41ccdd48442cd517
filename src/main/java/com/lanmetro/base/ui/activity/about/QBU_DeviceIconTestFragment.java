/*
 * Shows, as the user types a model name, the icon path the device-icon library returns for it.
 * Each edit trims and lower-cases the text, so " TS-451 " is looked up as "ts-451". A null result
 * shows the "none" string instead.
 */
package com.lanmetro.base.ui.activity.about;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zendavel.deviceicon.QnapDeviceIcon;
import com.zendavel.deviceicon.imp.IconPath;
import com.lanmetro.base.ui.R;

/**
 * NAS icon test page (icon debug mode): shows where the icon of a typed model name is stored.
 */
public class QBU_DeviceIconTestFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.qbu_fragment_device_icon_test, container, false);
        final TextView result = root.findViewById(R.id.qbu_device_icon_result);
        ((EditText) root.findViewById(R.id.qbu_device_icon_model)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                IconPath path = QnapDeviceIcon.getPath(s.toString().trim().toLowerCase());
                // The lookup runs on every edit, including an empty field.
                result.setText(path == null ? getString(R.string.qbu_device_icon_none) : path.path);
            }
        });
        return root;
    }
}
