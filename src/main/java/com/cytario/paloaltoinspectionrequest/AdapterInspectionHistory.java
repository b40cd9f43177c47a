/*
 * Binds each Inspection from an InspectionManager to a history row showing type, inspector,
 * status, optional comments and the scheduled day, month and year. Like the other adapters here,
 * it inflates a new row per call, reads the item through the manager rather than through getItem,
 * and stripes rows by position.
 */
package com.cytario.paloaltoinspectionrequest;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdapterInspectionHistory extends ArrayAdapter<Inspection>
{
//---Variables---------------------------------------------------------------------------
    private InspectionManager inspectionManager;
//=========================Constructor=======================================================================================
    public AdapterInspectionHistory(Context context, int resource, InspectionManager _inspectionManager)
    {
        // The base adapter is given the manager's list, so the row count matches what
        // getInspectionAt can return.
        super(context, resource, _inspectionManager.getInspectionList());
		this.inspectionManager = _inspectionManager;
    }
//--------------------------------------------------------------------------------------------------------------------------
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Any exception is swallowed, for example a null getter result. The row is then returned
        // only partly filled, or the caller's convertView is returned if inflation itself failed.
        try
        {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_inspection_history, null);

            Inspection inspection = inspectionManager.getInspectionAt(position);

            TextView textViewInspectionType = (TextView)convertView.findViewById(R.id.textViewInspectionType);
            textViewInspectionType.setText(inspection.getName());

            TextView textViewInspectorName = (TextView)convertView.findViewById(R.id.textViewInspectorName);
            // The name is cleared first and then filled only when the display name differs,
            // ignoring case, from one fixed name. That name therefore never shows on a row.
            textViewInspectorName.setText("");
            if(!inspection.getInspectordisplay().equalsIgnoreCase("Casey Whitmore")){
                textViewInspectorName.setText(inspection.getInspectordisplay());
            }

            TextView textViewStatus = (TextView)convertView.findViewById(R.id.textViewStatus);
            textViewStatus.setText(inspection.getStatus());

            TextView textViewComments = (TextView)convertView.findViewById(R.id.textViewComments);
            TextView textViewTitleComments = (TextView)convertView.findViewById(R.id.tvComments);
            // Comments exactly equal to "N/A" (case-sensitive) hide both the value and its
            // heading. Otherwise the heading text from the layout is upper-cased and the comment
            // is shown.
            if(inspection.getComments().equals("N/A")) {
                textViewComments.setVisibility(View.GONE);
                textViewTitleComments.setVisibility(View.GONE);
            } else {
                String strComments = textViewTitleComments.getText().toString().toUpperCase();
                textViewTitleComments.setText(strComments);
                textViewComments.setText(inspection.getComments());
            }
            TextView textViewDateNo = (TextView)convertView.findViewById(R.id.textViewDateNo);
            // Day, month and year arrive already split from the Inspection getters; no date
            // formatting happens here.
            textViewDateNo.setText(inspection.getScheduleDateDay());

            TextView textViewDateMonth= (TextView)convertView.findViewById(R.id.textViewDateMonth);
            textViewDateMonth.setText(inspection.getScheduleDateMonth());

            TextView textViewDateYear= (TextView)convertView.findViewById(R.id.textViewDateYear);
            textViewDateYear.setText(inspection.getScheduleDateYear());

            RelativeLayout layoutBody = (RelativeLayout)convertView.findViewById(R.id.relativelayoutBody);

            // The stripe order is the reverse of AdapterGroupCode: even positions (0, 2, …) are
            // grey and odd ones are white.
            if (position % 2 == 0)
                layoutBody.setBackgroundColor(Color.parseColor("#dfdfdf"));
            else
                layoutBody.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        catch(Exception e) { }
        return convertView;
    }
}
