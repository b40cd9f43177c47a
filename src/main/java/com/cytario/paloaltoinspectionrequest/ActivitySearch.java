package com.cytario.paloaltoinspectionrequest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The app's main search screen: picks the module with the same two-button toggle as ActivityHome
 * and searches permits by license number, by address or by permit number, one search button each.
 * It implements Task, so backend calls report back through onTaskComplete.
 */
public class ActivitySearch extends Activity implements Task
{

	private Button buttonBuilding;
	private Button buttonPlanning;

	private ProgressDialog progressDialog;

	private DrawerLayout drawer;
	private RelativeLayout relaitveLayout_rightDrawer;
	private ListView listViewRightDrawer;
	private EditText editTextLicenseNumber, editTextStreetNo, editTextStreetName, editTextStreetSuffix, editTextPermitNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getActionBar().setTitle(getString(R.string.txt_title_app));
		setContentView(R.layout.activity_search);
		initialization();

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
		RightDrawer rightDrawer = new RightDrawer(ActivitySearch.this, ActivitySearch.this, R.layout.row_drawer, relaitveLayout_rightDrawer, listViewRightDrawer, drawer);
		rightDrawer.displayMenuList();
	}

	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Each search button sends only its own fields; the other shared values are cleared.
			if (v.getId() == R.id.buttonBuilding)
			{
				Common.buttonTypeText = "Building";
				loadModuleTypeView();
			} else if (v.getId() == R.id.buttonPlanning)
			{
				Common.buttonTypeText = "Fire";
				loadModuleTypeView();
			} else if (v.getId() == R.id.buttonSearchLicense)
			{
				String strValue = editTextLicenseNumber.getText().toString().trim();
				if (Common.containsWhiteSpace(strValue))
				{
					// Only plain spaces are removed, as in ActivityHome; the field shows the value sent.
					strValue = strValue.replace(" ", "");
					editTextLicenseNumber.setText(strValue);
				}
				search(Common.PERMIT_TYPE.LICENSE_NUMBER, strValue, "", "", "", "", R.string.txt_msg_pleaseenterlicensenumber);
			} else if (v.getId() == R.id.buttonSearchAddress)
			{
				search(Common.PERMIT_TYPE.ADDRESS, "", editTextStreetNo.getText().toString().trim(), editTextStreetName.getText().toString().trim(), editTextStreetSuffix.getText().toString().trim(), "", R.string.txt_msg_pleaseenteraddress);
			} else if (v.getId() == R.id.buttonSearchPermit)
			{
				search(Common.PERMIT_TYPE.PERMIT_NUMBER, "", "", "", "", editTextPermitNumber.getText().toString().trim(), R.string.txt_msg_pleaseenterpermitnumber);
			}
		}
	};

	private void initialization()
	{
		buttonBuilding = (Button) findViewById(R.id.buttonBuilding);
		buttonBuilding.setOnClickListener(clickListener);
		buttonPlanning = (Button) findViewById(R.id.buttonPlanning);
		buttonPlanning.setOnClickListener(clickListener);
		findViewById(R.id.buttonSearchLicense).setOnClickListener(clickListener);
		findViewById(R.id.buttonSearchAddress).setOnClickListener(clickListener);
		findViewById(R.id.buttonSearchPermit).setOnClickListener(clickListener);

		editTextLicenseNumber = (EditText) findViewById(R.id.editTextLicenseNumber);
		editTextStreetNo = (EditText) findViewById(R.id.editTextStreetNo);
		editTextStreetName = (EditText) findViewById(R.id.editTextStreetName);
		editTextStreetSuffix = (EditText) findViewById(R.id.editTextStreetSuffix);
		editTextPermitNumber = (EditText) findViewById(R.id.editTextPermitNumber);

		loadModuleTypeView();
	}

	/**
	 * Redraws the toggle from the shared Common.buttonTypeText, as ActivityHome does.
	 */
	private void loadModuleTypeView()
	{
		if (Common.buttonTypeText.equals("Building"))
		{
			buttonBuilding.setBackgroundResource(R.drawable.buttonselectedleft);
			buttonBuilding.setTextColor(getResources().getColor(R.color.buttonWhite));
			buttonPlanning.setBackgroundResource(R.drawable.buttonnormalright);
			buttonPlanning.setTextColor(getResources().getColor(R.color.buttonBlack));
		} else
		{
			buttonBuilding.setBackgroundResource(R.drawable.buttonnormalleft);
			buttonBuilding.setTextColor(getResources().getColor(R.color.buttonBlack));
			buttonPlanning.setBackgroundResource(R.drawable.buttonselectedright);
			buttonPlanning.setTextColor(getResources().getColor(R.color.buttonWhite));
		}
	}

	/**
	 * Puts the values into ActivityHome's shared fields, which FragmentPermit's Load more reads
	 * again. When all of them are empty the alert is shown instead.
	 */
	private void search(Common.PERMIT_TYPE permitType, String licenseNumber, String streetNo, String streetName, String streetSuffix, String permitNumber, int emptyMessageId)
	{
		if ((licenseNumber + streetNo + streetName + streetSuffix + permitNumber).length() == 0)
		{
			displayAlert(getString(emptyMessageId));
			return;
		}
		Common.permitType = permitType;
		ActivityHome.strBusinessName = "";
		ActivityHome.strLicenseNumber = licenseNumber;
		ActivityHome.strStreetNo = streetNo;
		ActivityHome.strStreetName = streetName;
		ActivityHome.strStreetSuffix = streetSuffix;
		ActivityHome.strPermitNumber = permitNumber;
		// Not cancelable; dismissed when the addresses have answered, the login is refused or no
		// connection is available.
		progressDialog = ProgressDialog.show(ActivitySearch.this, getString(R.string.txt_loading), getString(R.string.txt_pleasewait), true, false);
		validateAndLogin();
	}

	/**
	 * With no user detail yet, this logs in first. The TASK_LOGIN callback calls this method
	 * again, which then runs the search.
	 */
	private void validateAndLogin()
	{
		AccelaApis api = new AccelaApis();
		if (!Common.isInternetConnectionAvailable(ActivitySearch.this))
		{
			// Offline the loaders send nothing and never answer, so the dialog is closed here.
			progressDialog.dismiss();
			displayAlert(getString(R.string.txt_error_internet));
		} else if (Common.userDetail != null)
		{
			// Every new search resets the shared state, as ActivityHome does.
			FragmentPermit.permitManager = new PermitManager();
			FragmentInspection.inspectionManagerDisplay = new InspectionManager();
			Common.PAGE_OFFSET = 0;
			FragmentInspection.inspectionCounter = 0;
			api.loadPermitRecordsFromBackend(ActivitySearch.this, this, Constants.TASK_PERMIT_RECORD, ActivityHome.strBusinessName, ActivityHome.strLicenseNumber, ActivityHome.strPermitNumber, ActivityHome.strStreetNo, ActivityHome.strStreetName, ActivityHome.strStreetSuffix, Common.buttonTypeText);
		} else
		{
			api.loadAgencyLogin(ActivitySearch.this, this, Constants.TASK_LOGIN);
		}
	}

	private void displayAlert(String msg)
	{
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivitySearch.this);
		alertDialog.setMessage(msg);
		alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}

		});

		alertDialog.setCancelable(true);
		alertDialog.show();
	}

	/**
	 * Same chain as ActivityHome: login, then permit records, then addresses, then per-permit
	 * inspections. With no permit found the no-record message is shown and this screen stays.
	 */
	@Override
	public void onTaskComplete(int taskCode)
	{
		if (taskCode == Constants.TASK_LOGIN)
		{
			// Saved so the next start restores it. A refused login leaves no user detail and its
			// toast has told why, so the search stops there.
			Common.serializeUserDetails();
			if (Common.userDetail == null)
			{
				progressDialog.dismiss();
			} else
			{
				validateAndLogin();
			}
		} else if (taskCode == Constants.TASK_PERMIT_RECORD)
		{
			Common.getRecordsAndLoadAddressFromBackend(ActivitySearch.this, this, progressDialog);
		} else if (taskCode == Constants.TASK_ADDRESS_RECORDID)
		{
			progressDialog.dismiss();
			if (FragmentPermit.permitManager.getSize() == 0)
			{
				displayAlert(getString(R.string.txt_msg_norecordsfound));
				return;
			}
			FragmentInspection.inspectionCounter = 0;
			Common.loadInspectionsFromRecordId(ActivitySearch.this, this, 0);
			Common.loadConditionsFromRecordId(ActivitySearch.this, this, 0);
			startActivity(new Intent(ActivitySearch.this, ActivityPermitInspection.class));
		} else if (taskCode == Constants.TASK_INSPECTION)
		{
			// Matched to permits in the order the results come back, as in ActivityHome.
			FragmentPermit.permitManager.getPermitAt(FragmentInspection.inspectionCounter).setDownloading(false);
			FragmentInspection.inspectionCounter = FragmentInspection.inspectionCounter + 1;
			if (ActivityPermitInspection.fragmentInspection != null)
			{
				ActivityPermitInspection.fragmentInspection.onTaskComplete(Constants.TASK_INSPECTION_DOWNLOADED);
			}
		}
	}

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
		if (item.getItemId() == R.id.action_slideMenu)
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

}
