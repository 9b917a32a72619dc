package com.priririx.squirrelfree.table;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.priririx.squirrelfree.R;

/**
 * Modal dialog that asks whether to retry a failed online score download. The caller starts it
 * with Request, polls isWaiting and then reads ShouldRetry.
 */
public class RetryRequest
{
	//--- internal variables --------------------------------------------------//
	
	private Dialog dialog = null;
	private Activity parent = null;
	
	boolean haslaunched = false;
	boolean waitingoninput = false;
	
	boolean input_retry = false;
	
	//--- constructors (singleton use) ----------------------------------------//
	
	public RetryRequest(Activity set_parent)
	{
		parent = set_parent;
	}
	
	//--- public methods ------------------------------------------------------//
	
	public void Request()
	{
		dialog = new Dialog (parent,
							 android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView (R.layout.retryrequest);
		// Only the two buttons close the dialog, so waitingoninput is always cleared by one of
		// them.
		dialog.setCancelable (false);
		dialog.setCanceledOnTouchOutside (false);
		
		dialog.getWindow().setFlags (WindowManager.LayoutParams. FLAG_FULLSCREEN,
									 WindowManager.LayoutParams. FLAG_FULLSCREEN);
		
		Button button = (Button)dialog.findViewById (R.id.initials_go_button);
		button.setOnClickListener (new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				input_retry = true;
				waitingoninput = false;
				dialog.cancel ();
			}
		});
		
		button = (Button)dialog.findViewById (R.id.initials_cancel_button);
		button.setOnClickListener (new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				input_retry = false;
				waitingoninput = false;
				dialog.cancel ();
			}
		});
		
		haslaunched = true;
		waitingoninput = true;
		dialog.show ();
	}
	
	/**
	 * Reports true until launched and while the dialog is open. Once answered, false is returned
	 * exactly once and haslaunched is reset, as InitialRequest does.
	 */
	public boolean isWaiting()
	{
		boolean waiting = true;
		
		if (haslaunched)
		{
			if (! waitingoninput)
			{
				haslaunched = false;
			}
			waiting = waitingoninput;
		}
		
		return waiting;
	}
	
	public boolean ShouldRetry()
	{
		return input_retry;
	}
}
