/*
 * Shows a full-screen dialog that asks for three initials and an online opt-in, then reports the
 * answer through fields the caller polls. Request builds and shows the dialog. The button handlers
 * fill input_initials and input_online and then clear waitingoninput, so a loop calling isWaiting
 * sees the result. Chained text watchers accept only capital letters and move focus from field to
 * field, hiding the keyboard after the last one.
 */
package com.priririx.squirrelfree.table;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.priririx.squirrelfree.R;

public class InitialRequest
{
	//--- internal variables --------------------------------------------------//
	
	private Dialog dialog = null;
	private Activity parent = null;
	private EditText edittext1 = null;
	private EditText edittext2 = null;
	private EditText edittext3 = null;
	private CheckBox checkbox = null;
	
	/**
	 * haslaunched marks that Request ran; waitingoninput stays true until either button is
	 * clicked.
	 */
	boolean haslaunched = false;
	boolean waitingoninput = false;
	
	/**
	 * Holds "???" until a button is used, "canceled" after Cancel, or three characters after Go.
	 */
	String input_initials = "???";
	boolean input_online = false;
	String t_string = "";
	
	//--- constructors (singleton use) ----------------------------------------//
	
	public InitialRequest(Activity set_parent)
	{
		parent = set_parent;
	}
	
	//--- public methods ------------------------------------------------------//
	
	public void Request()
	{
		dialog = new Dialog (parent,
							 android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView (R.layout.initialrequest);
		// Back and outside touches can't dismiss it, so only the two buttons end the wait.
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
				// Each field adds its single character or "-" when it is empty; for example "A",
				// "", "C" gives "A-C".
				input_initials = "";
				
				t_string = edittext1.getText ().toString ();
				if (t_string.length () == 1)
				{
					input_initials = input_initials + edittext1.getText ().toString ();
				}
				else
				{
					input_initials = input_initials + "-";
				}
				
				t_string = edittext2.getText ().toString ();
				if (t_string.length () == 1)
				{
					input_initials = input_initials + edittext2.getText ().toString ();
				}
				else
				{
					input_initials = input_initials + "-";
				}
				
				t_string = edittext3.getText ().toString ();
				if (t_string.length () == 1)
				{
					input_initials = input_initials + edittext3.getText ().toString ();
				}
				else
				{
					input_initials = input_initials + "-";
				}
				
				if (input_initials.length () != 3)
				{
					input_initials = "---";
				}
				
				// Read only on Go; Cancel leaves input_online at its earlier value.
				input_online = checkbox.isChecked ();
				
				// Clearing this is what lets the isWaiting poll return false.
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
				input_initials = "canceled";
				waitingoninput = false;
				dialog.cancel ();
			}
		});
		
		// The handlers above use these fields only on a click, which comes after Request has
		// assigned them.
		edittext1 = (EditText)dialog.findViewById (R.id.initials_1);
		edittext2 = (EditText)dialog.findViewById (R.id.initials_2);
		edittext3 = (EditText)dialog.findViewById (R.id.initials_3);
		
		checkbox = (CheckBox)dialog.findViewById (R.id.initials_checkbox);
		
		// Chains focus 1 to 2 to 3; the null target makes the last field hide the keyboard
		// instead.
		edittext1.addTextChangedListener (new CustomTextWatcher(edittext1,
																edittext2));
		edittext2.addTextChangedListener (new CustomTextWatcher(edittext2,
																edittext3));
		edittext3.addTextChangedListener (new CustomTextWatcher(edittext3,
																null));
		
		haslaunched = true;
		waitingoninput = true;
		dialog.show ();
	}
	
	/**
	 * Reports true before Request runs and true while the dialog is open. The first call that
	 * finds input done returns false and resets haslaunched, so later calls report true again;
	 * false is returned once per Request.
	 */
	public boolean isWaiting()
	{
		boolean waiting = true;
		
		if (! haslaunched)
		{
			waiting = true;
		}
		else
		{
			if (! waitingoninput)
			{
				haslaunched = false;
			}
			waiting = waitingoninput;
		}
		
		return waiting;
	}
	
	public String Initials()
	{
		return input_initials;
	}
	
	public boolean OnlineOkay()
	{
		return input_online;
	}
	
	//--- private classes and structures (if any) -----------------------------//
	
	private class CustomTextWatcher implements TextWatcher
	{
		/**
		 * Shadows the outer t_string; each watcher keeps its own copy.
		 */
		private String t_string = "";
		private EditText me = null;
		private EditText focusnext = null;
		
		public CustomTextWatcher(EditText set_me,
								 EditText set_focusnext)
		{
			me = set_me;
			focusnext = set_focusnext;
		}
		
		public void beforeTextChanged(CharSequence s,
									  int start,
									  int count,
									  int after)
		{
		}

		public void onTextChanged(CharSequence s,
								  int start,
								  int before,
								  int count)
		{
		}

		/**
		 * Empty text is skipped, which also covers the second call caused by s.clear() below.
		 */
		public void afterTextChanged(Editable s)
		{
			if (s.length () > 0)
			{
				t_string = s.toString ();
				
				// Stripping every character outside A-Z shortens the string only if one is
				// present: "a" becomes "" (length 0 against 1), so lowercase is rejected too.
				if (t_string.replaceAll ("[^A-Z]", "").length () != t_string.length ())
				{
					me.setError ("A-Z");
					s.clear ();
				}
				else
				{
					if (focusnext == null)
					{
						// last field filled, hide the keyboard
						InputMethodManager imm = (InputMethodManager) parent.getSystemService (Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow (me.getWindowToken (), 0);
					}
					else
					{
						focusnext.requestFocus ();
					}
				}
			}
		}
	}
}
