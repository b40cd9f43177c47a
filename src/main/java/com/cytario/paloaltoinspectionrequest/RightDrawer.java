/*
 * Fills a right-hand navigation drawer's list with four fixed entries and handles taps on them.
 * The constructor only stores the activity, context, row layout, drawer layout and drawer panel,
 * and displayMenuList must then be called to attach the adapter and the click listener. A tap
 * closes the drawer if it is open. It then opens the About, Help or Feedback screen for a result,
 * or sends the user to a store page for another app.
 */
package com.cytario.paloaltoinspectionrequest;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/*Class for Drawer On Right Hand side
 * */
public class RightDrawer {

    private ListView mListView;
    private DrawerLayout drawer;
    private Context mContext;
    private int mRowLayout;
    private Activity mActivity;
    private RelativeLayout relaitveLayout_rightDrawer;


    /**
     * The activity launches screens and receives their results, while the context builds the list
     * adapter. rightDrawerLayout must be the view registered as a drawer in drawer_layout, because
     * isDrawerOpen is asked about it.
     */
    public RightDrawer(Activity activity, Context context, int rowLayout, RelativeLayout rightDrawerLayout, ListView menuList, DrawerLayout drawer_layout) {
        mContext = context;
        mRowLayout = rowLayout;
        mActivity = activity;
        mListView = menuList;
        drawer = drawer_layout;
        relaitveLayout_rightDrawer = rightDrawerLayout;
    }

    public void displayMenuList() {
        final ArrayList<String> menuListItems = new ArrayList<String>();
        menuListItems.add("About us");
        menuListItems.add("Help");
        menuListItems.add("Feedback");
        menuListItems.add("Download  \n Palo Alto 311");
        AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (drawer.isDrawerOpen(relaitveLayout_rightDrawer)) {
                    drawer.closeDrawers();
                }

                // Positions follow the order in which entries were added above, so inserting or
                // reordering an entry means changing these branches too; for example, position 3
                // is the fourth entry.
                if (position == 0) {
                    Intent intent = new Intent(mActivity, ActivityAboutUs.class);
                    // Each screen is started for a result with its own request code, so the host
                    // activity's onActivityResult can tell which screen returned.
                    mActivity.startActivityForResult(intent, Constants.ACTIVITY_ABOUTUS);
                } else if (position == 1) {
                    Intent intent = new Intent(mActivity, ActivityHelp.class);
                    mActivity.startActivityForResult(intent, Constants.ACTIVITY_HELP);
                } else if (position == 2) {
                    Intent intent = new Intent(mActivity, ActivityFeedBack.class);
                    mActivity.startActivityForResult(intent, Constants.ACTIVITY_FEEDBACK);
                } else if (position == 3) {

                    // Open the store app, falling back to the web store page
                    try {
                        // Tries the store app's market: link first. If no installed app handles
                        // that scheme, ActivityNotFoundException is thrown and the https page
                        // opens instead.
                        mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.publicstuff.palo_alto")));
                    } catch (ActivityNotFoundException anfe) {
                        mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.publicstuff.palo_alto")));
                    }
                }

            }
        };


        // Both the listener and the adapter are needed before taps do anything; calling this
        // method again replaces both with a fresh list.
        mListView.setOnItemClickListener(clickListener);
        AdapterDrawer pagesList = new AdapterDrawer(mContext, mRowLayout, menuListItems);
        mListView.setAdapter(pagesList);

    }
}
