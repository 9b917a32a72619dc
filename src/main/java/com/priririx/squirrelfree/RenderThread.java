/*
 * Runs the frame loop for either the game table or the title screen, whichever the constructor
 * received. Each pass locks the surface canvas, updates and renders, then sleeps to hold a target
 * rate, and it runs extra update-only cycles to catch up when frames run long. startThread and
 * stopThread drive the loop through the volatile running flag, and the destruction flag asks the
 * thread to free the bound object's resources. Per-second rates are averaged over a ten-slot
 * history and published in the public fps, cps and sps fields.
 */
package com.priririx.squirrelfree;

import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.SurfaceHolder;

// Render thread for the game table or the title screen
public class RenderThread extends Thread 
{
	// FPS targeting
	public static final int MAX_FPS = 45;
	public static final int FPS_INTERVAL = 1000;
	/**
	 * Integer division: 1000 / 45 gives a 22 ms frame budget.
	 */
	public static final int FPS_FRAME_PERIOD = (FPS_INTERVAL / MAX_FPS);
	/**
	 * Caps how many catch-up update cycles can run in one statistics interval.
	 */
	public static final int MAX_FRAME_SKIPS = 60;
	
	// FPS information
	public int fps = 0;
	/**
	 * cps counts updates per second, catch-up cycles included. sps is the last interval's net skip
	 * count: catch-up cycles minus the frames that slept.
	 */
	public int cps = 0;
	public int sps = 0;
    private static final int HISTORY_SIZE = 10;
    private int[] stat_fps_history;
    private int[] stat_cps_history;
    
	// Synchronization
	private volatile boolean running = false;
	/**
	 * Written by the thread that calls stopThread and read by the loop thread, hence volatile.
	 */
	private volatile boolean destruction = false;
	
	// Runtime statistics
	private boolean stat_firstrender = false;
	private long stat_intervaltimer = 0;
	private long stat_lastinterval = 0;
	private int stat_cyclecount = 0;
	private int stat_framecount = 0;
	private int stat_frameskip_count = 0;
	private long stat_frameskip_diff = 0;
	private int stat_history_index = 0;
	private boolean stat_history_spooled = false;
	private double stat_calced_fps = 0.0;
	private double stat_calced_cps = 0.0;
	
	// Pointers to table and title
	private Table table = null;
	private Title title = null;
	private SurfaceHolder surfaceholder;
	
	public RenderThread(SurfaceHolder incsurfaceholder, Table incgametable)
	{
		surfaceholder = incsurfaceholder;
		table = incgametable;	
		running = false;
	}
	
	public RenderThread(SurfaceHolder incsurfaceholder, Title incgametitle)
	{
		surfaceholder = incsurfaceholder;
		title = incgametitle;	
		running = false;
	}
	
	public void startThread()
	{
		if ((surfaceholder != null) && ((title != null) || (table != null)))
		{
			// Kick off and init anything
			running = true;
			stat_firstrender = true;
			destruction = false;
			// Does nothing unless a holder and a table or title are set. A Thread can only be
			// started once, so a stopped RenderThread cannot be restarted and a new one is needed.
			start();
		}
	}

	public void stopThread(boolean set_destroy)
	{
		// The loop finishes its current pass and then exits; nothing interrupts it.
		running = false;
		destruction = set_destroy;
	}

