/*
 * Hosts the game table for the mode named in the launching intent, and otherwise sends the player
 * to the points screen. Popups that the table asks for are posted to DialogHandler so that they
 * open on the UI thread. Callers then read each dialog's state through the paired Waiting and Done
 * methods. Online score requests and analytics events run in AsyncTasks that the waitingonthreads
 * counter tracks, and isWaiting exposes that count. The table thread is stopped on each pause and
 * restarted on resume only after the screen was turned off, and an analytics session spans each
 * resume-to-pause period.
 */
package com.priririx.squirrelfree;

import android.app.Activity;
import android.app.AlertDialog;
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
import com.priririx.squirrelfree.table.GameOver;
import com.priririx.squirrelfree.table.Help;
import com.priririx.squirrelfree.table.InitialRequest;
import com.priririx.squirrelfree.table.OnlineScoreRequest;
import com.priririx.squirrelfree.table.RetryRequest;

public class Game extends Activity
{
    // Message IDs
    private static final int MESSAGE_HELP_POPUP = 10;
	/**
	 * Each ID is a separate message kind in DialogHandler, so clearing the pending messages of one
	 * kind leaves the others queued.
	 */
	private static final int MESSAGE_INITIALS_POPUP = 20;
	private static final int MESSAGE_RETRY_POPUP = 30;
	private static final int MESSAGE_NAG_POPUP = 40;
	
	// Custom elements
	private Table table = null;
	/**
	 * Game mode read from the launching intent's "mode" extra; getString gives null when the
	 * extras have no such key, and the activity then quits to the points screen.
	 */
	private String mode = "";
    public Help help = null;
	public AlertDialog nagbox = null;
    public InitialRequest initials = null;
    public RetryRequest retryrequest = null;
    public OnlineScoreRequest onlinescores = null;
    private DialogHandler dialoghandler = null;
	
	// System services
	private PowerManager powermanager;

	// Data gathering
	private GoogleAnalyticsTracker tracker;
	
