/*
 * Posts a notification for a scheduled inspection when a broadcast arrives carrying a serialized
 * Inspection under the key "inspection". Tapping the notification opens ActivityPermitInspection.
 * Its body lists the schedule date, inspection type, permit number and address, one per line.
 */
package com.cytario.paloaltoinspectionrequest;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
    public void onReceive(Context context, Intent intent) {

		// If the extra is missing or any getter fails, the exception is swallowed and no
		// notification is posted.
		try {
			Inspection inspectionObj = (Inspection)intent.getSerializableExtra("inspection");

			// A fixed id means each new alarm replaces the previous notification instead of adding
			// another.
			int NOTIFICATION_ID = 1;
			Intent targetIntent = new Intent(context, ActivityPermitInspection.class);
			// Request code 0 with no flags, so every notification opens the same activity intent.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, targetIntent, 0);

			String strSchedule = "Scheduled Date: " +  inspectionObj.getScheduleDateDayString() + " " + inspectionObj.getScheduleDateDay() + ", " + inspectionObj.getScheduleDateMonth() + " " + inspectionObj.getScheduleDateYear()+"\n";
			String strInspection = "Inspection Type: "+inspectionObj.getTypeDisplay()+"\n";
			String strPermit = "Permit No.: "+inspectionObj.getCustomId()+"\n";
			String strAddress = "Address: "+inspectionObj.getAddress()+"\n";
			NotificationCompat.Builder nb = new NotificationCompat.Builder(context)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(inspectionObj.getTypeDisplay()+"-Inspection Today")
					.setContentText(strSchedule+strInspection+strPermit+strAddress)
					.setContentIntent(contentIntent)
					.setAutoCancel(true);

			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.notify(NOTIFICATION_ID, nb.build());

		}catch(Exception e){
		}
	}
}
