package com.sellalix.srttracking;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Dialog listing a few choices under a title. Picking one hands the tag the dialog was shown with
 * and the picked text to the host activity's OnCompleteListener.
 */
public class ListViewDialog extends DialogFragment
{
    /**
     * Implemented by the host activity, which acts on the choice and dismisses the dialog.
     */
    public interface OnCompleteListener
    {
        void onComplete(String tag, String value);
    }
    
    private String title;
    private ArrayList<String> contents = new ArrayList<>();
    
    public void setTitle(String title)
    {
        this.title = title;
    }
    
    public void setContents(ArrayList<String> contents)
    {
        this.contents = contents;
    }
    
    /**
     * Generate the list dialog here
     * @param savedInstanceState: saved state of the fragment
     * @return the list dialog
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setItems(contents.toArray(new String[0]), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        ((OnCompleteListener) getActivity()).onComplete(getTag(), contents.get(i));
                    }
                })
                .create();
    }
}
