package com.zendavel.login.naslogin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zendavel.mobile.R;

/**
 * The introduction: what the app does, in a few short steps; its button closes the host.
 */
public class TutorialFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_tutorial, container, false);
        root.findViewById(R.id.tutorial_done).setOnClickListener(v -> requireActivity().finish());
        return root;
    }
}
