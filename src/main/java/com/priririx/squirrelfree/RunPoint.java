/*
 * Runs the title screen: it shows a Title view, routes hardware keys and lifecycle events to it,
 * and, when the view asks, opens the upgrade dialog, a web page, a help page or sends an analytics
 * event. Requests from the view go through the public request methods into an inner Handler, which
 * stores what to do in flags and posts a message so the work runs later on the main thread.
 * Analytics events are sent from AsyncTasks, and a shared counter of those tasks backs isWaiting.
 * The view's thread is stopped on every pause, and this class restarts it on resume only when that
 * pause came with the screen off.
 */
package com.priririx.squirrelfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.priririx.squirrelfree.table.Help;

public class RunPoint extends Activity 
{
	private Title title = null;
	public Help help = null;
	public AlertDialog nagbox = null;
	private DialogHandler dialoghandler = null;
	private PowerManager powermanager = null;
	
	/**
	 * Set in onPause only when the screen is off, then read and cleared in onResume, where it
	 * decides whether the view's thread is restarted.
	 */
	private boolean needsthreadstart = false;
	/**
	 * Count of tracking tasks between onPreExecute and onPostExecute; volatile so a read from any
	 * thread sees the latest count.
	 */
	private volatile int waitingonthreads = 0;
	
	/**
	 * Assigned in onResume; onPause uses it, and the platform calls onPause only after onResume,
	 * so it is set by then.
	 */
	private GoogleAnalyticsTracker tracker = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		title = new Title(this);
		title.setId(800);
		
		setContentView(title);
		
		// Volume keys adjust the media stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		help = new Help(this);
		
		// Built on the main thread, so its messages are handled on the main looper.
		dialoghandler = new DialogHandler();
		
		powermanager = (PowerManager)getSystemService(Context.POWER_SERVICE);
		
		//AlertDialog Box
		AlertDialog.Builder nagbuilder = new AlertDialog.Builder(this);
		nagbuilder.setTitle("Only Classic modes are available in Squirrel! FREE");
		nagbuilder.setMessage("Support us for 6 more exciting game modes!\nOnly 99 cents!");
		// Back cannot dismiss it, so only the two buttons close it.
		nagbuilder.setCancelable(false);
		
