/*
 * Shows the searched permits in a list and drives inspection scheduling from it. onCreate starts a
 * conditions load behind a blocking progress dialog and builds three click listeners. onCreateView
 * binds the views and calls displayPermits, which rebuilds the adapter over the shared static
 * permitManager and appends a "loadMore" placeholder row when hasMore is set. Background loads
 * report back through onTaskComplete, which chains inspection and condition loads from
 * previousPosOfPermit and redraws the list. A schedule tap runs status, balance, hold and expiry
 * checks in that order before opening the group-code screen or a renew form.
 */
package com.cytario.paloaltoinspectionrequest;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPermit extends Fragment implements Task {

    public static final String TAG = "FragmentPermit";
    private ListView listViewPermit;
    private AdapterPermits adapterPermits;

    private TextView textViewError;
    /**
     * Static and never assigned in this class, so it must be set before onCreateView runs or
     * displayPermits fails on getSize(); its last element may be the "loadMore" placeholder.
     */
    public static PermitManager permitManager;
    /**
     * Stays -1 until a schedule tap passes the status check; loadPermitTypeById reads it as the
     * permit index.
     */
    public static int selectedPermitItemId = -1;

    private ProgressDialog progressDialog;

    private View.OnClickListener clickListenerLoadMore;
    private View.OnClickListener clickListenerInspectionHistory;
    private View.OnClickListener clickListenerScheduleInspection;
    /**
     * Only cleared here: displayPermits consumes it by appending one placeholder row and resetting
     * it to false.
     */
    public static boolean hasMore;
    private RelativeLayout relativeLayoutRefresh;
    /**
     * Index where the next round of inspection and condition loads starts; 0 for the first page,
     * then the placeholder's index after a load-more tap.
     */
    private int previousPosOfPermit = 0;
    private PermitType permitType;
    /**
     * True from a load-more tap until the next displayPermits call.
     */
    public static boolean loadMoreCalled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loads conditions from index 0; its TASK_PERMIT_CONDITIONS completion is the only path
        // that dismisses the dialog shown next.
        Common.loadConditionsFromRecordId(getActivity(), this, previousPosOfPermit);
        // Indeterminate and not cancelable (the last two arguments), so the user waits until
        // onTaskComplete dismisses it.
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.txt_loading),
                getString(R.string.txt_pleasewait), true, false);


        // onclick event OfLoadMore
        clickListenerLoadMore = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the refresh indicator that displayPermits hides again when the list is
                // redrawn.
                relativeLayoutRefresh.setVisibility(View.VISIBLE);
                loadMoreCalled = true;
                adapterPermits.notifyDataSetChanged();
                // Pages advance five records at a time. With 5 permits plus the placeholder, size
                // is 6, so previousPosOfPermit becomes 5, the placeholder's index, from which the
                // follow-up inspection and condition loads start.
                Common.PAGE_OFFSET += 5;
                previousPosOfPermit = permitManager.getSize() - 1;
                // These statuses go with the batch request, which is tagged TASK_PERMIT_RECORD so
                // onTaskComplete handles its completion.
                String status[] = {"Permit Issued", "Expired"};
                AccelaApis accelaApis = new AccelaApis();
                accelaApis.loadPermitRecordsFromBatch(getActivity(), FragmentPermit.this,
                        Constants.TASK_PERMIT_RECORD, ActivityHome.strBusinessName, ActivityHome.strLicenseNumber, ActivityHome.strPermitNumber,
                        ActivityHome.strStreetNo, ActivityHome.strStreetName, ActivityHome.strStreetSuffix,
                        Common.buttonTypeText, status);
            }
        };

        //onclick event OFInspectionHistory
        clickListenerInspectionHistory = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row's tag carries its position in permitManager.
                int position = (Integer) v.getTag();
                ActivityInspectionHistory.permit = permitManager.getPermitAt(position);
                startActivityForResult(new Intent(getActivity(), ActivityInspectionHistory.class),
                        Constants.ACTIVITY_INSPECTION_HISTORY);

            }
        };

        //onclick event of SchedulePermit
        clickListenerScheduleInspection = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                int position = (int) v.getTag();

                // The placeholder row added by displayPermits is named "loadMore" and can't be
                // scheduled.
                if (!permitManager.getPermitAt(position).getName().equalsIgnoreCase("loadMore")) {

                    ActivityGroupCode.selectedPermit = permitManager.getPermitAt(position);

                    // An invalid status goes straight to the reactivate dialog in the else branch,
                    // skipping the balance and hold checks.
                    boolean isValidStatus = ActivityGroupCode.selectedPermit.validatePermitStatus(permitManager.getPermitAt(position).getStatus());

                    if (isValidStatus) {
                        // Recorded before the balance and hold checks, so it stays set even if one
                        // of them blocks scheduling.
                        selectedPermitItemId = position;

                        Common.recordId = permitManager.getPermitAt(position).getIdManaged();

                        // Any balance above zero blocks scheduling; zero or a negative balance
                        // passes on.
                        if (Double.parseDouble(ActivityGroupCode.selectedPermit.getBalance()) > 0) {
                            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                            alertDialog.setMessage("To schedule an inspection, outstanding balance should be zero.");
                            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            alertDialog.show();
                            return;
                        }


                        // Checked only after the balance passes, so a permit with both a balance
                        // and a hold shows just the balance message.
                        boolean isHold = ActivityGroupCode.selectedPermit.holdConditionExists();

                        if (isHold) {
                            AlertDialog alertDialog1 = new AlertDialog.Builder(getActivity()).create();
                            alertDialog1.setMessage("Inspections cannot be scheduled. Please contact development center.");
                            alertDialog1.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alertDialog1.show();
                            return;
                        }


                        // Cleared before every path below that can open the group-code or renew
                        // screen.
                        ActivityValidate.isValidate = false;
                        // Three expiry states are handled; a value matching none of them leaves
                        // the tap with no visible effect.
                        if (permitManager.getPermitAt(position).getPermitExpiry().equals(Permit.NOT_EXPIRED)) {

                            openGroupCodeActivity();

                        } else if (permitManager.getPermitAt(position).getPermitExpiry().equals(Permit.EXPIRE)) {

                            String msg = "The permit has expired. Please reactivate it to schedule inspections.";
                            showPermitExpiryDialogue(getActivity(), "Reactivate Permit", msg, "Reactivate Permit", "Cancel", Permit.EXPIRE);

                        } else if (permitManager.getPermitAt(position).getPermitExpiry().equals(Permit.EXPIRE_IN_MONTH)) {

                            String title = "Request Extension";
                            String msg = "The permit will expire within 30 days. Do you want to renew it now?";
                            // Here the user may still schedule: the negative button opens the
                            // group-code screen instead of cancelling.
                            showPermitExpiryDialogue(getActivity(), title, msg, "Request Extension", "Continue to Schedule Inspection", Permit.EXPIRE_IN_MONTH);
                        }

                    }
                    else
                    {

                        // Same dialog as the expired case, so an invalid status is offered
                        // reactivation.
                        String msg = "The permit has expired. Please reactivate it to schedule inspections.";
                        showPermitExpiryDialogue(getActivity(), "Reactivate Permit", msg, "Reactivate Permit", "Cancel", Permit.EXPIRE);

                    }

                }
            }
        };
    }

    /**
     * This and openRenewPermitActivity share the ACTIVITY_CATEGORY request code; onActivityResult
     * does not look at it.
     */
    private void openGroupCodeActivity() {
        Intent intent = new Intent(getActivity(), ActivityGroupCode.class);
        startActivityForResult(intent, Constants.ACTIVITY_CATEGORY);
    }

    private void openRenewPermitActivity() {
        Intent intent = new Intent(getActivity(), ActivityRenewPermitForm.class);
        startActivityForResult(intent, Constants.ACTIVITY_CATEGORY);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_permit, null);
        listViewPermit = (ListView) rootView.findViewById(R.id.listViewPermit);
        textViewError = (TextView) rootView.findViewById(R.id.textViewPermitError);
        relativeLayoutRefresh = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutRefresh);


        // Called here so the list reflects whatever permitManager already holds when the view is
        // created.
        displayPermits();
        return rootView;
    }


    private void displayPermits() {
        // Resets the load-more state first, so the indicator and flag clear on every redraw,
        // including the empty-list case.
        relativeLayoutRefresh.setVisibility(View.GONE);
        loadMoreCalled = false;

        if (permitManager.getSize() > 0) {
            // Read before the adapter is replaced and restored with setSelectionFromTop, so a
            // redraw after load-more keeps the user's scroll place.
            int index = listViewPermit.getFirstVisiblePosition();

            // getActivity() returns null once the fragment is detached; a late task completion
            // then skips the redraw.
            if (getActivity() != null) {
                // A new adapter is built on each redraw, wired to the three listeners from
                // onCreate.
                adapterPermits = new AdapterPermits(getActivity(), R.layout.row_permit, permitManager, clickListenerLoadMore, clickListenerInspectionHistory, clickListenerScheduleInspection);
                listViewPermit.setAdapter(adapterPermits);
                adapterPermits.notifyDataSetChanged();
                listViewPermit.setVisibility(View.VISIBLE);
                textViewError.setVisibility(View.GONE);

                listViewPermit.setSelectionFromTop(index, 0);

                // Added after the adapter is set, and hasMore is cleared, so repeated redraws add
                // at most one placeholder per page that reported more.
                if (hasMore) {
                    Permit per = new Permit();
                    per.setName("loadMore");
                    per.setDownloading(false);
                    permitManager.addPermit(per);
                    hasMore = false;
                }
            }
        } else {
            listViewPermit.setVisibility(View.GONE);
            textViewError.setVisibility(View.VISIBLE);
            textViewError.setText(getString(R.string.txt_msg_nolistfound));
        }
    }


    @Override
    public void onTaskComplete(int taskId) {

        // Only logs; this task id triggers nothing else.
        if (taskId == Constants.TASK_PERMIT_V3_ADDRESS) {
            Log.e(TAG, "onTaskComplete: VE ADDRESSES");
        }

        // A new page has arrived: inspections and conditions are loaded starting at
        // previousPosOfPermit and the list is redrawn.
        if (taskId == Constants.TASK_PERMIT_RECORD) {
            FragmentInspection.inspectionCounter = previousPosOfPermit;
            Common.loadInspectionsFromRecordId(getActivity(), this, previousPosOfPermit);
            Common.loadConditionsFromRecordId(getActivity(), this, previousPosOfPermit);
            displayPermits();
        }

        // A separate if, so after the TASK_PERMIT_RECORD branch above the same taskId is also
        // tested against this chain.
        if (taskId == Constants.TASK_PERMIT_CONDITIONS) {
            progressDialog.dismiss();
            displayPermits();
        }
        else
        if (taskId == Constants.TASK_ADDRESS_RECORDID) {
            FragmentInspection.inspectionCounter = previousPosOfPermit;
            Common.loadInspectionsFromRecordId(getActivity(), this, previousPosOfPermit);
            Common.loadConditionsFromRecordId(getActivity(), this, previousPosOfPermit);
            displayPermits();
        } else if (taskId == Constants.TASK_LOGIN) {
            // After a login the selected permit's type is fetched, which opens the group-code
            // screen once the response arrives.
            loadPermitTypeById();

        } else if (taskId == Constants.TASK_INSPECTION) {
            // Each inspection completion clears the downloading flag of the permit at
            // inspectionCounter and moves on. Example: the counter starts at 5 after a second
            // page, so the first completion clears permit 5 and leaves the counter at 6.
            permitManager.getPermitAt(FragmentInspection.inspectionCounter).setDownloading(false);
            FragmentInspection.inspectionCounter++;
            // Forwards each download to the inspection fragment held statically on
            // ActivityPermitInspection, which must already exist.
            ActivityPermitInspection.fragmentInspection.onTaskComplete(Constants.TASK_INSPECTION_DOWNLOADED);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The flag is cleared before reloading, so one reschedule triggers one reload whichever
        // activity returned.
        if (ActivitySubmitPermitInspection.rescheduled == true) {
            ActivitySubmitPermitInspection.rescheduled = false;
            ActivityPermitInspection.fragmentInspection.loadInspectionsFromBackend();

        }

    }

    /**
     * Fetches the record type of the permit at selectedPermitItemId and, on success, opens the
     * group-code screen with its first inspection group. The request is asynchronous, so the
     * callbacks run after this method has returned.
     */
    private void loadPermitTypeById() {
        final ErrorReport errorReport = new ErrorReport();
        ActivityValidate.isValidate = false;

        if (Common.isInternetConnectionAvailable(getActivity())) {
            try {
                // URL is base + type path + the permit's typeId + a lang query parameter.
                String url = Constants.URL + Constants.URL_PERMIT_TYPE_ID + permitManager.getPermitAt(
                        selectedPermitItemId).getTypeId() + "?lang=" + Common.lang;
                AccelaApis.client.get(url, new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        try {
                            JSONObject jsonRecordType = response.getJSONObject("recordType");
                            permitType = new PermitType();

                            permitType.setPermitTypeModule(jsonRecordType.getString("module"));
                            permitType.setPermitTypeGroup(jsonRecordType.getString("group"));
                            permitType.setPermitTypeSubGroup(jsonRecordType.getString("subGroup"));

                            JSONArray jsonInspectionGroups = jsonRecordType.getJSONArray("inspectionGroups");
                            // Only the first inspection group is kept; with an empty array no
                            // group is set before it is read below.
                            if (jsonInspectionGroups.length() > 0) {
                                permitType.setPermitTypeInspectionGroups(jsonInspectionGroups.getString(0));
                            }
                            // Takes the inspection group from the type just read; permitType
                            // is null until the first answer.
                            ActivityGroupCode.selectedID = permitType.getPermitTypeInspectionGroups();
                            Intent intent = new Intent(getActivity(), ActivityGroupCode.class);
                            startActivityForResult(intent, Constants.ACTIVITY_CATEGORY);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        // No JSON body, e.g. on a timeout or connection failure
                        if (errorResponse == null) {
                            return;
                        }
                        try {
                            // The code comes from the "status" field of the JSON body, not the
                            // statusCode argument: 401 sets tokenExpired, 500 sets unAuthorized,
                            // other values set nothing.
                            if (errorResponse.getInt("status") == 401) {
                                errorReport.tokenExpired = true;
                            } else if (errorResponse.getInt("status") == 500) {
                                errorReport.unAuthorized = true;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

            } catch (Exception e) {
                // Any exception while building the URL or starting the request is recorded as a
                // parsing error.
                errorReport.parsingError = true;
            }

        } else {
            errorReport.internetWorking = false;
        }

        if (getActivity() != null) {
            if (getActivity().toString().contains("ActivityPermitInspection")) {

            }
        }
    }

    /**
     * Cancelable dialog with a single OK button that only dismisses.
     */
    private void displayAlert(String message) {
        //Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message)
                .setPositiveButton(getString(R.string.txt_msg_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.setCancelable(true);
        // Create and show the AlertDialog
        builder.show();
    }

    /**
     * Button labels double as action keys: each listener switches on its own label, so a label
     * must match a case string exactly to do more than close. Example: the 30-day warning passes
     * "Request Extension" and "Continue to Schedule Inspection", which open the renew form and the
     * group-code screen.
     */
    private void showPermitExpiryDialogue(Context context, String title, String msg, final String positiveBtn, final String negativeBtnTxt, final String expiryType) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(title);

        // Setting Dialog Message
        alertDialog.setMessage(msg);

        alertDialog.setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (positiveBtn) {
                    case "OK":
                        dialog.dismiss();
                        break;
                    case "Reactivate Permit":
                        openRenewPermitActivity();
                        dialog.dismiss();
                        break;
                    case "Request Extension":
                        openRenewPermitActivity();
                        dialog.dismiss();
                        break;
                }
            }
        });

        // An empty negative label leaves the dialog with only the positive button.
        if (!negativeBtnTxt.equals("")) {
            alertDialog.setNegativeButton(negativeBtnTxt, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (negativeBtnTxt) {
                        case "Cancel":
                            dialog.dismiss();
                            break;
                        case "Continue to Schedule Inspection":
                            openGroupCodeActivity();
                            dialog.dismiss();
                            break;
                    }
                }
            });
        }

        // Showing Alert Message
        alertDialog.create().show();
    }
}
