/*
 * Drives InitialRequest and RetryRequest through the dialogs they show on a bare Robolectric
 * activity, clicking their views by resource id, and runs OnlineScoreRequest against a ScoreServer
 * that listens on the request's own static server_url. Every test that starts a server stops it in
 * finally, so the next test can bind the same address.
 */
package com.priririx.squirrelfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.priririx.squirrelfree.table.InitialRequest;
import com.priririx.squirrelfree.table.OnlineScoreRequest;
import com.priririx.squirrelfree.table.RetryRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

/**
 * The dialogs that ask the player, and the request for worldwide scores.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestsTest
{
	/**
	 * The row the server sends for an empty place; one stored score is answered as its own row
	 * followed by nine of these.
	 */
	private static final String EMPTY = "???~0~0~0^";

	/**
	 * A running activity from which the requests can show their dialogs.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private static EditText Field(Dialog dialog, int id)
	{
		return (EditText) dialog.findViewById(id);
	}

	@Test
	public void InitialsTakeCapitalLettersAndADashForTheRest()
	{
		InitialRequest request = new InitialRequest(activity);
		assertTrue(request.isWaiting());
		request.Request();
		Dialog dialog = ShadowDialog.getLatestDialog();
		Field(dialog, R.id.initials_1).setText("a");
		// A lowercase letter is refused, so the field stays empty.
		assertEquals("", Field(dialog, R.id.initials_1).getText().toString());
		Field(dialog, R.id.initials_2).setText("B");
		dialog.findViewById(R.id.initials_checkbox).performClick();
		// The checkbox alone does not end the wait; only the go button below does.
		assertTrue(request.isWaiting());
		dialog.findViewById(R.id.initials_go_button).performClick();
		// The first isWaiting after the answer reports false and the next reports true again, so a
		// caller sees each answer only once.
		assertFalse(request.isWaiting());
		assertTrue(request.isWaiting());
		// Empty first and third fields become dashes around the typed B.
		assertEquals("-B-", request.Initials());
		assertTrue(request.OnlineOkay());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void CancelledInitialsAreNoInitials()
	{
		InitialRequest request = new InitialRequest(activity);
		request.Request();
		ShadowDialog.getLatestDialog().findViewById(R.id.initials_cancel_button).performClick();
		assertFalse(request.isWaiting());
		// Cancelling gives the word canceled in place of initials.
		assertEquals("canceled", request.Initials());
	}

	@Test
	public void ARetryIsAnsweredOnce()
	{
		RetryRequest request = new RetryRequest(activity);
		request.Request();
		assertTrue(request.isWaiting());
		ShadowDialog.getLatestDialog().findViewById(R.id.initials_go_button).performClick();
		assertFalse(request.isWaiting());
		assertTrue(request.isWaiting());
		assertTrue(request.ShouldRetry());
		// A second Request on the same object shows a new dialog, and cancelling that one turns
		// ShouldRetry false.
		request.Request();
		ShadowDialog.getLatestDialog().findViewById(R.id.initials_cancel_button).performClick();
		assertFalse(request.isWaiting());
		assertFalse(request.ShouldRetry());
	}

	@Test
	public void TheScoreServerKeepsAndAnswersTheTopTen() throws Exception
	{
		ScoreServer server = new ScoreServer(OnlineScoreRequest.server_url);
		try
		{
			OnlineScoreRequest request = new OnlineScoreRequest();
			request.SetWaiting();
			assertTrue(request.isWaiting());
			// Request has already returned with the answer, so waiting is over at once; the last
			// two arguments come back in reverse order, because the server writes each row as
			// combo then level.
			request.Request("beginner", "ABC", "500", "2", "3");
			assertFalse(request.isWaiting());
			assertEquals("ABC~500~3~2^" + EMPTY.repeat(9), request.ScoreData());
			// Empty initials only read the list, so the stored row is neither repeated nor
			// changed.
			request.Request("beginner", "", "", "", "");
			assertEquals("ABC~500~3~2^" + EMPTY.repeat(9), request.ScoreData());
		}
		finally
		{
			server.Stop();
		}
	}

	@Test
	public void NoServerOrAnErrorGivesNoScores() throws Exception
	{
		String url = OnlineScoreRequest.server_url;
		ScoreServer server = new ScoreServer(url);
		OnlineScoreRequest request = new OnlineScoreRequest();
		try
		{
			// The server has no handler for this path and answers it with an HTTP error, which
			// must give empty score data.
			OnlineScoreRequest.server_url = url.replace("/scores", "/missing");
			request.Request("beginner", "", "", "", "");
			assertEquals("", request.ScoreData());
			server.Stop();
			// Takes a free port and closes it again, so nothing listens there and the connection
			// is refused.
			try (ServerSocket free = new ServerSocket(0))
			{
				OnlineScoreRequest.server_url = "http://localhost:" + free.getLocalPort() + "/scores";
			}
			request.Request("beginner", "", "", "", "");
			assertEquals("", request.ScoreData());
		}
		finally
		{
			// Restores the static address that other tests and the Launcher read.
			OnlineScoreRequest.server_url = url;
			server.Stop();
		}
	}
}
