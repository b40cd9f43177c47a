package com.cytario.paloaltoinspectionrequest;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * Drawer screen About us: the app and the city's permit service, with the app's version.
 */
public class ActivityAboutUs extends Activity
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
		getActionBar().setTitle(getString(R.string.txt_title_about_us));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_about_us);
		try
		{
			TextView textViewVersion = (TextView) findViewById(R.id.textViewVersion);
			textViewVersion.setText(String.format("Version: %1$s", getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
		} catch (Exception e)
		{
		}
	}
}
