/*
 * Shows a help page in a cancelable, full-screen, translucent dialog. HelpHTML builds a new Dialog
 * on each call and loads an HTML page from the app's assets into the layout's WebView. It also
 * makes the layout's button close the dialog.
 */
package com.priririx.squirrelfree.table;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;

import com.priririx.squirrelfree.R;

public class Help
{
	// Webview construct
	WebView webview = null;
	/**
	 * Both fields are replaced on each HelpHTML call, so they refer to the latest dialog.
	 */
	Dialog dialog = null;
	Activity parent = null;
	
	/*********************************************************************************************/
	
	public Help(Activity set_parent)
	{
		parent = set_parent;
	}
	
	/*********************************************************************************************/
	
	public void HelpHTML(String help_topic)
	{
		// Create Dialog
		dialog = new Dialog(parent,android.R.style.Theme_Translucent_NoTitleBar);
		// The layout must be set before the findViewById lookups below, or they find nothing.
		dialog.setContentView(R.layout.helpcontent);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,LayoutParams.FLAG_FULLSCREEN);		
		
		// Set webview
		webview = (WebView) dialog.findViewById(R.id.webview);
		webview.setBackgroundColor(Color.TRANSPARENT);
		webview.setVerticalFadingEdgeEnabled(true);
		webview.getSettings().setJavaScriptEnabled(true);
		// The topic becomes the file name, so "rules" loads help/rules.html.
		webview.loadUrl("file:///android_asset/help/"+help_topic+".html");
		webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		
		// Button
		Button button = (Button) dialog.findViewById(R.id.Button01);
        button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
		// Display Help
		dialog.show();
	}
}
