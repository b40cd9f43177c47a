/*
 * Renders each upcoming Inspection as a row with its schedule, permit, contact, status and
 * expected arrival window. It wires the row's reschedule, cancel and share controls to listeners
 * supplied by the caller. Each control is tagged with its row position, so one shared listener can
 * read the tag to find the inspection. getView delegates to loadInspectionView, which inflates a
 * new row per call and reads the item from the InspectionManager whose list backs the adapter.
 */
package com.cytario.paloaltoinspectionrequest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class AdapterInspections extends ArrayAdapter<Inspection>
{
//---Variables---------------------------------------------------------------------------
    private InspectionManager inspectionManager;
	/**
	 * All rows share these listeners. The row a click came from travels in the tapped view's tag,
	 * set to the position.
	 */
	private View.OnClickListener clickListenerReschedule;
	private View.OnClickListener clickListenerCancel;
	private View.OnClickListener clickListenerShare;
//===========================Constructor=======================================================================================
    public AdapterInspections(Context context, int resource,                         
									InspectionManager _inspectionManager,
									View.OnClickListener _clickListenerReschedule,
									View.OnClickListener _clickListenerCancel,
									View.OnClickListener _clickListenerShare)
    {
        super(context, resource, _inspectionManager.getInspectionList());
		this.inspectionManager = _inspectionManager;
		this.clickListenerReschedule = _clickListenerReschedule;
		this.clickListenerCancel = _clickListenerCancel;
		this.clickListenerShare = _clickListenerShare;
    }
//--------------------------------------------------------------------------------------------------------------------------
    public View getView(int position, View convertView, ViewGroup parent)
    {
        try
        {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = loadInspectionView(convertView, inflater, position);

        }    
        catch (Exception e)
        {
            // Unlike the other adapters, failures are logged. Because the assignment above never
            // completed, the caller's convertView (possibly null) is returned.
            e.printStackTrace();
        }
        return convertView;
    }
//-------------------------------------------------------------------------------------------------------------------------- 
    private View loadInspectionView(View row, LayoutInflater inflater, int position)
    {
        View view = inflater.inflate(R.layout.row_inspection, null);
        Inspection inspectionObj = this.inspectionManager.getInspectionAt(position);

        Button buttonReschedule                     = (Button)view.findViewById(R.id.buttonReschedule);
        Button buttonCancel                         = (Button)view.findViewById(R.id.buttonCancel);
        ImageView imageViewShare                    = (ImageView)view.findViewById(R.id.imageViewShare);
        TextView textViewInspectionNo               = (TextView)view.findViewById(R.id.textViewInspectionNo);
        TextView textViewInspection                 = (TextView)view.findViewById(R.id.textViewInspection);
        TextView textViewPermitRecordNo             = (TextView)view.findViewById(R.id.textViewPermitRecordNo);
        TextView textViewPermitAddress              = (TextView)view.findViewById(R.id.textViewPermitAddress);
        TextView textViewPermitInspectorName        = (TextView)view.findViewById(R.id.textViewPermitInspectorName);
        TextView textViewAMPM                       = (TextView)view.findViewById(R.id.textViewAMPM);
        TextView textViewDateNo                     = (TextView)view.findViewById(R.id.textViewDateNo);
		TextView textViewDateMonth                  = (TextView)view.findViewById(R.id.textViewDateMonth);
        TextView textViewDateYear                   = (TextView)view.findViewById(R.id.textViewDateYear);
        TextView textViewContact                    = (TextView)view.findViewById(R.id.textViewContact);
        TextView textViewStatus                     = (TextView)view.findViewById(R.id.textViewStatus);
        TextView textViewExpectedTime               = (TextView)view.findViewById(R.id.textViewExpectedTime);

        // An empty schedule date means the inspection has no slot yet. The date fields are
        // blanked, and share and reschedule lose their listeners and become INVISIBLE, which keeps
        // their layout space, unlike GONE.
        if(inspectionObj.getScheduleDate().equalsIgnoreCase("")){
            textViewAMPM.setText("");
            textViewDateNo.setText("");
            textViewDateMonth.setText("");
            textViewDateYear.setText("");
            imageViewShare.setOnClickListener(null);
            imageViewShare.setTag(position);
            buttonReschedule.setOnClickListener(null);
            buttonReschedule.setTag(position);
            imageViewShare.setVisibility(View.INVISIBLE);
            buttonReschedule.setVisibility(View.INVISIBLE);
        }else{
            // Only "AM" and "PM" (any case) are mapped. Any other value leaves the time-of-day
            // label at its layout default.
            if(inspectionObj.getAmpm().equalsIgnoreCase("AM")){
                textViewAMPM.setText("MORNING");
            }
            if(inspectionObj.getAmpm().equalsIgnoreCase("PM")){
                textViewAMPM.setText("AFTERNOON");
            }
            textViewDateNo.setText(inspectionObj.getScheduleDateDay());
            textViewDateMonth.setText(inspectionObj.getScheduleDateMonth());
            textViewDateYear.setText(inspectionObj.getScheduleDateYear());

            buttonReschedule.setOnClickListener(this.clickListenerReschedule);
            buttonReschedule.setTag(position);
            imageViewShare.setOnClickListener(this.clickListenerShare);
            imageViewShare.setTag(position);

        }

        textViewInspectionNo.setText(inspectionObj.getRecordId());
        textViewInspection.setText(inspectionObj.getTypeDisplay());

        textViewPermitRecordNo.setText(inspectionObj.getCustomId());
        textViewPermitAddress.setText(inspectionObj.getAddress());

        textViewPermitInspectorName.setText("");
        // This is the same rule as the history adapter: one fixed display name, compared ignoring
        // case, is never shown.
        if(!inspectionObj.getInspectordisplay().equalsIgnoreCase("Casey Whitmore")){
            textViewPermitInspectorName.setText(inspectionObj.getInspectordisplay());
        }


        // Contact is shown as "first name,phone". The placeholder replaces it only when both parts
        // are empty; if just one is empty, the other is shown next to a lone comma.
        textViewContact.setText(inspectionObj.getContactFirstName()+","+inspectionObj.getContactPhoneNumber());
        if(inspectionObj.getContactFirstName().equalsIgnoreCase("") &&
                inspectionObj.getContactPhoneNumber().equalsIgnoreCase("")){
            textViewContact.setText("(No contact number)");
        }


        textViewStatus.setText(inspectionObj.getStatus());
		// The expected-time label starts empty and is set only when the priority falls in one of
		// the hundred-wide bands from 700 to 1499. The bands do not overlap, so at most one
		// applies.
		textViewExpectedTime.setText("");

        int iPriorety = inspectionObj.getPriority();

        // Worked example: priority 1030 lies in 1000–1099 and shows "10:00 AM – 12:00 PM".
        // Priority 650 or 1500 matches no band and leaves the label blank.
        if(iPriorety>=700 && iPriorety<=799){ textViewExpectedTime.setText("7:30 AM – 9:00 AM"); }

        if(iPriorety>=800 && iPriorety<=899){  textViewExpectedTime.setText("8:00 AM – 10:00 AM"); }

        if(iPriorety>=900 && iPriorety<=999){  textViewExpectedTime.setText("9:00 AM – 11:00 AM"); }

        if(iPriorety>=1000 && iPriorety<=1099){  textViewExpectedTime.setText("10:00 AM – 12:00 PM"); }

        if(iPriorety>=1100 && iPriorety<=1199){  textViewExpectedTime.setText("11:00 AM – 1:00 PM"); }

        if(iPriorety>=1200 && iPriorety<=1299){  textViewExpectedTime.setText("12:00 PM – 2:00 PM"); }

        if(iPriorety>=1300 && iPriorety<=1399){  textViewExpectedTime.setText("1:00 PM – 3:00 PM"); }

        if(iPriorety>=1400 && iPriorety<=1499){  textViewExpectedTime.setText("2:00 PM – 4:00 PM"); }

		// Cancel is wired for every row, including inspections with no schedule date, whose other
		// two controls are disabled above.
		buttonCancel.setOnClickListener(this.clickListenerCancel);
        buttonCancel.setTag(position);

        return view;
    }                                                 
}
