/*
 * Hosts two action-bar tabs, permits and inspections, each backed by a fragment in its own
 * container, with only one shown at a time. The inspection fragment is held in a static field so
 * ActivityHome can forward download completions to it. onCreate also wires the right drawer, the
 * version text and the environment banner.
 */
package com.cytario.paloaltoinspectionrequest;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ActivityPermitInspection extends Activity implements ActionBar.TabListener
{
	/**
	 * Tracks the fragment on screen so showFragment can hide it before showing another.
	 */
	private Fragment mVisible = null;

	private FragmentPermit fragmentPermit;
	public static FragmentInspection fragmentInspection;

	private ActionBar.Tab tabPermit, tabInspection;

	private DrawerLayout drawer;
	private RelativeLayout relaitveLayout_rightDrawer;
	private ListView listViewRightDrawer;

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menuburger, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			finish();
		} else if (item.getItemId() == R.id.action_slideMenu)
		{
			if (drawer.isDrawerOpen(relaitveLayout_rightDrawer))
			{
				drawer.closeDrawers();
			} else
			{
				drawer.openDrawer(relaitveLayout_rightDrawer);
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getActionBar().setTitle(getString(R.string.txt_title_app));
		getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_permit_inspection);
		// Adding the first tab selects it, which calls onTabSelected before the drawer and
		// fragments exist. That is why onTabSelected checks drawer for null and showFragment
		// ignores a null fragment, and initialization then shows the permit fragment itself.
		initialization();
		
		// The environment banner is hidden only for PROD, compared without regard to case.
		if(Constants.ACCELA_ENVIRONMENT.equalsIgnoreCase("PROD")) {
			findViewById(R.id.environment_box).setVisibility(View.GONE);
		}
		TextView textViewEnvironment = (TextView) findViewById(R.id.environment);
		textViewEnvironment.setText(Constants.ACCELA_ENVIRONMENT);

		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		listViewRightDrawer = (ListView) findViewById(R.id.right_drawer);
		relaitveLayout_rightDrawer = (RelativeLayout) findViewById(R.id.relaitveLayout_rightDrawer);
		
		try
		{
			TextView textViewVersion = (TextView) findViewById(R.id.textViewVersion);
			textViewVersion.setText(String.format("Version: %1$s", getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// The drawer and its two views are found before this, because RightDrawer is given all
		// three.
		RightDrawer rightDrawer = new RightDrawer(ActivityPermitInspection.this, ActivityPermitInspection.this, R.layout.row_drawer, relaitveLayout_rightDrawer, listViewRightDrawer, drawer);
		rightDrawer.displayMenuList();
	}

	private void initialization()
	{
		tabPermit = getActionBar().newTab();
		tabPermit.setText(getString(R.string.txt_tab_permits));
		tabInspection = getActionBar().newTab();
		tabInspection.setText(getString(R.string.txt_tab_inspections));

		tabPermit.setTabListener(this);
		tabInspection.setTabListener(this);
		getActionBar().addTab(tabPermit);
		getActionBar().addTab(tabInspection);

		setupFragments();
		showFragment(fragmentPermit);
	}

	/**
	 * Fragments the manager already holds under the tag are reused, so recreation does not add a
	 * second copy. Both fragments start hidden and are committed in one transaction.
	 */
	private void setupFragments()
	{
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		fragmentPermit = (FragmentPermit) getFragmentManager().findFragmentByTag("FragmentPermit");
		if (fragmentPermit == null)
		{
			fragmentPermit = new FragmentPermit();
			transaction.add(R.id.relativeLayoutPermit, fragmentPermit, "FragmentPermit");
		}
		transaction.hide(fragmentPermit);

		fragmentInspection = (FragmentInspection) getFragmentManager().findFragmentByTag("FragmentInspection");
		if (fragmentInspection == null)
		{
			fragmentInspection = new FragmentInspection();
			transaction.add(R.id.relativeLayoutInspection, fragmentInspection, "FragmentInspection");
		}
		transaction.hide(fragmentInspection);

		transaction.commit();
	}

	/**
	 * A null fragment is ignored. Otherwise the previous fragment fades out and the new one fades
	 * in, and mVisible is updated to it.
	 */
	public void showFragment(Fragment fragment)
	{
		if (fragment == null)
		{
			return;
		}

		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
		if (mVisible != null)
		{
			transaction.hide(mVisible);
		}
		transaction.show(fragment).commit();
		mVisible = fragment;
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft)
	{

	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
	{
		// Positions 0 and 1 follow the order in which the tabs were added, permits then
		// inspections.
		if (tab.getPosition() == 0)
		{
			if (drawer != null && drawer.isDrawerOpen(relaitveLayout_rightDrawer))
			{
				drawer.closeDrawers();
			}
			showFragment(fragmentPermit);
		} else if (tab.getPosition() == 1)
		{
			if (drawer != null && drawer.isDrawerOpen(relaitveLayout_rightDrawer))
			{
				drawer.closeDrawers();
			}
			// The inspection fragment is marked user-visible before it is shown. Both tabs close
			// an open drawer first.
			fragmentInspection.setUserVisibleHint(true);
			showFragment(fragmentInspection);
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft)
	{

	}

}
