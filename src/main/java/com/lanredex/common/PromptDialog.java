package com.lanredex.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

// asks for one line of text, prefilled with the prefix text; OK hands it to onOkClicked
public abstract class PromptDialog extends AlertDialog.Builder
{
	private EditText mInput;
	
	public PromptDialog(Context context, String sTitle, String sMessage, String sPrefixText)
	{
		super(context);
		timing t = timing.getActivity();
		
		mInput = new EditText(context);
		mInput.setSingleLine();
		mInput.setText(sPrefixText);
		
		setTitle(sTitle);
		setMessage(sMessage);
		setView(mInput);
		setPositiveButton(t.getCTranslation("OK"), null);
		// Cancel just closes the dialog
		setNegativeButton(t.getCTranslation("Cancel"), null);
	}
	
	// returns true when the dialog may close
	public abstract boolean onOkClicked(String input);
	
	@Override
	public AlertDialog show()
	{
		final AlertDialog dialog = super.show();
		
		// OK closes the dialog only when onOkClicked accepts the text
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (onOkClicked(mInput.getText().toString()))
					dialog.dismiss();
			}
		});
		return dialog;
	}
}
