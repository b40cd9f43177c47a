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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the inspection types of selectedPermit (or, when opened from ActivityValidate, of the
 * inspection group selectedID) and lets the user tick one or more. Continue checks the dependency
 * rules of DependentInspectionsManager and then opens the date screen, or the submit screen for
 * Fire and 990/995 types.
 */
public class ActivityGroupCode extends Activity implements Task
{

	/**
	 * Static. Set by FragmentPermit before this screen starts; ActivityRenewPermitForm reads it too.
	 */
	public static Permit selectedPermit;
	/**
	 * The inspection group listed when ActivityValidate.isValidate is set.
	 */
	public static String selectedID = "";

	private DrawerLayout drawer;
	private RelativeLayout relaitveLayout_rightDrawer;
	private ListView listViewGroupCode;

	private CategoryManager categoryManager;
	private AdapterGroupCode adapterGroupCode;

	private ProgressDialog progressDialog;
	/**
	 * The list is fetched again once after a new login; a second failure stops there.
	 */
	private boolean loginRetried = false;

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
		getActionBar().setTitle(Constants.APP_TITLE_INSPECTION);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_group_code);
		initialization();

		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		ListView listViewRightDrawer = (ListView) findViewById(R.id.right_drawer);
		relaitveLayout_rightDrawer = (RelativeLayout) findViewById(R.id.relaitveLayout_rightDrawer);
		try
		{
			TextView textViewVersion = (TextView) findViewById(R.id.textViewVersion);
			textViewVersion.setText("Version: " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (Exception e)
		{
		}
		RightDrawer rightDrawer = new RightDrawer(ActivityGroupCode.this, ActivityGroupCode.this, R.layout.row_drawer, relaitveLayout_rightDrawer, listViewRightDrawer, drawer);
		rightDrawer.displayMenuList();

		TextView textViewEnvironment = (TextView) findViewById(R.id.environment);
		textViewEnvironment.setText(Constants.ACCELA_ENVIRONMENT);
		if (Constants.ACCELA_ENVIRONMENT.equalsIgnoreCase("PROD"))
		{
			findViewById(R.id.environment_box).setVisibility(View.GONE);
		}

		loadCategoriesFromBackend();
	}

	private void initialization()
	{
		categoryManager = new CategoryManager();
		listViewGroupCode = (ListView) findViewById(R.id.listViewGroupCode);
		adapterGroupCode = new AdapterGroupCode(ActivityGroupCode.this, R.layout.row_inspection_code_date, categoryManager);
		listViewGroupCode.setAdapter(adapterGroupCode);
		// A tap toggles the tick; several types may be ticked at once.
		listViewGroupCode.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Category category = categoryManager.getCategoryAt(position);
				category.setSelected(!category.isSelected());
				adapterGroupCode.notifyDataSetChanged();
			}
		});

		Button buttonContinue = (Button) findViewById(R.id.buttonContinue);
		buttonContinue.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				continueWithSelection();
			}
		});
	}

	/**
	 * The permit's inspection types, or the types of group selectedID when opened from
	 * ActivityValidate. Each text starts with the numeric inspection code, e.g. "110 Foundation".
	 */
	private void loadCategoriesFromBackend()
	{
		progressDialog = ProgressDialog.show(ActivityGroupCode.this, getString(R.string.txt_loading), getString(R.string.txt_pleasewait), true, false);
		if (Common.isInternetConnectionAvailable(ActivityGroupCode.this))
		{
			String url;
			if (ActivityValidate.isValidate)
			{
				url = Constants.URL + Constants.URL_CATEGORY + selectedID;
			} else
			{
				url = Constants.URL + Constants.URL_INSPECTION_TYPES.replace("____", selectedPermit.getId());
			}
			AccelaApis.client.get(url, new JsonHttpResponseHandler()
			{
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response)
				{
					super.onSuccess(statusCode, headers, response);
					progressDialog.dismiss();
					try
					{
						JSONArray resultArray = response.getJSONArray("result");
						categoryManager.Clear();
						for (int i = 0; i < resultArray.length(); i++)
						{
							JSONObject jsonObject = resultArray.getJSONObject(i);
							String text = jsonObject.getString("text");
							Category category = new Category();
							category.setId(jsonObject.getString("id"));
							// Upper case, as DependentInspectionsManager compares it.
							category.setDisplayName(text.toUpperCase());
							category.setSortingid(text.split(" ")[0]);
							categoryManager.addCategory(category);
						}
						Collections.sort(categoryManager.getCategoryList(), new ComparatorCategory());
						adapterGroupCode.notifyDataSetChanged();
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
				{
					super.onFailure(statusCode, headers, throwable, errorResponse);
					progressDialog.dismiss();
					// Any failure, a 401 included, logs in again and fetches the list once more.
					if (!loginRetried)
					{
						loginRetried = true;
						progressDialog = ProgressDialog.show(ActivityGroupCode.this, getString(R.string.txt_loading), getString(R.string.txt_pleasewait), true, false);
						AccelaApis accelaApis = new AccelaApis();
						accelaApis.loadAgencyLogin(ActivityGroupCode.this, ActivityGroupCode.this, Constants.TASK_LOGIN_GROUP_CODE);
					} else
					{
						Toast.makeText(ActivityGroupCode.this, getString(R.string.txt_error_unAuthorized), Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else
		{
			progressDialog.dismiss();
			Toast.makeText(ActivityGroupCode.this, getString(R.string.txt_error_internet), Toast.LENGTH_SHORT).show();
		}
	}

	private void continueWithSelection()
	{
		CategoryManager selectedCategories = new CategoryManager();
		for (Category category : categoryManager.getCategoryList())
		{
			if (category.isSelected())
			{
				selectedCategories.addCategory(category);
			}
		}
		if (selectedCategories.getSize() == 0)
		{
			displayAlert(getString(R.string.txt_msg_select_inspection_code));
			return;
		}

		DependentInspectionsManager dependentInspectionsManager = new DependentInspectionsManager();
		dependentInspectionsManager.initialize();
		// The construction type text is "res" or "com"; its value is the exemption type.
		ArrayList<DependentInspection> rules = dependentInspectionsManager.isDependencyCheckRequired(selectedCategories, selectedPermit.getConstructionTypeText(), selectedPermit.getConstructionTypeValue());
		if (rules.size() > 0)
		{
			loadInspectionsForDependencyCheck(selectedCategories, rules);
		} else
		{
			openNextScreen(selectedCategories);
		}
	}

	/**
	 * Fetches the permit's inspections, then its estimated value, then checks the rules.
	 */
	private void loadInspectionsForDependencyCheck(final CategoryManager selectedCategories, final ArrayList<DependentInspection> rules)
	{
		progressDialog = ProgressDialog.show(ActivityGroupCode.this, getString(R.string.txt_loading), getString(R.string.txt_pleasewait), true, false);
		String url = Constants.URL + Constants.URL_INSPECION_HISTORY;
		String json = "{\"recordId\" : {\"id\": " + JSONObject.quote(selectedPermit.getId()) + "}}";
		StringEntity entity = new StringEntity(json, "UTF-8");
		AccelaApis.client.post(ActivityGroupCode.this, url, entity, AccelaApis.contentType, new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				super.onSuccess(statusCode, headers, response);
				JSONArray inspections = response.optJSONArray("result");
				if (inspections == null)
				{
					inspections = new JSONArray();
				}
				loadEstimatedValue(selectedCategories, rules, inspections);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
			{
				super.onFailure(statusCode, headers, throwable, errorResponse);
				progressDialog.dismiss();
				displayAlert(Constants.strErrorTimeout);
			}
		});
	}

	private void loadEstimatedValue(final CategoryManager selectedCategories, final ArrayList<DependentInspection> rules, final JSONArray inspections)
	{
		String url = Constants.URL + Constants.URL_ADDITIONALINFORECORD.replace("____", selectedPermit.getId());
		AccelaApis.client.get(url, new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				super.onSuccess(statusCode, headers, response);
				progressDialog.dismiss();
				try
				{
					JSONArray resultArray = response.getJSONArray("result");
					if (resultArray.length() > 0 && resultArray.getJSONObject(0).has("estimatedTotalJobCost"))
					{
						selectedPermit.setEstimatedValue(resultArray.getJSONObject(0).getDouble("estimatedTotalJobCost"));
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				checkDependencies(selectedCategories, rules, inspections);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
			{
				super.onFailure(statusCode, headers, throwable, errorResponse);
				progressDialog.dismiss();
				displayAlert(Constants.strErrorTimeout);
			}
		});
	}

	/**
	 * Every required inspection of every group of each rule must be among the permit's inspections
	 * with status Approved, matched by the code that starts its type text. One whose
	 * leastValuationCost is above the permit's estimated value is not required.
	 */
	private void checkDependencies(CategoryManager selectedCategories, ArrayList<DependentInspection> rules, JSONArray inspections)
	{
		ArrayList<String> missing = new ArrayList<String>();
		for (DependentInspection rule : rules)
		{
			for (ArrayList<DependentInspection> group : rule.getArrayRequiredInspections())
			{
				for (DependentInspection required : group)
				{
					if (required.getLeastValuationCost() > selectedPermit.getEstimatedValue())
					{
						continue;
					}
					boolean approved = false;
					for (int i = 0; i < inspections.length(); i++)
					{
						JSONObject inspection = inspections.optJSONObject(i);
						String code = inspection.optJSONObject("type") != null ? inspection.optJSONObject("type").optString("text").split(" ")[0] : "";
						String status = inspection.optJSONObject("status") != null ? inspection.optJSONObject("status").optString("value") : "";
						if (code.equals(String.valueOf(required.getInspectionCode())) && status.equals("Approved"))
						{
							approved = true;
							break;
						}
					}
					String name = required.getInspectionCode() + " " + required.getInspectionName();
					if (!approved && !missing.contains(name))
					{
						missing.add(name);
					}
				}
			}
		}
		if (missing.size() > 0)
		{
			String message = getString(R.string.txt_msg_required_inspections_missing);
			for (String name : missing)
			{
				message += "\n" + name;
			}
			displayAlert(message);
			return;
		}
		openNextScreen(selectedCategories);
	}

	/**
	 * Fire and 990/995 types go straight to the submit screen, which asks for its own date choices;
	 * any other goes to the date screen.
	 */
	private void openNextScreen(CategoryManager selectedCategories)
	{
		Common.recordTypeId = new ArrayList<String>();
		for (Category category : selectedCategories.getCategoryList())
		{
			Common.recordTypeId.add(category.getId());
		}
		ActivityAvailableInspectionDate.inspType = Common.INSP_TYPE_DATE.PERMIT;
		if (Common.buttonTypeText.equals("Fire") || ActivitySubmitPermitInspection.is990or995InspectionSelected())
		{
			startActivityForResult(new Intent(ActivityGroupCode.this, ActivitySubmitPermitInspection.class), Constants.ACTIVITY_SUBMIT_PERMIT_INSPECTION);
		} else
		{
			startActivityForResult(new Intent(ActivityGroupCode.this, ActivityAvailableInspectionDate.class), Constants.ACTIVITY_SELECT_DATE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The flag is left set, so FragmentPermit reloads the inspections when this screen closes.
		if (ActivitySubmitPermitInspection.rescheduled)
		{
			finish();
		}
	}

	private void displayAlert(String message)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(message);
		alert.setPositiveButton(getString(R.string.txt_msg_ok), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		alert.setCancelable(true);
		alert.show();
	}

	@Override
	public void onTaskComplete(int taskCode)
	{
		// After the new login the list is fetched again.
		if (taskCode == Constants.TASK_LOGIN_GROUP_CODE)
		{
			progressDialog.dismiss();
			loadCategoriesFromBackend();
		}
	}

}
