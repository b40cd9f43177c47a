package com.cytario.paloaltoinspectionrequest;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

/**
 * Drawer screen Help: how to search, schedule, reschedule and cancel.
 */
public class ActivityHelp extends Activity
{
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getActionBar().setTitle(getString(R.string.txt_title_help));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_help);
	}
}
