package com.cytario.paloaltoinspectionrequest;

import android.app.AlertDialog;
import android.content.Context;

/*MyAlertDialog Class, an AlertDialog.Builder that carries a tag;
 * FragmentInspection's share dialog keeps the tapped row's tag in it*/

public class MyAlertDialog extends AlertDialog.Builder {

    private Object tag;

    public MyAlertDialog(Context context) {
        super(context);
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
