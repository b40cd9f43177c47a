package com.cytario.paloaltoinspectionrequest;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

/**
 * Drawer screen Feedback: where to send feedback. The layout links the address as email.
 */
public class ActivityFeedBack extends Activity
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
		getActionBar().setTitle(getString(R.string.txt_title_feedback));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_feedback);
	}
}
