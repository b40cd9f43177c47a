/*
 * Shows the past inspections of one permit, the static permit field, which is not assigned in this
 * class. onCreate fills the header from that permit, sets up the right drawer and the environment
 * banner, then posts a history request whose completedDateTo is three days after today. The
 * success handler drops scheduled, undated and future entries, builds and sorts a new
 * InspectionManager, and redraws the screen. On a 401 body it logs in again, and onTaskComplete
 * repeats the request.
 */
package com.cytario.paloaltoinspectionrequest;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityInspectionHistory extends Activity implements Task
{

	/**
	 * Supplies both the header text and the record id sent in the history request.
	 */
	public static Permit permit = new Permit();

	private DrawerLayout drawer;
	private RelativeLayout relaitveLayout_rightDrawer;
	private TextView textViewRecordNumber, textViewPermitType, textViewAddress, textViewDescription, textViewMessage;
	private ListView listViewInspectionHistory;

	/**
	 * Stays null until a response with at least one result arrives, so the no-history message
	 * shows until then.
	 */
	private InspectionManager inspectionManager;

	private ProgressDialog progressDialog;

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
		getActionBar().setTitle(getString(R.string.txt_inspection_history));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_inspection_history);
		// initialization runs before the history is fetched, so the header and the empty message
		// show at once, since inspectionManager is still null.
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
		RightDrawer rightDrawer = new RightDrawer(ActivityInspectionHistory.this, ActivityInspectionHistory.this, R.layout.row_drawer, relaitveLayout_rightDrawer, listViewRightDrawer, drawer);
		rightDrawer.displayMenuList();

		TextView textViewEnvironment = (TextView) findViewById(R.id.environment);
		textViewEnvironment.setText(Constants.ACCELA_ENVIRONMENT);
		// The environment banner is hidden only for PROD, compared without regard to case.
		if (Constants.ACCELA_ENVIRONMENT.equalsIgnoreCase("PROD"))
		{
			findViewById(R.id.environment_box).setVisibility(View.GONE);
		}

		loadInspectionDetailFromBackend();
	}

	private void initialization()
	{
		textViewRecordNumber = (TextView) findViewById(R.id.textViewPermitRecordNo);
		textViewPermitType = (TextView) findViewById(R.id.textViewPermitType);
		textViewAddress = (TextView) findViewById(R.id.textViewPermitAddress);
		textViewDescription = (TextView) findViewById(R.id.textViewDescription);
		textViewMessage = (TextView) findViewById(R.id.textViewMessage);

		listViewInspectionHistory = (ListView) findViewById(R.id.listViewInspectionHistory);

		displayInspectionHistory();
	}

	/**
	 * Called once on create and again after each successful response, so it must handle both a
	 * null and a filled manager.
	 */
	private void displayInspectionHistory()
	{
		findViewById(R.id.linearLayoutText).setVisibility(View.VISIBLE);

		textViewRecordNumber.setText(permit.getCustomId());
		textViewPermitType.setText(permit.getTypeDisplay());
		textViewAddress.setText(permit.getAddress());
		textViewDescription.setText(permit.getDescription());

		if (inspectionManager != null && inspectionManager.getSize() > 0)
		{
			textViewMessage.setVisibility(View.INVISIBLE);
			listViewInspectionHistory.setVisibility(View.VISIBLE);

			AdapterInspectionHistory adapterInspectionHistory = new AdapterInspectionHistory(ActivityInspectionHistory.this, R.layout.row_inspection_history, inspectionManager);
			listViewInspectionHistory.setAdapter(adapterInspectionHistory);
			// A fresh adapter is made on every call, so the list always shows the current manager.
			adapterInspectionHistory.notifyDataSetChanged();
		} else
		{
			textViewMessage.setVisibility(View.VISIBLE);
			listViewInspectionHistory.setVisibility(View.INVISIBLE);
		}
	}

	private void loadInspectionDetailFromBackend()
	{
		// The non-cancellable dialog is closed on success, on failure, or at once when offline.
		progressDialog = ProgressDialog.show(ActivityInspectionHistory.this, getString(R.string.txt_loading), getString(R.string.txt_pleasewait), true, false);
		final ErrorReport errorReport = new ErrorReport();
		if (Common.isInternetConnectionAvailable(ActivityInspectionHistory.this))
		{
			String url = Constants.URL + Constants.URL_INSPECTIONSHISTORY_V4;
			SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd");
			Calendar cal = Calendar.getInstance();
			// The upper bound is today plus three days, formatted as yyyy-MM-dd.
			cal.add(Calendar.DATE, 3);
			String currentDate = spf.format(cal.getTime());
			// Placeholders are filled by plain text replacement. The key recordId differs in case
			// from the placeholder recordid, so only the value is replaced.
			String json = "{\"recordId\" : {\"id\": \"recordid\"},\"completedDateTo\" : \"dateto\"}";
			json = json.replace("recordid", permit.getId());
			json = json.replace("dateto", currentDate);

			StringEntity entity = new StringEntity(json, "UTF-8");
			AccelaApis.client.post(ActivityInspectionHistory.this, url, entity, AccelaApis.contentType, new JsonHttpResponseHandler()
			{
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response)
				{
					super.onSuccess(statusCode, headers, response);
					progressDialog.dismiss();
					try
					{
						// A body without "result" throws here, and the catch below skips the
						// redraw.
						JSONArray resultArray = response.getJSONArray("result");
						// An empty result keeps the previous manager, or null on first load, and
						// the redraw then shows the no-history message.
						if (resultArray.length() > 0)
						{
							// A new manager is made per response, so a retry after login does not
							// append duplicates.
							inspectionManager = new InspectionManager();
							for (int i = 0; i < resultArray.length(); i++)
							{
								JSONObject jsonObject = resultArray.getJSONObject(i);
								if (jsonObject.has("status"))
								{
									String statusType = jsonObject.getJSONObject("status").getString("value");
									// Entries whose status value is exactly "Scheduled" are left
									// out of the history.
									if (statusType.equals("Scheduled"))
									{
										continue;
									}
								}

								Inspection inspection = new Inspection();
								// Presence of "submitDate" gates reading "completedDate".
								if (jsonObject.has("submitDate"))
								{
									String fromDate = jsonObject.optString("completedDate");
									// An entry with an empty or no completion date is skipped.
									if (fromDate.equals(""))
									{
										continue;
									}
									SimpleDateFormat fromDateTimeSpf = new SimpleDateFormat("yyyy-MM-dd");
									Date completedDate = null;
									try
									{
										completedDate = fromDateTimeSpf.parse(fromDate);
									} catch (ParseException e1)
									{
										e1.printStackTrace();
									}
									Calendar currentCalendar = Calendar.getInstance();
									Date currentDateTime = currentCalendar.getTime();
									// Completions later than now are dropped, even though the
									// request allows dates up to three days ahead.
									if (currentDateTime.before(completedDate))
									{
										continue;
									}
									// The completion date is split into a two-digit day, an
									// abbreviated month name in the default locale and a
									// four-digit year, and is also stored as epoch milliseconds
									// and as yyyy-MM-dd.
									SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
									SimpleDateFormat monthFormat = new SimpleDateFormat("MMM");
									SimpleDateFormat spf2 = new SimpleDateFormat("yyyy-MM-dd");
									SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
									String dayString = dayFormat.format(completedDate);
									String monthString = monthFormat.format(completedDate);
									String yearString = yearFormat.format(completedDate);
									inspection.setScheduleDateDay(dayString);
									inspection.setScheduleDateMonth(monthString);
									inspection.setScheduleDateYear(yearString);
									inspection.setDateTimeStamp(String.valueOf(completedDate.getTime()));
									inspection.setScheduleDate(spf2.format(completedDate));
								}
								if (jsonObject.has("type"))
								{
									inspection.setName(jsonObject.getJSONObject("type").getString("value"));
								}
								if (jsonObject.has("status"))
								{
									inspection.setStatus(jsonObject.getJSONObject("status").getString("value"));
								}
								// Missing inspector names and missing comments both show as "N/A".
								if (jsonObject.has("inspectorFullName"))
								{
									inspection.setInspectordisplay(jsonObject.getString("inspectorFullName"));
								} else
								{
									inspection.setInspectordisplay("N/A");
								}
								String comments = "";
								if (jsonObject.has("comments"))
								{
									JSONArray commentsArray = jsonObject.getJSONArray("comments");
									for (int j = 0; j < commentsArray.length(); j++)
									{
										JSONObject commentsJsonObject = commentsArray.getJSONObject(j);
										// Each comment's content is followed by two newlines, so
										// three comments give three blocks separated by blank
										// lines, plus a trailing blank line.
										comments += commentsJsonObject.getString("content");
										comments += "\n\n";
									}
								}
								if (!comments.equals(""))
								{
									inspection.setComments(comments);
								} else
								{
									inspection.setComments("N/A");
								}
								inspectionManager.addInspection(inspection);
							}
							// The order comes from ComparatorInspections, applied to the manager's
							// own list.
							Collections.sort(inspectionManager.getInspectionList(), new ComparatorInspections());
						}
						displayInspectionHistory();
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
				{
					super.onFailure(statusCode, headers, throwable, errorResponse);
					progressDialog.dismiss();
					// No response body is available when the request fails before reaching the server
					if (errorResponse == null)
					{
						return;
					}
					try
					{
						// The status is read from the response body, not from statusCode. 401 logs in
						// again, and TASK_LOGIN fetches the history once more; 500 shows the
						// unauthorized toast, and 0 the no-internet toast.
						if (errorResponse.getInt("status") == 401)
						{
							errorReport.tokenExpired = true;
							new AccelaApis().loadAgencyLogin(ActivityInspectionHistory.this, ActivityInspectionHistory.this, Constants.TASK_LOGIN);
						} else if (errorResponse.getInt("status") == 500)
						{
							errorReport.unAuthorized = true;
							Toast.makeText(ActivityInspectionHistory.this, getString(R.string.txt_error_unAuthorized), Toast.LENGTH_SHORT).show();
						} else if (errorResponse.getInt("status") == 0)
						{
							Toast.makeText(ActivityInspectionHistory.this, getString(R.string.txt_error_internet), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			});
		} else
		{
			progressDialog.dismiss();
			Toast.makeText(ActivityInspectionHistory.this, getString(R.string.txt_error_internet), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onTaskComplete(int taskCode) 
	{
		// Only TASK_LOGIN is handled, and it repeats the history request after a re-login from the
		// 401 path.
		if(taskCode == Constants.TASK_LOGIN)
		{
			loadInspectionDetailFromBackend();
		}
		
	}

}
