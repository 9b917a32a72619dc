package com.priririx.squirrelfree.table;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Talks to the score server from a background task. With initials the server records the score;
 * either way it answers with the mode's top ten, ten rows INITIALS~score~combo~level each ended
 * by ^, which is the form GameOver decodes.
 */
public class OnlineScoreRequest
{
	/**
	 * Where the score server listens.
	 */
	public static String server_url = "http://localhost:8642/scores";
	
	private volatile boolean waiting = false;
	private volatile String score_data = "";
	
	public void SetWaiting()
	{
		waiting = true;
	}
	
	public boolean isWaiting()
	{
		return waiting;
	}
	
	/**
	 * Blocks until the server answers. ScoreData is "" when it can't be reached or answers an
	 * error, which GameOver reads as a failure.
	 */
	public void Request(String mode, String initials, String score, String level, String combo)
	{
		String t_string = "";
		HttpURLConnection connection = null;
		
		try
		{
			URL url = new URL(server_url
					+ "?mode=" + URLEncoder.encode(mode, "UTF-8")
					+ "&initials=" + URLEncoder.encode(initials, "UTF-8")
					+ "&score=" + URLEncoder.encode(score, "UTF-8")
					+ "&level=" + URLEncoder.encode(level, "UTF-8")
					+ "&combo=" + URLEncoder.encode(combo, "UTF-8"));
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int count;
				while ((count = in.read(buffer)) > 0)
					out.write(buffer, 0, count);
				in.close();
				t_string = out.toString("UTF-8").trim();
			}
		}
		catch (IOException e)
		{
			t_string = "";
		}
		finally
		{
			if (connection != null)
				connection.disconnect();
		}
		
		score_data = t_string;
		waiting = false;
	}
	
	public String ScoreData()
	{
		return score_data;
	}
}