		nagbuilder.setPositiveButton("Yes, I need more Squirrel!", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent intent = new Intent(Intent.ACTION_VIEW); 
				intent.setData(Uri.parse("market://details?id=com.priririx.squirrel"));
				startActivity(intent);
			}
		});
		nagbuilder.setNegativeButton("No thanks, I'm mean.", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		// Built once; every NagRequest shows this same dialog.
		nagbox = nagbuilder.create();
	}
	
	@Override
	protected void onDestroy()
	{		
		super.onDestroy();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		if (needsthreadstart)
		{
			title.StartThread();
		}
		
		needsthreadstart = false;
		
		tracker = GoogleAnalyticsTracker.getInstance();
		
		tracker.startNewSession("UA-00000000-0", this);
		
		tracker.setAnonymizeIp(true);
		
		tracker.trackPageView("/activiy_title");
		
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		if (title != null)
		{
			// Tells the view whether this pause ends the activity.
			title.StopThread(this.isFinishing());
		}
		
		if (!powermanager.isScreenOn())
		{
			needsthreadstart = true;
		}
		
		// Queued hits are sent before the session ends.
		tracker.dispatch();
		
		tracker.stopSession();
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean retval = true;
		 
	    // Only the first press is consumed: a held key with repeat count 1 or more falls through
	    // to the default handling below.
	    if ((keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH) && event.getRepeatCount() == 0)
	    {
	    	//Menu and search keys are consumed
	    }
	    else if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0 && title != null && title.submenu_open)
	    {
	    	//Back button closes the open submenu
	    	title.ResetMenusSlide();
	    }
	    else
	    {
	    	// Any other key, including back with no submenu open, gets the platform's default
	    	// handling.
	    	retval = super.onKeyDown(keyCode, event);
	    }
	    
	    return retval;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returns true with no items added.
		return true;//Don't make the menu;
	}
	
	@Override
	public boolean onMenuOpened(int featureId, Menu menu)
	{		
		return true;//Don't open the menu;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
    }
	
	// Launch Game Activity and pass extra with game mode
	public void GameRequest(String mode) {
		
		// The mode travels as the "mode" string extra of the Game activity.
		Intent myintent = new Intent(getBaseContext(), Game.class);
		Bundle bundle = new Bundle();
		bundle.putString("mode", mode);
		myintent.putExtras(bundle);
		myintent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(myintent);
		
		// Finishing removes this screen, so backing out of the game does not return here; the
		// transition override just after removes the exit animation, and the flag above removes
		// the enter one.
		finish();
		
		//Turn off animation for transition
		overridePendingTransition(0, 0);
	}
	
	public void TrackEvent(String category, String action, String label, int value)
	{
		dialoghandler.trackevent(category, action, label, value);
	}
	
	public void FacebookRequest()
	{
		dialoghandler.facebook();
	}
	
	public void NagRequest()
	{
		//Show the upgrade nag dialog
		dialoghandler.nag();
	}
	
	public void HelpRequest(final String help_topic, final String category, final String action, final String label, final int value)
	{	
		//Launch the help dialog
		dialoghandler.launch(help_topic, category, action, label, value);
	}
	
	public boolean isWaiting()
	{
		// For example, two overlapping events raise the count to 2, and this stays true until both
		// have finished.
		return (waitingonthreads > 0);
	}
	
	/**
	 * Each request stores its data in fields and posts message 0; handleMessage reads only the
	 * fields and runs one action per message, in priority order: web page, nag dialog, event, else
	 * help page with its event.
	 */
	class DialogHandler extends Handler
	{
		private boolean launch_nag = false;
		private String launch_topic;
		private boolean launch_trackevent = false;
		private String trackevent_category, trackevent_action, trackevent_label;
		private int trackevent_value;
		private boolean launch_facebook = false;
		
		@Override
		public void handleMessage(Message msg)
		{
			if (this.launch_facebook)
			{
				this.launch_facebook = false;
				
				Intent intent = new Intent(Intent.ACTION_VIEW); 
				intent.setData(Uri.parse("http://www.facebook.com/pages/Squirrel/222663737782936"));
				RunPoint.this.startActivity(intent);
			}
			else if (this.launch_nag)
			{
				this.launch_nag = false;
				
				RunPoint.this.nagbox.show();
			}
			else if (this.launch_trackevent)
			{
				this.launch_trackevent = false;
				
				TrackTaskAsync trackasync = new TrackTaskAsync();
				trackasync.execute(this.trackevent_category, this.trackevent_action, this.trackevent_label, Integer.toString(this.trackevent_value));
			}
			else
			{
				// The help branch also sends the event whose fields launch set.
				RunPoint.this.help.HelpHTML(this.launch_topic);
				
				TrackTaskAsync trackasync = new TrackTaskAsync();
				trackasync.execute(this.trackevent_category, this.trackevent_action, this.trackevent_label, Integer.toString(this.trackevent_value));
			}
		}

		public void launch(String help_topic, String category, String action, String label, int value)
		{
			this.launch_topic = help_topic;
			this.launch_nag = false;
			this.launch_trackevent = false;
			this.launch_facebook = false;
			this.trackevent_category = category;
			this.trackevent_action = action;
			this.trackevent_label = label;
			this.trackevent_value = value;
			
			// Dropping any pending message 0 means one message runs for the flags just set.
			this.removeMessages(0);
			this.sendMessage(this.obtainMessage(0));
		}
		
		public void nag()
		{
			this.launch_nag = true;
			this.launch_trackevent = false;
			this.launch_facebook = false;
			
			this.removeMessages(0);
			this.sendMessage(this.obtainMessage(0));
		}
		
		public void facebook()
		{
			this.launch_nag = false;
			this.launch_trackevent = false;
			this.launch_facebook = true;
			
			this.removeMessages(0);
			this.sendMessage(this.obtainMessage(0));
		}
		
		public void trackevent(String category, String action, String label, int value)
		{
			this.launch_trackevent = true;
			this.trackevent_category = category;
			this.trackevent_action = action;
			this.trackevent_label = label;
			this.trackevent_value = value;
			
			// A pending nag or Facebook page keeps its own message; this one sends the event after it.
			if (!this.launch_nag && !this.launch_facebook)
				this.removeMessages(0);
			this.sendMessage(this.obtainMessage(0));
		}
	}
	
	private class TrackTaskAsync extends AsyncTask<String, Void, Boolean>
	{		
		@Override
		protected void onPreExecute()
		{
			// Counts in-flight tracking tasks for isWaiting from execute on: it goes up here and
			// down in onPostExecute, both on the main thread.
			waitingonthreads++;
		}
		
		@Override
		protected Boolean doInBackground(String... tasks)
		{
			// The last argument was built with Integer.toString, so it parses back to the same
			// int.
			tracker.trackEvent(tasks[0], tasks[1], tasks[2], Integer.valueOf(tasks[3]));
			
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean bool)
		{
			// Runs on the main thread, like the increment, so the two never race.
			waitingonthreads--;
		}
	}
}