	// State
	private boolean needsthreadstart = false;
	/**
	 * Count of analytics and score tasks that are in flight. It is volatile so that reads in
	 * isWaiting need no lock, while changes to it take the Game lock.
	 */
	private volatile int waitingonthreads = 0;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);

    	// Check to see if this is a return to the launcher, in which case kick back to the menu
		// Also floats to the title screen when you start fresh, though kind of pointless
    	mode = "";
		Bundle extras = getIntent().getExtras();
		if (extras != null)
			mode = extras.getString("mode");
    	// A saved state carrying the flag from onSaveInstanceState means the activity is being
    	// rebuilt, so it leaves for the points screen rather than recreating a game in progress.
    	if ((savedInstanceState != null) && savedInstanceState.getBoolean("backtotitle", false))
    		QuitRequest();
    	else if ((mode != null) && (mode != ""))
		{
    		// Volume control
    		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);    		
    		
    		// Create table instance
        	table = new Table(this, mode);
            table.setId(900);
            setContentView(table);
            
            // Instantiate dialogs
            help = new Help(this);
            initials = new InitialRequest(this);
            retryrequest = new RetryRequest(this);
            onlinescores = new OnlineScoreRequest();
            
            // Handler
            dialoghandler = new DialogHandler();
            
            // Power Manager for screen on/off
            powermanager = (PowerManager) getSystemService(POWER_SERVICE);
            
            // Create free nag popup
            AlertDialog.Builder nagBuilder = new AlertDialog.Builder(this);
 		   	nagBuilder.setTitle("Support Squirrel!");
 		   	nagBuilder.setMessage("6 more exciting game modes for only 99 cents!");
 		   	// Not cancelable: the back key can't dismiss the dialog, so the player must pick one
 		   	// of the two buttons.
 		   	nagBuilder.setCancelable(false);
 		   	nagBuilder.setPositiveButton("Yes, I need more Squirrel!", new DialogInterface.OnClickListener()
 		   	{
 			   public void onClick(DialogInterface dialog, int id)
 			   {
 	 			    // Opens the paid app's store page through an ACTION_VIEW intent.
 	 			    Intent intent = new Intent(Intent.ACTION_VIEW);
 	 			    intent.setData(Uri.parse("market://details?id=com.priririx.squirrel"));
 	 			    startActivity(intent);  
 			   }
 		   	});
 		   	nagBuilder.setNegativeButton("No thanks, I'm mean.", new DialogInterface.OnClickListener() 
 		   	{
 			    public void onClick(DialogInterface dialog, int id) 
 			    {
 			    	dialog.cancel();
 			    }
 		   	});
 		   	// Built once here and shown later only from DialogHandler, on the UI thread.
 		   	nagbox = nagBuilder.create();
        
            // Set default status
 		   	waitingonthreads = 0;
		}
    	else
    		QuitRequest();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
	{          
      // Set before the superclass saves, so a rebuilt instance finds the flag in onCreate and
      // quits to the points screen.
      savedInstanceState.putBoolean("backtotitle", true);
      super.onSaveInstanceState(savedInstanceState);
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
    protected void onRestart()
    {    	
    	super.onRestart();
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();
    	
		// Make sure we have launched the game, otherwise leave
		if ((table == null) || (mode == null) || (mode == ""))
			QuitRequest();
		
    	// Only an onPause that ran while the screen was off sets this flag, so the table thread
    	// restarts here only after a screen off/on cycle.
    	if (needsthreadstart)
    		table.StartThread();
    	
    	needsthreadstart = false;
    	
    	// Start up session tracker
    	tracker = GoogleAnalyticsTracker.getInstance();
    	// Each resume opens a new analytics session; onPause dispatches queued events and stops
    	// it, so a session matches one visible period.
    	tracker.startNewSession("UA-00000000-0", this);
    	tracker.setAnonymizeIp(true);
    }
    
    @Override
    protected void onPause()
    {
    	// The table thread stops on every pause; isFinishing tells it whether the activity is
    	// leaving for good or may come back.
    	super.onPause();
    	
    	// Stop thread
    	if (table != null)
    		table.StopThread(isFinishing());
    
    	// Restart thread if it was a screen on/off pop
        if (!powermanager.isScreenOn())
        	needsthreadstart = true;
        
        // Start disabling active session
        tracker.dispatch();
        // Queued events are sent before the session stops, so none are left behind in a stopped
        // session.
        tracker.stopSession();
    }
    
    // Key event handling
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {    	
        boolean handled;
        
        // A repeat count of 0 ignores auto-repeat while the key is held, so one press toggles
        // pause once. Returning true also keeps the back key from finishing the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) && event.getRepeatCount() == 0)
        {
        	if (table.paused)
        		table.Resume();
        	else
        		table.Pause();
        	
        	handled = true;
        }
        else if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0))
        {
        	// The search key asks the table for a hint.
        	table.HintPress();
        	handled = true;
        }
        else
        	handled = super.onKeyDown(keyCode, event);

        return handled;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	// Returning true lets the empty menu open, and opening it is what triggers onMenuOpened.
    	return true;
    }
    
    @Override
    public boolean onMenuOpened(int featureId, Menu menu)
    {
    	// The menu is closed at once, so the menu key path only pauses the game.
    	menu.close();
    	table.Pause();
    	return true;
    }
   
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	table.Pause();
    	return super.onOptionsItemSelected(item);
    }
    
    // Complete exit and switch to points screen
    public void QuitRequest()
    {
	    // The points screen is told to skip its intro. The no-animation flag and
	    // overridePendingTransition(0, 0) make the switch instant on both sides, and finish takes
	    // this activity off the back stack.
	    Intent myintent = new Intent(getBaseContext(), RunPoint.class);
	    Bundle b = new Bundle();
	    b.putBoolean("skipintro", true);
	    myintent.putExtras(b);
	    myintent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    	startActivity(myintent);    	
    	finish();
    	overridePendingTransition(0, 0);
    }
    
    // Popup dialogs using the handler, since we are asking for popup from a table render thread
    public void HelpRequest(String help_topic, String category, String action, String label, int value)
    {
    	// The handler moves the popup onto the UI thread, and the analytics event is sent in the
    	// background.
    	dialoghandler.help(help_topic);
    	TrackEvent(category, action, label, value);
    }
    
    public void RequestNag()
    {
    	dialoghandler.nagrequest();
    }
    
	public void RequestInitials(GameOver gameover, String category, String action, String label, int value)
	{
		dialoghandler.initial();
		TrackEvent(category, action, label, value);
	}
	
	public boolean WaitingInitials()
	{
		// Callers poll this until the dialog stops waiting, then read the result from the
		// InitialRequest that DoneInitials returns.
		return initials.isWaiting();
	}
	
	public InitialRequest DoneInitials()
	{
		return initials;
	}
	
	public void RequestRetry()
	{
		dialoghandler.retryrequest();
	}
	
	public boolean WaitingRetry()
	{
		return retryrequest.isWaiting();
	}
	
	public boolean DoneRetry()
	{
		return retryrequest.ShouldRetry();
	}
    
    
    // Requests for online scores
    public void RequestScores(String... params)
    {
    	// Marked waiting on the calling thread before the task starts, so WaitingScores is true at
    	// once rather than only after the background thread runs.
    	onlinescores.SetWaiting();
    	// Needs at least five strings, because the background task reads params[0] through
    	// params[4].
    	new OnlineScoreAsync().execute(params);
    }
    
    public boolean WaitingScores()
    {
    	return onlinescores.isWaiting();
    }
    
    public String DoneScores()
    {
    	return onlinescores.ScoreData();
    }
    
    // Async tracker for google
	public void TrackEvent(String category, String action, String label, int value)
    {
		// The int value travels as a string because the task takes String varargs, and
		// TrackTaskAsync parses it back.
		String[] params = {category, action, label, Integer.toString(value)};
		new TrackTaskAsync().execute(params);
    }
	
	public boolean isWaiting()
	{
		// True while any analytics or score task has started its background work and not yet
		// reached onPostExecute.
		return waitingonthreads > 0;
	}
	
	// IPC handler for popups since popups can only be spawned on the UI thread
	class DialogHandler extends Handler
	{ 
		/**
		 * Only the latest topic is kept: help() overwrites it and drops any pending help message,
		 * so a burst of requests shows one popup with the last topic.
		 */
		private String help_topic;
		
        /**
         * Runs on the looper of the thread that built the handler, which is the UI thread because
         * onCreate creates it.
         */
        public void handleMessage(Message msg )
        {
        	switch (msg.what)
        	{
        	case MESSAGE_HELP_POPUP:
                help.HelpHTML(help_topic);
          	break;
          	case MESSAGE_INITIALS_POPUP:
          		initials.Request();
        	break;
          	case MESSAGE_RETRY_POPUP:
          		retryrequest.Request();
          	break;
          	case MESSAGE_NAG_POPUP:
          		nagbox.show();
          	break;
        	}
        }
        
        public void help(String set_help_topic)
        {
    		help_topic = set_help_topic;
        	removeMessages(MESSAGE_HELP_POPUP);    		
        	sendMessage(obtainMessage(MESSAGE_HELP_POPUP));
        }
        
        public void initial()
        {
        	// Pending messages with the same ID are removed first, so repeated requests collapse
        	// into a single popup.
        	removeMessages(MESSAGE_INITIALS_POPUP);
        	sendMessage(obtainMessage(MESSAGE_INITIALS_POPUP));
        }
        
        public void retryrequest()
        {
        	removeMessages(MESSAGE_RETRY_POPUP);
        	sendMessage(obtainMessage(MESSAGE_RETRY_POPUP));
        }
        
        public void nagrequest()
        {
        	removeMessages(MESSAGE_NAG_POPUP);
        	sendMessage(obtainMessage(MESSAGE_NAG_POPUP));
        }
	};
	
	// Doing tracker talk in background so we can block
	private class TrackTaskAsync extends AsyncTask<String, Void, Boolean>
	{
		protected Boolean doInBackground(String... params)
		{
			// The count rises when background work begins and falls in onPostExecute, so isWaiting
			// covers the whole tracker call. Both sides lock, as they run on different threads.
			synchronized (Game.this)
			{
				waitingonthreads++;
			}
			// Runs off the UI thread, so the tracker call can block without stalling the game.
			tracker.trackEvent(params[0], params[1], params[2], Integer.valueOf(params[3]));
			
			return true;
		}
		
		protected void onPostExecute(Boolean result)
		{
			synchronized (Game.this)
			{
				// onPostExecute runs on the UI thread, and the clamp keeps the count from going
				// below zero.
				waitingonthreads--;
				if (waitingonthreads < 0)
					waitingonthreads = 0;
			}
		}
	}
	
	// Doing website talk in background so we can block
	private class OnlineScoreAsync extends AsyncTask<String, Void, Boolean>
	{
		protected Boolean doInBackground(String... params)
		{
			synchronized (Game.this)
			{
				waitingonthreads++;
			}
			// The network request runs here on the background thread; its result is read later
			// through DoneScores.
			onlinescores.Request(params[0], params[1], params[2], params[3], params[4]);
			
			return true;
		}
		
		protected void onPostExecute(Boolean result)
		{
			synchronized (Game.this)
			{
				waitingonthreads--;
				if (waitingonthreads < 0)
					waitingonthreads = 0;
			}
		}
	}
    
}
