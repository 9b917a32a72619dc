package com.priririx.squirrelfree;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.priririx.squirrelfree.table.OnlineScoreRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/**
 * Does the host's part, with Robolectric standing in for Android: launches RunPoint as the
 * launcher does, gives each activity's game view its surface, keeps the main looper and the clock
 * moving, starts the activities the app starts and ends the ones that finish. Run with
 * mvn -q test -Dtest=Launcher -Dscript=FILE, where FILE holds one command a line:
 * wait MS, tap X Y, swipe X1 Y1 X2 Y2, key BACK|MENU|SEARCH, type ID TEXT, click ID|positive|negative,
 * home, return, shot FILE. It prints what a player would see happen.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher
{
	public final List<String> seen = new ArrayList<>();
	public Activity activity;
	/** Game milliseconds that pass for each real one. */
	public int speed = 1;

	public ActivityController<? extends Activity> controller;
	private ScoreServer server;
	private int dialogs = 0;
	private int tracked = 0;
	private volatile Throwable crash = null;

	@Test
	public void Play() throws Exception
	{
		Start();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("script"))))
		{
			String[] word = line.replaceAll("#.*", "").trim().split("\\s+", 3);
			switch (word[0])
			{
				case "": break;
				case "wait": Wait(Integer.parseInt(word[1])); break;
				case "tap": Tap(Integer.parseInt(word[1]), Integer.parseInt(word[2])); break;
				case "swipe":
					String[] to = word[2].split("\\s+");
					Swipe(Integer.parseInt(word[1]), Integer.parseInt(to[0]), Integer.parseInt(to[1]), Integer.parseInt(to[2]));
					break;
				case "key": Key(word[1]); break;
				case "type": Type(word[1], word.length > 2 ? word[2] : ""); break;
				case "click": Click(word[1]); break;
				case "home": Home(); break;
				case "return": Return(); break;
				case "shot": Shot(word[1]); break;
				default: throw new IllegalArgumentException("unknown command: " + line);
			}
		}
		Finish();
	}

	public void Start()
	{
		Start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(RuntimeEnvironment.getApplication(), RunPoint.class));
	}

	public void Start(Intent intent)
	{
		// An hour of music: Robolectric's player doubles its pending completions on each loop.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash = e);
		try
		{
			server = new ScoreServer(OnlineScoreRequest.server_url);
		}
		catch (IOException e)
		{
			System.err.println("score server: " + OnlineScoreRequest.server_url + " is taken (" + e + "), going on without it");
		}
		Launch(intent);
	}

	public void Finish() throws Exception
	{
		if (!activity.isDestroyed())
		{
			activity.finish();
			End(controller);
		}
		if (server != null)
			server.Stop();
		server = null;
	}

	/** Lets the game run for ms game milliseconds. */
	public void Wait(long ms) throws Exception
	{
		for (long time = 0; time < ms; time += 10L * speed)
		{
			Thread.sleep(10);
			Step(10L * speed);
		}
	}

	public void Tap(int x, int y) throws Exception
	{
		Touch(MotionEvent.ACTION_DOWN, x, y);
		Touch(MotionEvent.ACTION_UP, x, y);
	}

	public void Swipe(int x1, int y1, int x2, int y2) throws Exception
	{
		Touch(MotionEvent.ACTION_DOWN, x1, y1);
		Touch(MotionEvent.ACTION_MOVE, x2, y2);
		Touch(MotionEvent.ACTION_UP, x2, y2);
	}

	public void Key(String name) throws Exception
	{
		int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		Frames(2);
	}

	public void Type(String id, String text) throws Exception
	{
		((TextView) TopDialog().findViewById(Id(id))).setText(text);
		Step(0);
	}

	public void Click(String id) throws Exception
	{
		Dialog dialog = TopDialog();
		if (id.equals("positive") || id.equals("negative"))
			((AlertDialog) dialog).getButton(id.equals("positive") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		else
			dialog.findViewById(Id(id)).performClick();
		Frames(2);
	}

	/** The player leaves the app: pause, the surface goes, stop. */
	public void Home() throws Exception
	{
		controller.pause();
		Screen(activity).Destroy();
		controller.stop();
		Step(0);
	}

	/** The player comes back: restart, resume, the surface comes back. */
	public void Return() throws Exception
	{
		controller.restart().start().resume();
		Screen(activity).Create();
		Frames(2);
	}

	public void Shot(String file) throws Exception
	{
		Frames(1);
		Screen(activity).Shot(file);
		Say("shot " + file);
	}

	public ShadowScreen.Screen Screen(Activity of)
	{
		return ((ShadowScreen) Shadow.extract(GameView(of))).screen;
	}

	/** The activity's content: the Title or Table SurfaceView. */
	private static SurfaceView GameView(Activity of)
	{
		return (SurfaceView) ((ViewGroup) of.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Runs the main looper for ms of the clock and reports what the app did meanwhile. */
	public void Step(long ms) throws Exception
	{
		if (crash != null)
			throw new AssertionError("the game crashed: " + crash + " at " + Arrays.asList(crash.getStackTrace()).subList(0, Math.min(4, crash.getStackTrace().length)), crash);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
			Started(intent);
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		while (dialogs < shown.size())
			Say("dialog " + Texts(shown.get(dialogs++).getWindow().getDecorView()));
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(GoogleAnalyticsTracker.TAG);
		while (tracked < logs.size())
			Say("tracker " + logs.get(tracked++).msg);
		if (activity.isFinishing() && !activity.isDestroyed())
			End(controller);
	}

	/** Waits until the render thread has posted count more frames. */
	public void Frames(int count) throws Exception
	{
		int goal = Screen(activity).frames + count;
		long until = System.currentTimeMillis() + 20000;
		while (!activity.isDestroyed() && Screen(activity).frames < goal)
		{
			if (System.currentTimeMillis() > until)
				throw new AssertionError("the game drew no frame");
			Thread.sleep(5);
			Step(5L * speed);
		}
		Step(0);
	}

	private void Touch(int action, int x, int y) throws Exception
	{
		long time = SystemClock.uptimeMillis();
		GameView(activity).dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
		Frames(2);
	}

	private void Launch(Intent intent)
	{
		try
		{
			controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).create();
		}
		catch (ClassNotFoundException e)
		{
			throw new AssertionError(e);
		}
		activity = controller.get();
		// An activity that finishes in onCreate goes straight to onDestroy, as on Android.
		if (activity.isFinishing())
		{
			controller.destroy();
			return;
		}
		controller.start().postCreate(null).resume().visible();
		shadowOf(getMainLooper()).idle();
		Screen(activity).Create();
	}

	private void Started(Intent intent) throws Exception
	{
		if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName()))
		{
			Say("intent " + intent.getAction() + " " + intent.getData());
			return;
		}
		Bundle extras = intent.getExtras();
		TreeSet<String> text = new TreeSet<>();
		if (extras != null)
			for (String key : extras.keySet())
				text.add(key + "=" + extras.get(key));
		Say("activity " + intent.getComponent().getShortClassName().replace(".", "") + " " + String.join(" ", text));

		Activity old = activity;
		ActivityController<? extends Activity> oldcontroller = controller;
		// The render thread that asked for the start finishes its activity right after it.
		for (int wait = 0; wait < 20 && !old.isFinishing(); wait++)
			Thread.sleep(10);
		if (!old.isDestroyed())
			oldcontroller.pause();
		Launch(intent);
		if (!old.isDestroyed())
		{
			Screen(old).Destroy();
			oldcontroller.stop();
			if (old.isFinishing())
				oldcontroller.destroy();
		}
	}

	private void End(ActivityController<? extends Activity> ending) throws InterruptedException
	{
		ending.pause();
		Screen(ending.get()).Destroy();
		ending.stop().destroy();
		// The render thread ends after its frame; the next test's Android must not be its one
		Object game = Player.Peek(ending.get(), ending.get() instanceof Game ? "table" : "title");
		Thread thread = game == null ? null : Player.Peek(game, "thread");
		if (thread != null)
			thread.join(5000);
	}

	private Dialog TopDialog()
	{
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int index = shown.size() - 1; index >= 0; index--)
			if (shown.get(index).isShowing())
				return shown.get(index);
		throw new AssertionError("no dialog is showing");
	}

	private int Id(String name)
	{
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}

	/** The texts of a dialog's views, and its WebView's address. */
	private String Texts(View view)
	{
		if (view instanceof WebView)
			return shadowOf((WebView) view).getLastLoadedUrl() + " | ";
		if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getVisibility() == View.VISIBLE)
			return ((TextView) view).getText() + " | ";
		String texts = "";
		if (view instanceof ViewGroup)
			for (int child = 0; child < ((ViewGroup) view).getChildCount(); child++)
				texts += Texts(((ViewGroup) view).getChildAt(child));
		return texts;
	}

	private void Say(String line)
	{
		seen.add(line);
		System.out.println(line);
	}
}
