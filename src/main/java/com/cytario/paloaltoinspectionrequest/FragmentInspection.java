/*
 * Shows a list of scheduled inspections from a static InspectionManager, with per-row buttons to
 * reschedule, cancel, or set a reminder, email or add a calendar event. A reload marks every real
 * permit in FragmentPermit.permitManager as downloading, clears the list and starts the loaders.
 * Each TASK_INSPECTION callback clears one permit's flag, and the list is drawn only once no
 * permit is still downloading. Cancelling sends an HTTP DELETE and records the outcome in
 * ErrorReport flags. A runnable posted to a Handler then reports the outcome, and an expired token
 * triggers a login whose completion retries the cancel through onTaskComplete.
 */
package com.cytario.paloaltoinspectionrequest;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Task so the loaders and the login call can report back through onTaskComplete with a
 * task code.
 */
public class FragmentInspection extends Fragment implements Task {
    public static final String TAG="FragmentInspection";
    /**
     * Static, so it outlives this fragment; the adapter, the row listeners and the detail screen
     * all index into it by row position, so its order must match the list on screen.
     */
    public static InspectionManager inspectionManagerDisplay =new InspectionManager();
    private TextView textViewError;
    private ListView listViewInspection;
    /**
     * Row position kept between a button click and a later callback (dialog Yes, share choice, or
     * retry after login); the cancel and share listeners both write it, so the latest click wins.
     */
    private int positionCancelInsp=0;
    /**
     * Counts TASK_INSPECTION completions since the last reload and is used as the index of the
     * permit whose load just finished; reset to 0 on reload and whenever the list is drawn.
     */
    public static int  inspectionCounter=0;
    /**
     * Overlay that stays visible while any permit is still downloading.
     */
    public static RelativeLayout relativeLayoutRefresh;
    private ProgressDialog progressDialog;

