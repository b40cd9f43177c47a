/*
 * Home screen where the user picks the Building or Fire module and enters a license number to
 * search permits. Pressing Enter in the license field starts a chain that onTaskComplete drives by
 * task code: login if no user is stored, then the permit search, then the address load, and then
 * it opens ActivityPermitInspection. The chosen module lives in Common.buttonTypeText, and each
 * new search resets paging and manager state that Common, FragmentPermit and FragmentInspection
 * share. Later TASK_INSPECTION answers are matched to permits by a shared counter.
 */
package com.cytario.paloaltoinspectionrequest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

public class ActivityHome extends Activity implements Task
{

	private Button buttonBuilding;
	private Button buttonPlanning;

	/**
	 * One client instance serves both the login and the permit search requests.
	 */
	AccelaApis api = new AccelaApis();
	private ProgressDialog progressDialog;

	private DrawerLayout drawer;
	private RelativeLayout relaitveLayout_rightDrawer;
	private ListView listViewRightDrawer;
	private EditText editTextLicenseNumber;

	/**
	 * These fields are static, so they outlive this activity and are shared with other screens.
	 * Here only strValue and strLicenseNumber (read again by FragmentPermit's Load more) are
	 * assigned; the others are passed unchanged into the permit search.
	 */
	public static String strBusinessName = "", strPermitNumber = "", strStreetNo = "", strStreetName = "", strStreetSuffix = "", strLicenseNumber = "", strValue = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The title is set before setContentView, and initialization needs the inflated layout, so
		// this order must hold.
		super.onCreate(savedInstanceState);
		getActionBar().setTitle(getString(R.string.txt_title_app));
		setContentView(R.layout.activity_home);
		initialization();
	}

	/**
	 * One listener serves three views and branches on the view id. The search row opens
	 * ActivitySearch for a result, and each module button swaps the selected drawables and text
	 * colours and records its module in Common.buttonTypeText, which the permit search later
	 * receives.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (v.getId() == R.id.relativeLayoutSearch)
			{
				Intent intent = new Intent(ActivityHome.this, ActivitySearch.class);
				startActivityForResult(intent, Constants.ACTIVITY_SEARCH);
			} else if (v.getId() == R.id.buttonBuilding)
			{
				buttonBuilding.setBackgroundResource(R.drawable.buttonselectedleft);
				buttonBuilding.setTextColor(getResources().getColor(R.color.buttonWhite));
				buttonPlanning.setBackgroundResource(R.drawable.buttonnormalright);
				buttonPlanning.setTextColor(getResources().getColor(R.color.buttonBlack));
				// Only the exact string "Building" selects the left button in loadModuleTypeView,
				// and any other value styles the right one as selected.
				Common.buttonTypeText = "Building";
			} else if (v.getId() == R.id.buttonPlanning)
			{
				buttonBuilding.setBackgroundResource(R.drawable.buttonnormalleft);
				buttonBuilding.setTextColor(getResources().getColor(R.color.buttonBlack));
				buttonPlanning.setBackgroundResource(R.drawable.buttonselectedright);
				buttonPlanning.setTextColor(getResources().getColor(R.color.buttonWhite));
				Common.buttonTypeText = "Fire";
			}
		}
	};

	private void initialization()
	{
		RelativeLayout rlSearch = (RelativeLayout) findViewById(R.id.relativeLayoutSearch);
		rlSearch.setOnClickListener(clickListener);

		buttonBuilding = (Button) findViewById(R.id.buttonBuilding);
		buttonBuilding.setOnClickListener(clickListener);
		buttonPlanning = (Button) findViewById(R.id.buttonPlanning);
		buttonPlanning.setOnClickListener(clickListener);

		editTextLicenseNumber = (EditText) findViewById(R.id.editTextLicenseNumber);
		editTextLicenseNumber.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Only the key-down of Enter is consumed, and its key-up and all other keys fall
				// through by returning false.
				if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN))
				{
					if (editTextLicenseNumber.getText().length() > 0)
					{
						strValue = editTextLicenseNumber.getText().toString();
						// Spaces are removed and written back to the field, so "AB 12 3" is both
						// searched and shown as "AB123".
						if (Common.containsWhiteSpace(strValue))
						{
							strValue = strValue.replace(" ", "");
							editTextLicenseNumber.setText(strValue);
						}
						// The dialog cannot be cancelled. It stays up through login, the permit
						// search and the address load, and is dismissed in the
						// TASK_ADDRESS_RECORDID branch, or at once when offline.
						progressDialog = ProgressDialog.show(ActivityHome.this, getString(R.string.txt_loading), getString(R.string.txt_pleasewait), true, false);
						validateAndLogin();
					} else
					{
						displayAlert(getString(R.string.txt_msg_pleaseenterlicensenumber));
					}
					return true;
				} else
				{
					return false;
				}
			}
		});

		loadModuleTypeView();
	}

	/**
	 * Restyles the two buttons from the stored module value, so the screen matches
	 * Common.buttonTypeText when it is first built and again after ActivitySearch returns.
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
	 * Chooses among three paths: offline shows an alert, a stored user runs the search, and
	 * otherwise it logs in first.
	 */
	private void validateAndLogin()
	{
		if (!Common.isInternetConnectionAvailable(ActivityHome.this))
		{
			// Offline the loaders send nothing and never answer, so the dialog is closed here.
			progressDialog.dismiss();
			displayAlert(getString(R.string.txt_error_internet));
		} else if (Common.userDetail != null)
		{
			// A fresh search starts from clean shared state: new permit and inspection managers,
			// license-number mode, page offset 0 and inspection counter 0.
			FragmentPermit.permitManager = new PermitManager();
			FragmentInspection.inspectionManagerDisplay = new InspectionManager();
			Common.permitType = Common.PERMIT_TYPE.LICENSE_NUMBER;
			Common.PAGE_OFFSET = 0;
			FragmentInspection.inspectionCounter = 0;
			strLicenseNumber = strValue;
			api.loadPermitRecordsFromBackend(ActivityHome.this, this, Constants.TASK_PERMIT_RECORD, strBusinessName, strValue, "", strStreetNo, strStreetName, strStreetSuffix, Common.buttonTypeText);
		} else
		{
			// When login finishes, TASK_LOGIN calls this method again, and it takes the search
			// branch once Common.userDetail is non-null.
			api.loadAgencyLogin(ActivityHome.this, this, Constants.TASK_LOGIN);
		}
	}

	/**
	 * Shows a cancellable alert whose OK button only dismisses it.
	 */
	private void displayAlert(String msg)
	{
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityHome.this);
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

	@Override
	public void onTaskComplete(int taskCode)
	{
		if (taskCode == Constants.TASK_LOGIN)
		{
			validateAndLogin();
		} else if (taskCode == Constants.TASK_PERMIT_RECORD)
		{
			// The progress dialog is handed on so it stays open while the addresses load.
			Common.getRecordsAndLoadAddressFromBackend(ActivityHome.this, this, progressDialog);
		} else if (taskCode == Constants.TASK_ADDRESS_RECORDID)
		{
			FragmentInspection.inspectionCounter = 0;

			// Both loads start at index 0 and are not waited for: the dialog closes and the next
			// screen opens right away.
			Common.loadInspectionsFromRecordId(ActivityHome.this, this, 0);
			Common.loadConditionsFromRecordId(ActivityHome.this, this, 0);

			progressDialog.dismiss();
			Intent nextIntent = new Intent(ActivityHome.this, ActivityPermitInspection.class);
			startActivity(nextIntent);
		} else if (taskCode == Constants.TASK_INSPECTION)
		{
			// Each completed inspection load clears the downloading flag of the permit at the
			// counter's index and then moves the counter on, so answers are paired with permits in
			// order. The inspection fragment is told only if it exists.
			FragmentPermit.permitManager.getPermitAt(FragmentInspection.inspectionCounter).setDownloading(false);
			FragmentInspection.inspectionCounter = FragmentInspection.inspectionCounter + 1;
			if (ActivityPermitInspection.fragmentInspection != null)
			{
				ActivityPermitInspection.fragmentInspection.onTaskComplete(Constants.TASK_INSPECTION_DOWNLOADED);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only the search screen's return is handled, and resultCode and data are ignored.
		if (requestCode == Constants.ACTIVITY_SEARCH)
		{
			loadModuleTypeView();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.activity_home, menu);
		return true;
	}

}
