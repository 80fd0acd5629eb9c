/*
 * Checks, before a prescription is added, whether the logged-in doctor's user type is 5. If so, it
 * shows a notice that the user cannot dismiss by cancelling, ending in the service phone number,
 * which LinkClickSpan makes tappable. A true return means the notice was shown. isActiveStatus is
 * a separate status test.
 */
package com.syteza.ngaridoctor.recipe.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;

import com.android.sys.component.dialog.ConfirmDialog;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.recipe.R;

/**
 *添加处方前的权限认证
 */

public class AuthorityChecker {
    private static volatile AuthorityChecker instance;

    private AuthorityChecker(){

    }

    public static AuthorityChecker getInstance(){
        if(instance == null){
            synchronized (AuthorityChecker.class){
                if(instance == null){
                    instance = new AuthorityChecker();
                }
            }
        }
        return instance;
    }

    public boolean checkAuthorityAndWarn(Activity callingActivity){
        if(AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getUserType()==5)
        {

            ConfirmDialog.AlertDialogBuilder builder=new ConfirmDialog.AlertDialogBuilder(callingActivity);

            String content = callingActivity.getResources().getString(R.string.ngr_recipe_addrecipe_no_authority)+"\n"+ Config.servicePhone;
            SpannableStringBuilder ssb = new SpannableStringBuilder(content);
            // The span starts one character past the message, which skips the newline, and runs to
            // the end, so only the phone number is clickable; for example, a 20-character message
            // puts the number at 21 onward.
            ssb.setSpan(new LinkClickSpan(callingActivity),callingActivity.getResources().getString(R.string.ngr_recipe_addrecipe_no_authority).length()+1,content.length(), 0);
            builder.setMessage(ssb);
            builder.setPositiveButton(callingActivity.getResources().getString(R.string.ngr_recipe_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setCancelable(false);
            builder.create().show();

            return true;

        }
        return false;
    }

    public boolean isActiveStatus(int status) {
        // Only statuses 1 and 2 count as active.
        return status == 1 || status == 2;
    }
}