    private AdapterInspections adapterInspection;
    // Menu
    private Menu optionsMenu;
    private MenuItem refreshItem;
    /**
     * Starts true so a menu created before the first check shows the progress spinner.
     */
    private boolean refreshing=true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the refresh item does not exist.
        setHasOptionsMenu(true);
    }
    public FragmentInspection() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_inspection, null);
        listViewInspection = (ListView)rootView.findViewById(R.id.listViewInspections);
        textViewError = (TextView)rootView.findViewById(R.id.textViewInspectionError);
        relativeLayoutRefresh = (RelativeLayout)rootView.findViewById(R.id.relativeLayoutRefresh);
        // Each row button carries its list position as its view tag, so the listeners read the row
        // from the tag rather than from the click.
        clickListenerReschedule=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position=(Integer)v.getTag();
                // Passes the inspection to the date picker and submit screens through their static
                // fields, which must be set before the picker starts.
                ActivityAvailableInspectionDate.inspectionTypeId=inspectionManagerDisplay.getInspectionAt(position).getTypeId();
                ActivityAvailableInspectionDate.recordId=inspectionManagerDisplay.getInspectionAt(position).getRecordId();
                ActivityAvailableInspectionDate.inspectionId=inspectionManagerDisplay.getInspectionAt(position).getId();
                ActivityAvailableInspectionDate.strDateToMatch=inspectionManagerDisplay.getInspectionAt(position).getScheduleDate();
                ActivitySubmitPermitInspection.strName=inspectionManagerDisplay.getInspectionAt(position).getContactFirstName();
                ActivitySubmitPermitInspection.strPhoneNumber=inspectionManagerDisplay.getInspectionAt(position).getContactPhoneNumber();
                Inspection insp = inspectionManagerDisplay.getInspectionAt(position);
                try{
                    Calendar cal = Calendar.getInstance();
                    // Month gets +1 because Calendar.MONTH is zero-based; both sides get the same
                    // +1, so the string comparison is still correct, e.g. March gives "3" for
                    // today and for the inspection.
                    String today=""+cal.get(Calendar.DAY_OF_MONTH);
                    String todayM=""+(cal.get(Calendar.MONTH)+1);
                    String todayY=""+cal.get(Calendar.YEAR);

                    cal.setTime(insp.getDate());
                    String calDay=""+cal.get(Calendar.DAY_OF_MONTH);
                    String calM=""+(cal.get(Calendar.MONTH)+1);
                    String calY=""+cal.get(Calendar.YEAR);
                    Date now=new Date();
                    // Formatting now as "hh:mm aa" and parsing it back drops the date, so both
                    // values fall on the same epoch day and only the clock times are compared.
                    SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm aa");
                    String timeText = timeFormat.format(now);
                    Date fiveAM=timeFormat.parse("05:00 am");
                    // Compare only the time of day
                    Date nowTime=timeFormat.parse(timeText);

                    // Same-day cut-off: at 07:30 AM on the inspection day nowTime is after 05:00
                    // AM and all three date parts match, so the call dialog appears and the picker
                    // is never opened; at 04:59 AM, or for any other day, the picker opens.
                    if(nowTime.after(fiveAM)&& today.equalsIgnoreCase(calDay)&&todayM.equalsIgnoreCase(calM)&&todayY.equalsIgnoreCase(calY))
                    {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                        String msg="To cancel or re-schedule an appointment after 5:00am, please call (555) 555-0100.";

                        alertDialog.setMessage(msg);
                        alertDialog.setPositiveButton(getString(R.string.txt_msg_call), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:(555) 555-0100"));
                                startActivity(intent);

                            }
                        });
                        alertDialog.setNegativeButton(getString(R.string.txt_msg_close), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        alertDialog.setCancelable(true);
                        alertDialog.show();
                        return;
                    }
                }catch (Exception e){
                    Log.d("DateError",e.toString());

                }
                // Sets the picker's mode before it starts, since the picker reads this static
                // field.
                ActivityAvailableInspectionDate.inspType= Common.INSP_TYPE_DATE.INSPECTION;
                Intent rescheduleIntent=new Intent(getActivity(), ActivityAvailableInspectionDate.class);
                startActivityForResult(rescheduleIntent, Constants.ACTIVITY_SELECT_DATE);
            }
        };
        clickListenerCancel=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored in a field because the Yes handler and a retry after login both read it
                // after this method has returned.
                positionCancelInsp=(Integer)v.getTag();
                Inspection insp = inspectionManagerDisplay.getInspectionAt(positionCancelInsp);

                try{
                    Calendar cal = Calendar.getInstance();
                    String today=""+cal.get(Calendar.DAY_OF_MONTH);
                    String todayM=""+(cal.get(Calendar.MONTH)+1);
                    String todayY=""+cal.get(Calendar.YEAR);

                    cal.setTime(insp.getDate());
                    String calDay=""+cal.get(Calendar.DAY_OF_MONTH);
                    String calM=""+(cal.get(Calendar.MONTH)+1);
                    String calY=""+cal.get(Calendar.YEAR);
                    Date now=new Date();
                    SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm aa");
                    String timeText = timeFormat.format(now);
                    Date fiveAM=timeFormat.parse("05:00 am");
                    // Compare only the time of day
                    Date nowTime=timeFormat.parse(timeText);

                    if(nowTime.after(fiveAM)&& today.equalsIgnoreCase(calDay)&&todayM.equalsIgnoreCase(calM)&&todayY.equalsIgnoreCase(calY))
                    {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                        String msg="To cancel or re-schedule an appointment after 5:00am, please call (555) 555-0100.";

                        alertDialog.setMessage(msg);
                        alertDialog.setPositiveButton(getString(R.string.txt_msg_call), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:(555) 555-0100"));
                                startActivity(intent);

                            }
                        });
                        alertDialog.setNegativeButton(getString(R.string.txt_msg_close), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        alertDialog.setCancelable(true);
                        alertDialog.show();
                        return;
                    }
                }catch (Exception e){

                }
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                String title=(getString(R.string.txt_msg_cancelinspection));

                alertDialog.setMessage(title);
                alertDialog.setPositiveButton(getString(R.string.txt_msg_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The progress dialog must exist before the call, because the result
                        // runnable dismisses it unconditionally.
                        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.txt_loading), getString(R.string.txt_pleasewait), false, true);
                        cancelScheduledInspection(positionCancelInsp);
                    }
                });
                alertDialog.setNegativeButton(getString(R.string.txt_msg_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alertDialog.setCancelable(true);
                alertDialog.show();
            }
        };
        clickListenerShare=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                positionCancelInsp=(Integer)v.getTag();
                // Options to set a reminder, share via email or add to calendar
                MyAlertDialog myAlert = new MyAlertDialog(getActivity());
                myAlert.setTag(v.getTag());
                myAlert.setTitle("Choose an option");
                // The index passed to the click handler follows this array: 0 sets a reminder, 1
                // sends an email, 2 adds a calendar event.
                myAlert.setItems(new String[]{ "Set Notification","Email" , "Add to Calendar"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Inspection inspection = inspectionManagerDisplay.getInspectionAt(positionCancelInsp);

                        if(which==0){

                            // The reminder is a broadcast to AlarmReceiver that carries the
                            // inspection as an extra.
                            Intent i = new Intent(getActivity(),  AlarmReceiver.class);
                            // pass data to broad cast
                            i.putExtra("inspection",inspection);

                            AlarmManager am = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);

                            Calendar cal = Calendar.getInstance();
                            cal.setTime(inspection.getDate());
                            cal.set(Calendar.SECOND,0);
                            // Request code 0 and FLAG_UPDATE_CURRENT give every reminder the same
                            // PendingIntent, since extras do not count toward PendingIntent
                            // equality. Setting a second reminder therefore replaces the first
                            // alarm with the new inspection.
                            PendingIntent pi = PendingIntent.getBroadcast(getActivity(),
                                    0, i, PendingIntent.FLAG_UPDATE_CURRENT);
                            // Fires at the inspection's stored date and time, with seconds set to
                            // zero, waking the device if needed.
                            am.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis() , pi);

                            FragmentInspection.this.displayAlert("Automatic Notification is created on your device. You will receive a reminder on morning of your inspection date.");
                        }
                        if(which==1){
                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("text/html");
                            share.putExtra(Intent.EXTRA_EMAIL, "");
                            share.putExtra(Intent.EXTRA_SUBJECT, "Inspection Scheduled");
                            // The body is built from the schedule date parts, type, permit number
                            // and address, one per line.
                            share.putExtra(Intent.EXTRA_TEXT,
                                    "Scheduled Date: "+inspection.getScheduleDateDayString()+" "+inspection.getScheduleDateDay()+", "+inspection.getScheduleDateMonth()+" "+inspection.getScheduleDateYear()+"\n"+
                                            "Inspection Type: "+inspection.getTypeDisplay()+"\n"+
                                            "Permit No.: "+inspection.getCustomId()+"\n"+
                                            "Address: "+inspection.getAddress()+"\n");
                            startActivity(Intent.createChooser(share, "Send Email"));
                        }
                        if(which==2){
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(inspection.getDate());
                            // Opens the calendar app's event editor with fields prefilled instead
                            // of writing to the calendar directly; the end time is the start plus
                            // 3,600,000 ms (one hour), and allDay is set as well.
                            Intent intent = new Intent(Intent.ACTION_EDIT);
                            intent.setType("vnd.android.cursor.item/event");
                            intent.putExtra("beginTime",  cal.getTimeInMillis());
                            intent.putExtra("allDay", true);
                            intent.putExtra("endTime", cal.getTimeInMillis()+60*60*1000);
                            String title="Inspection Type: "+inspection.getTypeDisplay()+"\n"+
                                    "Permit No.: "+inspection.getCustomId()+"\n"+
                                    "Address: "+inspection.getAddress()+"\n";

                            intent.putExtra("title", title);
                            startActivity(intent);
                        }
                    }
                });

                // Only closes the chooser; nothing is scheduled or shared.
                myAlert.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                myAlert.show();
            }
        };
        // Shows the inspections that arrived before this fragment existed
        checkInspectionAndDisplay();
        return rootView;
    }
    private View.OnClickListener clickListenerCancel;
    private View.OnClickListener clickListenerReschedule;
    private View.OnClickListener clickListenerShare;
    /**
     * Builds a new adapter on each call rather than updating the old one. If the activity is
     * detached it does nothing, an empty list shows the message instead, and a null manager leaves
     * the views untouched.
     */
    private void displayInspectionRequest(){
        if(inspectionManagerDisplay!=null){
            if(inspectionManagerDisplay.getSize()>0){
                if(getActivity()!=null){
                    adapterInspection=new AdapterInspections(
                            getActivity(),
                            R.layout.row_inspection,
                            inspectionManagerDisplay,
                            clickListenerReschedule,
                            clickListenerCancel,
                            clickListenerShare
                    );
                    listViewInspection.setAdapter(adapterInspection);
                    listViewInspection.setOnItemClickListener(itemClickListener);

                    adapterInspection.notifyDataSetChanged();
                    listViewInspection.setVisibility(View.VISIBLE);
                    textViewError.setVisibility(View.GONE);
                }
            }else{
                listViewInspection.setVisibility(View.GONE);
                textViewError.setVisibility(View.VISIBLE);
                textViewError.setText("No inspections found.");
            }
        }
    }
    /**
     * Called after each load step; it draws the list only once every permit has finished, and
     * otherwise keeps the overlay up. relativeLayoutRefresh must already be set by onCreateView.
     */
    public void checkInspectionAndDisplay(){
        if(!isManagerBusy()){
            inspectionCounter=0;
            refreshing=false;
            setRefreshActionButtonState(refreshing);
            relativeLayoutRefresh.setVisibility(View.GONE);
            displayInspectionRequest();

        }else{
            relativeLayoutRefresh.setVisibility(View.VISIBLE);
        }
    }
    /**
     * An empty permit list counts as not busy, so the list is drawn at once.
     */
    private boolean isManagerBusy() {
        for(Permit permit: FragmentPermit.permitManager.getPermitList()){
            if(permit.isDownloading()){
                return true;
            }
        }
        return false;
    }


    /**
     * Every permit except the "loadMore" row is flagged as downloading so isManagerBusy stays true
     * until a TASK_INSPECTION callback has cleared each one. The list is cleared, the overlay and
     * spinner shown, and the counter reset before both loaders start, so callbacks count from
     * zero.
     */
    public void loadInspectionsFromBackend(){
        for(int i =0; i< FragmentPermit.permitManager.getSize(); i++){
            if(FragmentPermit.permitManager.getPermitAt(i).getName().equalsIgnoreCase("loadMore")){
                FragmentPermit.permitManager.getPermitAt(i).setDownloading(false);
            }else{
                FragmentPermit.permitManager.getPermitAt(i).setDownloading(true);
            }
        }
        // Clear the current list before reloading
        if(inspectionManagerDisplay!=null){
            inspectionManagerDisplay.Clear();
        }
        relativeLayoutRefresh.setVisibility(View.VISIBLE);
        refreshing=true;
        setRefreshActionButtonState(refreshing);
        inspectionCounter=0;
        Common.loadInspectionsFromRecordId(getActivity(), this, 0);
        Common.loadConditionsFromRecordId(getActivity(), this, 0);



    }
   /**
    * Cancels the inspection at the given row on the server, and on success removes it locally and
    * reloads everything.
    */
   public void cancelScheduledInspection(final int inspectionItemPosition){
        // Created on the calling UI thread, so the posted runnable can show toasts and dialogs
        // whatever thread the HTTP callback ran on.
        final Handler handler = new Handler();
        // Filled in by the paths below; the runnable checks the flags in a fixed order and reports
        // only the first one set, with success last.
        final ErrorReport errorReport=new ErrorReport();


        final Runnable runnable = new Runnable() {
            public void run() {
               // The progress dialog is always closed first; the token-expired branch shows it
               // again to cover the login.
               progressDialog.dismiss();
               if (!errorReport.internetWorking) {
                   Toast.makeText(getActivity(), getString(R.string.txt_error_internet), Toast.LENGTH_LONG).show();
               } else if (errorReport.parsingError) {
                   Toast.makeText(getActivity(), getString(R.string.txt_msg_errorcancellinginspection), Toast.LENGTH_LONG).show();
               } else if (errorReport.timeout) {
                   Toast.makeText(getActivity(), getString(R.string.txt_error_timeout), Toast.LENGTH_LONG).show();
               } else if (errorReport.unAuthorized) {
                   Toast.makeText(getActivity(), getString(R.string.txt_error_unAuthorized), Toast.LENGTH_LONG).show();

               } else if (errorReport.tokenExpired) {
                   progressDialog.show();

                   AccelaApis accelaApis = new AccelaApis();
                   // The login reports TASK_LOGIN_CANCEL_INSP to onTaskComplete, which repeats the
                   // cancel for positionCancelInsp.
                   accelaApis.loadAgencyLogin(getActivity(), FragmentInspection.this, Constants.TASK_LOGIN_CANCEL_INSP);

               } else if (errorReport.postedSuccessfully) {
                   // Redraws the list without the removed row, then starts a full reload from the
                   // server.
                   displayInspectionRequest();
                   loadInspectionsFromBackend();
               }
            }
        };
        // Nothing is sent when no connection is available; the runnable then says so.
        if(Common.isInternetConnectionAvailable(getActivity())){
            try {
                // The URL is the base URL, the cancel path, the inspection id, "/cancel", and a
                // lang query parameter from Common.lang.
                String url=Constants.URL+
                        Constants.URL_CANCEL_SCHEDULE+
                        inspectionManagerDisplay.getInspectionAt(inspectionItemPosition).getId()+
                        "/cancel"+
                        "?lang="+
                        Common.lang;

                AccelaApis.client.delete(url, new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            JSONArray jsonArray = response.getJSONArray("result");

                            // The first entry of "result" whose isSuccess is "true" (any case)
                            // removes the row and sets success; if no entry matches, no flag is
                            // set and the runnable only closes the progress dialog.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                if (jsonArray.getJSONObject(i).getString("isSuccess").equalsIgnoreCase("true")) {
                                    inspectionManagerDisplay.removeInspectionAt(inspectionItemPosition);
                                    adapterInspection.notifyDataSetChanged();
                                    errorReport.postedSuccessfully = true;

                                    break;
                                }
                            }

                            progressDialog.dismiss();
                        } catch (Exception e) {
                            // A missing "result" array or a missing field ends here and is
                            // reported as a cancel error.
                            errorReport.parsingError = true;
                        }
                        handler.post(runnable);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);

                        try {
                            // No response body on connection failures
                            if (errorResponse != null) {
                                // Reads the status from the error body: 401 sets tokenExpired,
                                // which leads to a login and retry, and 500 sets unAuthorized.
                                // Other statuses set no flag.
                                if (errorResponse.getInt("status") == 401) { // token expired
                                    errorReport.tokenExpired = true;
                                } else if (errorResponse.getInt("status") == 500) {
                                    errorReport.unAuthorized = true;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        // This alert appears on every failure, including one that will be retried
                        // after login.
                        FragmentInspection.this.displayAlert(getString(R.string.txt_msg_errorcancellingscheduledinsp));
                        handler.post(runnable);

                    }
                });
            } catch (Exception e) {
                // The request could not be built, e.g. the row is gone after a reload
                errorReport.parsingError = true;
                handler.post(runnable);
            }
        } else {
            // Offline, no request is made and the runnable shows the internet error.
            errorReport.internetWorking = false;
            handler.post(runnable);
        }
   }
    /**
     * Plain message dialog with a single OK button, used after setting a reminder and after a
     * failed cancel.
     */
    private void displayAlert(String msg){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        alertDialog.setMessage(msg);
        alertDialog.setPositiveButton(getString(R.string.txt_msg_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.setCancelable(true);
        alertDialog.show();


    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
    @Override
    public void onTaskComplete(int task) {
        if(task==Constants.TASK_LOGIN_CANCEL_INSP){
            progressDialog = ProgressDialog.show(getActivity(), getString(R.string.txt_loading), getString(R.string.txt_pleasewait), false, true);
            cancelScheduledInspection(positionCancelInsp);
        }else if(task==Constants.TASK_INSPECTION_DOWNLOADED){
            checkInspectionAndDisplay();
        }else if(task==Constants.TASK_INSPECTION){
            // Completions are matched to permits by arrival count, so the Nth TASK_INSPECTION
            // clears the downloading flag of permit N. The draw check runs after each completion.
            FragmentPermit.permitManager.getPermitAt(inspectionCounter).setDownloading(false);
            inspectionCounter++;
            checkInspectionAndDisplay();
        }
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
        this.optionsMenu = menu;
        // Inflate the menu items for use in the action bar
        inflater.inflate(R.menu.activity_home, menu);

        refreshItem = optionsMenu.findItem(R.id.menuRefresh);
        setRefreshActionButtonState(refreshing);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuRefresh: {
                // Reloads all inspections from the server rather than only redrawing the list.
                loadInspectionsFromBackend();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Before the menu exists this does nothing; the state is not lost, because onCreateOptionsMenu
     * applies the refreshing field once the menu is built.
     */
    public void setRefreshActionButtonState(final boolean refreshing) {
        if (optionsMenu != null && refreshItem != null) {

            if (refreshing) {
                refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            } else {
                refreshItem.setActionView(null);
            }
        }
    }

    // Refresh the list after returning from the detail screen or a reschedule
    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);

        if(requestCode == Constants.ACTIVITY_UPDATE_INSPECTION_DETAIL ){
            if(responseCode == getActivity().RESULT_OK){
                displayInspectionRequest();
            }
        }
        if(ActivitySubmitPermitInspection.rescheduled){
            ActivitySubmitPermitInspection.rescheduled=false;
            loadInspectionsFromBackend();
        }

    }
    // Opens the detail screen for the clicked inspection
    private AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Get the data for the clicked inspection
            ActivityUpdateContactDetail.inspection = inspectionManagerDisplay.getInspectionAt(position);
            Intent intent = new Intent(getActivity(), ActivityUpdateContactDetail.class);
            startActivityForResult(intent, Constants.ACTIVITY_UPDATE_INSPECTION_DETAIL);
        }
    };
}
