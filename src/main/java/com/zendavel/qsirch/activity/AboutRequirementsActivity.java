/*
 * An activity page that only runs the base page's creation steps.
 */
package com.zendavel.qsirch.activity;

import android.os.Bundle;

public class AboutRequirementsActivity extends BasePageActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		

	}

}
