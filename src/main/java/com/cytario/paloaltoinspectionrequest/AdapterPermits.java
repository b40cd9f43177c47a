/*
 * Shows a PermitManager's permits as list rows and turns the last row into a load-more control
 * when that entry's name is "LoadMore". Permit rows get history and schedule buttons tagged with
 * their position, and an expiration date colored by the permit's expiry state. The load-more row
 * reads the static FragmentPermit.loadMoreCalled flag each time it is drawn and shows either the
 * button or a progress bar. Static helpers at the end parse dates, shift them by days and give
 * today's date at midnight.
 */
package com.cytario.paloaltoinspectionrequest;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AdapterPermits extends ArrayAdapter<Permit>
{
    //---Variables---------------------------------------------------------------------------
    private PermitManager permitManager;
    /**
     * Both dates are set once in the constructor, to today at midnight and 30 days after that.
     * They do not move while the adapter lives.
     */
    Date currentDate = null;
    Date monthFromCurrentDate = null;
    private View.OnClickListener clickListenerLoadMore;
    private View.OnClickListener clickListenerInspectionHistory;
    private View.OnClickListener clickListenerScheduleInspection;
    //===========================Constructor=======================================================================================
    public AdapterPermits(Context context, int resource,
                          PermitManager _permitManager,
                          View.OnClickListener _clickListenerLoadMore,
                          View.OnClickListener _clickListenerInspectionHistory,
                          View.OnClickListener _clickListenerScheduleInspection)
    {
        // The base adapter's count comes from the manager's list, which getView indexes through
        // the manager.
        super(context, resource, _permitManager.getPermitList());
        this.permitManager = _permitManager;
        this.clickListenerLoadMore = _clickListenerLoadMore;
        this.clickListenerInspectionHistory = _clickListenerInspectionHistory;
        this.clickListenerScheduleInspection = _clickListenerScheduleInspection;

        this.currentDate = getCurrentDate();
        this.monthFromCurrentDate = addDays(currentDate,30);
    }
    //--------------------------------------------------------------------------------------------------------------------------
    public View getView(int position, View convertView, ViewGroup parent)
    {
        try
        {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Only the final position can become the load-more row, and only if its item's name
            // equals "LoadMore" ignoring case. Every other row, including a real permit in last
            // place, gets the permit layout.
            if (position != permitManager.getSize()- 1)
                convertView = loadPermitView(convertView, inflater, position);
            else if (this.permitManager.getPermitAt(position).getName().equalsIgnoreCase("LoadMore"))
            {
                convertView = loadMoreView(convertView, inflater, position);
            }
            else
                convertView = loadPermitView(convertView, inflater, position);
        }
        catch (Exception e) { }
        return convertView;
    }

    private View loadPermitView(View row, LayoutInflater inflater, int position)
    {
        View view = inflater.inflate(R.layout.row_permit, null);
        Permit permitObj = this.permitManager.getPermitAt(position);

        TextView textViewPermitInspectionDate   = (TextView)view.findViewById(R.id.textViewPermitInspectionDate);
        TextView textViewPermitName             = (TextView)view.findViewById(R.id.textViewPermitName);
        TextView textViewPermitInspection       = (TextView)view.findViewById(R.id.textViewPermitInspection);
        TextView textViewPermitRecordNo         = (TextView)view.findViewById(R.id.textViewPermitRecordNo);
        TextView textViewApplicant              = (TextView)view.findViewById(R.id.textViewApplicant);
        TextView textViewPermitType             = (TextView)view.findViewById(R.id.textViewPermitType);
        TextView textViewPermitAddress          = (TextView)view.findViewById(R.id.textViewPermitAddress);
        TextView textViewPermitDescription      = (TextView)view.findViewById(R.id.textViewDescription);
        TextView textViewPermitDate             = (TextView)view.findViewById(R.id.textViewPermitDate);

        Button buttonInspectionHistory = (Button)view.findViewById(R.id.buttonInspectionHistory);
        buttonInspectionHistory.setOnClickListener(this.clickListenerInspectionHistory);
        Button buttonScheduleInspection = (Button)view.findViewById(R.id.buttonScheduleInspection);
        buttonScheduleInspection.setOnClickListener(this.clickListenerScheduleInspection);

        // Tags carry the row position, so the shared history and schedule listeners can tell which
        // permit was tapped.
        buttonInspectionHistory.setTag(position);
        buttonScheduleInspection.setTag(position);

        textViewPermitType.setText(permitObj.getTypeDisplay());
        textViewPermitInspectionDate.setText(permitObj.getOpenedDate());
        textViewPermitName.setText(permitObj.getName());
        textViewPermitInspection.setText(permitObj.getStatus());
        textViewPermitRecordNo.setText(permitObj.getCustomId());
        textViewApplicant.setText(permitObj.getBusinessName());
        textViewPermitAddress.setText(permitObj.getAddress());
        textViewPermitDescription.setText(permitObj.getDescription());
        // An empty expiration string skips both coloring and text, so the date view keeps its
        // layout defaults.
        if (!permitObj.getCustomFormPermitExpirationDate().equals("")) {


            // Not expired is green, expired is red, and expiring within a month uses the orange
            // resource. Any other state keeps the default text color.
            if (permitObj.getPermitExpiry().equals(Permit.NOT_EXPIRED))
                textViewPermitDate.setTextColor(ContextCompat.getColor(getContext(),R.color.buttonGreen));

            else if (permitObj.getPermitExpiry().equals(Permit.EXPIRE))
                textViewPermitDate.setTextColor((Color.RED));

            else if (permitObj.getPermitExpiry().equals(Permit.EXPIRE_IN_MONTH))
                textViewPermitDate.setTextColor(ContextCompat.getColor(getContext(), R.color.orange));

            // The label comes from a string resource, and the date is appended directly after it.
            textViewPermitDate.setText(String.format(getContext().getResources().getString(R.string.txt_Permit_Exp_Date) + permitObj.getCustomFormPermitExpirationDate()));
        }
        View bar = view.findViewById(R.id.relativeLayoutBar);
        // The bar section is hidden on every permit row.
        bar.setVisibility(View.GONE);
        return view;
    }
    //--------------------------------------------------------------------------------
    private View loadMoreView(View row, LayoutInflater inflater, int position)
    {
        View view = inflater.inflate(R.layout.row_load_more, null);

        Button button = (Button)view.findViewById(R.id.buttonLoadMore);
        ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.progressBarLoadMore);
        button.setOnClickListener(this.clickListenerLoadMore);
        // While a load is in progress (flag true), the button is removed and the progress bar
        // shown; otherwise the reverse.
        if (FragmentPermit.loadMoreCalled == true)
        {
            button.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
        else
        {
            button.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        return view;
    }
    //-------------------
    private boolean isDateEqual(String date1, String date2)
    {
        SimpleDateFormat simpleDateFormat;
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date d1,d2;
        try
        {
            d1 = simpleDateFormat.parse(date1);
            d2 = simpleDateFormat.parse(date2);
            return (d1.getTime() == d2.getTime());
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Parses strDate with strDateFormat, then formats and re-parses it with requiredFormat to drop
     * the fields that format lacks. For example, a requiredFormat of yyyy-MM-dd resets any time of
     * day to midnight. Null, empty or unparsable input returns null.
     */
    public static final Date convertStringToDate(String strDate, String strDateFormat, String requiredFormat)
    {
        if(strDate != null && !strDate.equals(""))
        {
            try
            {
                SimpleDateFormat sdf = new SimpleDateFormat(strDateFormat);
                Date date = sdf.parse(strDate);
                if (date!=null) {
                    SimpleDateFormat requiredSDF = new SimpleDateFormat(requiredFormat);
                    return requiredSDF.parse(requiredSDF.format(date));
                }
            }
            catch (Exception e) {}
        }
        return null;
    }
    public static Date addDays(Date date, int days)
    {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);
        // This is calendar arithmetic, so adding 30 days rolls correctly across month and year
        // ends and keeps the time of day.
        cal.add(Calendar.DATE, days);
        return cal.getTime();

    }
    /**
     * Formats now as yyyy-MM-dd and parses it back, giving midnight at the start of today in the
     * default time zone. Returns null if that fails.
     */
    public static Date getCurrentDate(){
        try {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            return df.parse(df.format(calendar.getTime()));
        }catch (Exception e){}
        return null;
    }
}
