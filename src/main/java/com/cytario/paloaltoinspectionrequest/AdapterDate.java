/*
 * Fills a list with one row per date held by a SelectDateManager; the rows alternate grey and
 * white and show a check mark on each selected date. The same list backs both the ArrayAdapter and
 * the manager lookups done by position in getView.
 */
package com.cytario.paloaltoinspectionrequest;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Adapter that provides rows with alternating background colours for the list of selectable dates
 */
public class AdapterDate extends ArrayAdapter<SelectDate> {

    /**
     * getView reads dates from this manager by position, so its list must stay in step with the
     * list given to the superclass.
     */
    private SelectDateManager dateManager;

    public AdapterDate(Context context, int textViewResourceId, SelectDateManager dateManager) {
        super(context, textViewResourceId, dateManager.getDateList());
        this.dateManager = dateManager;
    }


    /**
     * A new row is inflated on every call and convertView is not reused. Odd positions get #dfdfdf
     * and even ones #ffffff: for example, position 3 is grey. If any step throws, the row built so
     * far, or convertView when inflation failed, is returned.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        try {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.row_inspection_code_date, null);
            if (position % 2 == 1) {
                RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.relativeLayoutInspection);
                relativeLayout.setBackgroundColor(Color.parseColor("#dfdfdf"));
            } else {
                RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.relativeLayoutInspection);
                relativeLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            TextView textViewInspection = (TextView) view.findViewById(R.id.textViewInspection);
            textViewInspection.setText(dateManager.getDateAt(position).getDate());
            ImageView imageViewSelect = (ImageView) view.findViewById(R.id.imageViewSelect);
            if (dateManager.getDateAt(position).isSelected()) {
                imageViewSelect.setVisibility(View.VISIBLE);
            } else {
                imageViewSelect.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
        return view;
    }
}
