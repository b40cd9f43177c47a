/*
 * Supplies the rows of a navigation-drawer list from a list of strings and pairs each label with
 * an icon chosen by its position. getView gets an inflater from the adapter's context and hands
 * the row-building to loadView.
 */
package com.cytario.paloaltoinspectionrequest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterDrawer extends ArrayAdapter<String>
{
    private Context context;
    private ArrayList<String> list;
	//==========================Constructor==========================================================
    public AdapterDrawer(Context context, int resource, ArrayList<String> list)
    {
        super(context, resource, list);
        // This is the same list given to the base adapter, so the adapter's count and the labels
        // read here come from one source.
        this.list = list;
		this.context = context;
    }
	//===============================================================================================
    public View getView(int position, View convertView, ViewGroup parent)
	{
		try
		{
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Any exception while binding is swallowed here, and the convertView passed in
			// (possibly null) is returned unchanged.
			convertView = loadView(convertView, inflater, position);
        }    catch (Exception e) { }
		return convertView;
	}
    //===========================================================================================
    private View loadView(View row, LayoutInflater inflater, int position)
    {
        // A fresh row is inflated on every call and the recycled row argument is ignored. The null
        // parent means the layout's root parameters are not applied.
        View view = inflater.inflate(R.layout.row_drawer, null);
        try
        {
			String drawerText = list.get(position);
            TextView textViewTitle      = (TextView)view.findViewById(R.id.textViewTitle);
            textViewTitle.setText(drawerText);
            ImageView drawerImage       = (ImageView)view.findViewById(R.id.imageViewIcon);

			// Icons are tied to positions 0 to 3. A row at position 4 or later keeps whatever
			// image the row layout defines.
			if(position == 0){
				drawerImage.setImageResource(R.drawable.iconaboutus);
			}
			else if(position == 1){
				drawerImage.setImageResource(R.drawable.iconhelp);
			}
			else if(position == 2){
				drawerImage.setImageResource(R.drawable.iconfeedback);
			}else if(position == 3){
				drawerImage.setImageResource(R.drawable.icon311);
			}
        }
        catch(Exception e) { }
        return view;
    }
}
