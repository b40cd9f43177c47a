/*
 * Shows the categories held by a CategoryManager as list rows with alternating background shades
 * and a check image on the selected ones. The base adapter gets the manager's own list, while
 * getView reads each item back through the manager, so both work on the same data.
 */
package com.cytario.paloaltoinspectionrequest;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class AdapterGroupCode extends ArrayAdapter<Category>
{
//---Variables---------------------------------------------------------------------------
    private CategoryManager categoryManager;
//===========================Constructor=======================================================================================
    public AdapterGroupCode(Context context, int resource, CategoryManager _categoryManager)
    {
        // getCategoryList returns the manager's field itself, so changes made through the manager
        // show up here once the adapter is notified.
        super(context, resource, _categoryManager.getCategoryList());
        categoryManager = _categoryManager;
    }
//--------------------------------------------------------------------------------------------------------------------------
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // On any exception, convertView is returned as it stands: the caller's view if inflation
        // failed, or a partly bound new row.
        try
        {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Each call inflates a new row and ignores any recycled convertView.
            convertView     = inflater.inflate(R.layout.row_inspection_code_date, null);
            View relativeLayoutInspection = convertView.findViewById(R.id.relativeLayoutInspection);
            // Odd positions get grey and even ones white, so positions 0, 1 and 2 render white,
            // grey, white.
            if (position % 2 == 1)
                relativeLayoutInspection.setBackgroundColor(Color.parseColor("#dfdfdf"));
            else
                relativeLayoutInspection.setBackgroundColor(Color.parseColor("#ffffff"));
            TextView textViewInspection = (TextView)convertView.findViewById(R.id.textViewInspection);
            textViewInspection.setText(categoryManager.getCategoryAt(position).getDisplayName());
            ImageView imageViewSelect = (ImageView)convertView.findViewById(R.id.imageViewSelect);
            // GONE is used rather than INVISIBLE, so unselected rows do not keep space for the
            // check image.
            if(this.categoryManager.getCategoryAt(position).isSelected()){
                imageViewSelect.setVisibility(View.VISIBLE);
            }else{
                imageViewSelect.setVisibility(View.GONE);
            }
        }
        catch(Exception e) { }
        return convertView;
    }
}
