/*
 * Inflates the feedback page layout into the container without attaching it, and adds no behaviour
 * beyond BasePageFragment.
 */
package com.zendavel.qsirch.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendavel.qsirch.R;

public class FeedbackFragment extends BasePageFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nav_feedback, container, false);
        return view;
    }
}