	@Override
	public void run() 
	{
		Canvas canvas = null;
		long time_begin;
		long time_diff;
		int time_sleep;
		
		initStats();
		
		while (running) 
		{
			try 
			{
				canvas = surfaceholder.lockCanvas();
				// Updating and rendering under the holder's lock keeps other code that
				// synchronizes on the same holder from running mid-frame.
				synchronized (surfaceholder) 
				{
					time_begin = SystemClock.uptimeMillis();
			
					// Calculate position updates
					if (table != null)
						table.Update();
					if (title != null)
						title.Update();
					
					stat_cyclecount++;
					
					// Perform rendering
					if (table != null)
						table.Render(canvas);
					if (title != null)
						title.Render(canvas);
					
					stat_framecount++;
					
					// Sleep the remainder of the loop period
					time_diff = SystemClock.uptimeMillis() - time_begin;
					// For example, 5 ms of work gives 22 - 5 - 1 = 16 ms of sleep, while 40 ms of
					// work gives -19 and adds 19 ms to the catch-up debt.
					time_sleep = (int) (FPS_FRAME_PERIOD - time_diff - 1);
					
					if (time_sleep > 0) 
					{
						try 
						{
							Thread.sleep(time_sleep);
						} 
						catch (InterruptedException e) 
						{}
						
						stat_frameskip_count--;
					}
					if (time_sleep < 0)
						stat_frameskip_diff += (time_sleep * -1);
					// Debt from the first frame after start is discarded, so a slow first frame
					// causes no burst of catch-up updates.
					if (stat_firstrender)
					{
						stat_firstrender = false;
						stat_frameskip_diff = 0;
					}
					
					// Run additional update cycles without rendering to catch up
					while ((stat_frameskip_diff > FPS_FRAME_PERIOD) && (stat_frameskip_count < MAX_FRAME_SKIPS)) 
					{
						// Each cycle repays one frame period of debt: 50 ms of debt runs two
						// updates and leaves 6 ms.
						stat_frameskip_diff -= FPS_FRAME_PERIOD;
						if (table != null)
							table.Update();
						if (title != null)
							title.Update();
						
				        stat_cyclecount++;
						stat_frameskip_count++;
					}
					
					// Update statistics
					calcStats();
					
					// Destroy
			    	if (destruction)
			    	{
			    		if (title != null)
			        		title.DestroyResources();
			    		if (table != null)
			    			table.DestroyResources();
			        	// Resources are freed under the surface lock, and clearing the flag keeps
			        	// them from being freed twice.
			        	destruction = false;
			    	}
				}
			} 
			finally 
			{
				if (canvas != null) 
					surfaceholder.unlockCanvasAndPost(canvas);
			}
		}
	
    	// Covers a stopThread(true) that arrived after the last check inside the loop.
    	if (destruction)
    	{
    		if (title != null)
        		title.DestroyResources();
    		if (table != null)
    			table.DestroyResources();
        	destruction = false;
    	}
		
		// Dropping the references keeps the finished thread from holding on to the table, title or
		// surface.
		title = null;
		table = null;
		surfaceholder = null;		
	}
	
	public void initStats()
	{
        stat_fps_history = new int[HISTORY_SIZE];
        stat_cps_history = new int[HISTORY_SIZE];
        for (int i=0; i< HISTORY_SIZE; i++)
        {
                stat_fps_history[i] = 0;
                stat_cps_history[i] = 0;
        }
        stat_intervaltimer = SystemClock.uptimeMillis();
	}
	
	// Calculate mean frames and cycles per second from the recorded history
	public void calcStats()
	{
		stat_lastinterval = SystemClock.uptimeMillis();
	    // Statistics roll over once at least a second has passed since the last rollover.
	    if ((stat_lastinterval - stat_intervaltimer) >= FPS_INTERVAL)
	    {
	    	// Store the actual FPS in history
	    	stat_fps_history[stat_history_index] = stat_framecount;
	    	stat_cps_history[stat_history_index] = stat_cyclecount;
	    	
	    	// Advance history pointer
	    	stat_history_index++;
	    	if (stat_history_index >= HISTORY_SIZE)
	    	{
	    		stat_history_index = 0;
	    		stat_history_spooled = true;
	    	}
	        
	        // Calculate the mean of the history
	    	stat_calced_fps = 0.0;
	    	stat_calced_cps = 0.0;
	    	for (int i=0; i<HISTORY_SIZE; i++)
	        {
	    		stat_calced_fps += stat_fps_history[i];
	    		stat_calced_cps += stat_cps_history[i];
	        }
	    	if (stat_history_spooled)
	    	{
	    		stat_calced_fps /= HISTORY_SIZE;
	        	stat_calced_cps /= HISTORY_SIZE;
	    	}
	    	else
	    	{
	    		// Before the ring has wrapped, the sums are divided by the filled slots: counts of
	    		// 40, 44 and 45 give (40+44+45)/3 = 43.
	    		stat_calced_fps /= stat_history_index;
	        	stat_calced_cps /= stat_history_index;
	    	}
	        
	        fps = (int) stat_calced_fps;
	        cps = (int) stat_calced_cps;
	        sps = stat_frameskip_count;
	    	
	    	// Reset counters for next period
	        stat_framecount = 0;
	    	stat_frameskip_count = 0;
	        // The catch-up debt is cleared every interval too, so unpaid debt never carries past a
	        // second.
	        stat_frameskip_diff = 0;
	        stat_cyclecount = 0;
	    	stat_intervaltimer = stat_lastinterval;
	    }
	}
}
