/*
 * Holds app-wide static state that the screens share (search mode, scheduled date, record ids,
 * logged-in user details, language code and the Building or Fire module) along with helpers that
 * use it. initialize must run before serializeUserDetails or deSerializeUserDetails, because it
 * sets the file path both of them use. The loader methods read the permit list held in
 * FragmentPermit.permitManager and pass each record to a new AccelaApis together with the caller's
 * Task and a task code from Constants. The remaining helpers check connectivity, pick an HTTP
 * response stream, build the status message and show a plain dialog.
 */
package com.cytario.paloaltoinspectionrequest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Common {
    public enum PERMIT_TYPE {LICENSE_NUMBER, ADDRESS, PERMIT_NUMBER, NONE}

    public enum INSP_TYPE_DATE {PERMIT, INSPECTION}

    public static PERMIT_TYPE permitType = PERMIT_TYPE.LICENSE_NUMBER;
    public static int ampm = -1;
    public static int PAGE_OFFSET = 0;
    public static UserDetails userDetail;
    public static String scheduledDate = "";
    public static String recordId = "";
    public static ArrayList<String> recordTypeId = new ArrayList<String>();
    /**
     * Empty until initialize sets it, so the serialize and deserialize methods need initialize to
     * run first.
     */
    private static String filePathUserDetails = "";
    /**
     * Starts as "en" and is replaced by initializeLanguageURL.
     */
    public static String lang="en";
    //BUILDING, FIRE
    public static String buttonTypeText = "Building";// THERE WILL BE TWO POSSIBLE VALUES "Building" && "Fire", BUILDING WILL BE OUR DEFAULT VALUE
    /**
     * Returns false only when a ConnectivityManager was obtained and it reports no active network,
     * or one that is neither connected nor connecting. If getSystemService throws, conMgr stays
     * null and the method returns true.
     */
    public static boolean isInternetConnectionAvailable(Context ctx)
    {
        // ASSUMED CONNECTED WHEN THE CONNECTIVITY SERVICE IS NOT AVAILABLE
        boolean isConnected = true;
        ConnectivityManager conMgr = null;
        try
        {
            conMgr =  (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        catch (Exception e) {
        }

        if(conMgr != null)
        {
            NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
            if (activeNetwork == null || !activeNetwork.isConnectedOrConnecting()) {
                // user is offline
                isConnected = false;
            }
        }
        return isConnected;
    }

    /**
     * Creates one directory level under the app's internal files directory with mkdir, then fixes
     * the path of the user details file inside it.
     */
    public static void initialize(Context context)
    {
        String directoryPath = context.getFilesDir().getAbsolutePath() + "/PaloAlto-InspectionRequest/";
        File directory = new File(directoryPath);
        if(!directory.exists()){
            directory.mkdir();
        }
        filePathUserDetails = directoryPath + "ir_userdetails.bin";
    }

    public static void serializeUserDetails(){
        if(userDetail == null)
        {   //DELETE IF THE USERDETAILS FILE EXISTS
            File file = new File(filePathUserDetails);
            if(file.exists()){
                file.delete();
            }
            return;
        }
        FileOutputStream fos = null;
        ObjectOutputStream out = null;
        try
        {
            // The old file is deleted before writing, so an exception while writing can leave no
            // file at all; every exception is swallowed.
            File file = new File(filePathUserDetails);
            if(file.exists()){
                file.delete();
            }
            fos = new FileOutputStream(filePathUserDetails);
            out = new ObjectOutputStream(fos);
            out.writeObject(userDetail);
            out.flush();
            out.close();
        }
        catch(Exception ex)
        {
        }
        // These closes cover the path where an exception skipped the close inside the try.
        if(out != null) { try { out.close(); } catch (Exception e) { }}
        if(fos != null) { try { fos.close(); } catch (Exception e) { }}
    }

    /**
     * If the file is missing, userDetail keeps its current value. Any read or cast failure sets it
     * to null.
     */
    public static void deSerializeUserDetails()
    {
        FileInputStream fis = null;
        ObjectInputStream in = null;
        try
        {
            File file = new File(filePathUserDetails);
            if(file.exists()){
                fis = new FileInputStream(filePathUserDetails);
                in = new ObjectInputStream(fis);
                userDetail = (UserDetails) in.readObject();
            }
        }
        catch(Exception ex)
        {   userDetail=null;     }

        if(in != null) { try { in.close(); } catch (Exception e) { }}
        if(fis != null) { try { fis.close(); } catch (Exception e) { userDetail = null; }}
    }

    /**
     * getHeaderFields stores the HTTP status line under the null key, for example "HTTP/1.1 200
     * OK". A line containing "200" returns the body stream, and any other status returns the error
     * stream. Any exception, including a missing status entry, returns null.
     */
    public static InputStream validateHeaderFields(HttpURLConnection conn)
    {
        InputStream inputStream = null;

        try
        {
            Map<String, List<String>> map = conn.getHeaderFields();

            if (map != null) {
                String status = map.get(null).get(0);
                if (status.contains("200")) {

                    for (Map.Entry<String, List<String>> entry :
                            map.entrySet()) {
                        System.out.println("Key : " + entry.getKey()
                                + " ,Value : " + entry.getValue());
                    }

                    inputStream = conn.getInputStream();
                } else
                    inputStream = conn.getErrorStream();
            } else
                inputStream = conn.getErrorStream();
        }
        catch (Exception e)
        {        }

        return inputStream;
    }

    /**
     * Gathers the managed id of every permit into an array. With no permits the array stays null
     * and null is what gets passed to loadAddressesFromRecordId.
     */
    public static void getRecordsAndLoadAddressFromBackend(Activity activity, Task task, ProgressDialog progDailog)
    {
        String[] recordIds = null;
        if(FragmentPermit.permitManager.getSize() > 0)
        {
            recordIds = new String[FragmentPermit.permitManager.getSize()];
            for(int i = 0; i < FragmentPermit.permitManager.getSize(); i++)
            {
                recordIds[i] = FragmentPermit.permitManager.getPermitAt(i).getIdManaged();
            }
        }
        AccelaApis accApis = new AccelaApis();
        accApis.loadAddressesFromRecordId(activity, task, Constants.TASK_ADDRESS_RECORDID, recordIds, progDailog);
    }

    /**
     * Sends one inspection request per permit, from index to the end of the list, and skips
     * permits whose id is empty.
     */
    public static void loadInspectionsFromRecordId(Activity activity, Task task, int index)
    {
        if (FragmentPermit.permitManager != null)
        {
            AccelaApis accApis = new AccelaApis();
            for (int i = index; i < FragmentPermit.permitManager.getSize(); i++) {
                if(!FragmentPermit.permitManager.getPermitAt(i).getId().equalsIgnoreCase("")) {
                    accApis.loadInspectionsFromRecordId(FragmentPermit.permitManager.getPermitAt(i).getId(), activity, task, Constants.TASK_INSPECTION);
                }
            }
        }
    }

    /**
     * Works like loadInspectionsFromRecordId, but each request also carries the permit's address
     * reference id and parcel id.
     */
    public static void loadConditionsFromRecordId(Activity activity, Task task, int index) {

        if (FragmentPermit.permitManager != null)
        {
            AccelaApis accApis = new AccelaApis();
            for (int i = index; i < FragmentPermit.permitManager.getSize(); i++) {
                if(!FragmentPermit.permitManager.getPermitAt(i).getId().equalsIgnoreCase("")) {
                    Permit p = FragmentPermit.permitManager.getPermitAt(i);
                    accApis.loadConditionsFromRecord(p.getId(), p.getAddressRefId(), p.getParcelId(), activity, task, Constants.TASK_PERMIT_CONDITIONS);
                }
            }
        }
    }

    public static HashMap<String, String> hashMapAddress = new HashMap<>();

    public static boolean containsWhiteSpace(String str)
    {
        Pattern pattern = Pattern.compile("\\s");
        Matcher matcher = pattern.matcher(str);
        return matcher.find();
    }

    /**
     * Uses the Fire list only when buttonTypeText is exactly "Fire"; any other value uses the
     * Building list. Entries are joined with " or". For example, {"A","B"} gives "To schedule an
     * inspection, permit status must be A or B." The default Building list gives "...must be
     * Permit Issued.", and an empty list gives "...must be."
     */
    public static String generateMessageForStatus()
    {   ///THIS MESSAGE IS BUILT FROM THE STATUSSES OF THE CURRENT MODULE (BUILDING OR FIRE)
        String[] arrStatusses = Common.moduleBuildingStatusses;
        if(Common.buttonTypeText.equals("Fire"))
        {   arrStatusses = Common.moduleFireStatusses;  }
        String str = "To schedule an inspection, permit status must be";
        for(int i = 0; i < arrStatusses.length; i++)
        {
            if(i != (arrStatusses.length -1))
            {
                str += " " + arrStatusses[i] + " or";
            }
            else
            {   str += " " + arrStatusses[i];   }
        }
        str+=".";
        return str;
    }

    /// THESE IS THE STATUSSES THAT THE USER CAN USE TO SCHEDULE INSPECTION
    public static String[] moduleBuildingStatusses = {"Permit Issued" };
    public static String[] moduleFireStatusses = { "Issued" };

    /**
     * Maps the default locale's language: "en" becomes "en_US", "es" becomes "es_sp", and every
     * other language becomes "en_us".
     */
    public static void initializeLanguageURL()
    {
        String lanValue = Locale.getDefault().getLanguage();
        if(lanValue.equalsIgnoreCase("en"))
        {   lang = "en_US"; }
        else if(lanValue.equalsIgnoreCase("es"))
        {   lang = "es_sp"; }
        else
        {   lang = "en_us";}

    }

    /**
     * The dialog cannot be cancelled by back or outside taps, so OK is the only way to close it.
     * The OK handler does nothing beyond the default dismiss.
     */
    public static void showSimpleMessageDialog(String message, String title, Activity activity)
    {
        //MESSAGE DIALOG
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setMessage(message).setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,final int id) {
                    }
                });
        //Creating dialog box
        AlertDialog alert = dialog.create();
        alert.setTitle(title);
        alert.show();
    }
}
