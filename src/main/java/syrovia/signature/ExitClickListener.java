/*
 * Dialog button handler that terminates the whole process with status zero, whatever button fired.
 */
package syrovia.signature;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        System.exit(0);
    }
}
