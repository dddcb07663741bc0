import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class LineReader implements Runnable
{	
	/**
	 * status is 0 while pending, 1 when the stream is open, and -2 on failure; an error of null
	 * means no message.
	 */
	private InputStream stream;
	private HttpConnection connection;
	private boolean finished = false;
	// Set on the connection thread and polled by the constructor; error and stream are set first.
	private volatile int status = 0;
	private int position = 0;
	private String error, text, url;
	
	public LineReader(String source)
	{
		error = "";
		text = "";
		if (!source.toLowerCase().startsWith(ScreenUi.strings[6]))
		{
			try
			{
				stream = NDGE.instance.getClass().getResourceAsStream(source);
				if (stream == null)
				{
					status = -2;
					error = ScreenUi.labelTexts[16];
				}
				else status = 1;
			}
			catch (Exception e)
			{
				status = -2;
				error = null;
			}
		}
		else
		{
			url = source;
			// The connection opens on its own thread while this thread polls every 10 ms; run()
			// sets status to 1 or -2 on every path it catches.
			new Thread(this).start();
			//wait until the connection thread reports a result
			try { while (status == 0) Thread.sleep(10); }
			catch (InterruptedException e) {}
		}
		// If opening failed, stream is null; the read then throws inside readAll's catch and text
		// stays empty.
		readAll(); //process entire file, not line-by-line
	}
	
	public final int getStatus()
	{
		return status;
	}
	
	public final String getError()
	{
		return error;
	}
	
	public final boolean isFinished()
	{
		return finished;
	}
	
	//reads the whole stream into text
	private void readAll()
	{
		byte[] buffer = new byte[(int)(Runtime.getRuntime().freeMemory() / 4)];
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try
		{
		int r;
		while ((r = stream.read(buffer)) > 0)
			os.write(buffer, 0, r);
		stream.close();
		os.flush();
		}
		catch (Exception e)
		{
			// A read that breaks off after a good open fails the load, rather than giving part of
			// the text.
			if (status == 1)
			{
				status = -2;
				error = null;
			}
		}
		// Bytes are converted with the platform default encoding; TextUtil.decode is applied per
		// line.
		text = new String(os.toByteArray());
		try { os.close(); }
		catch (IOException e) {}
		os = null;
		buffer = null;
		System.gc();
	}
	
	public final String readLine()
	{
		// "\r\n", a lone '\r' and a lone '\n' each end a line. For "ab\r\ncd" the result is "ab",
		// and the '\n' is skipped so position becomes 4.
		int r = text.indexOf('\r', position);
		int n = text.indexOf('\n', position);
		//a line ends at the first '\r' or '\n'
		if (r == -1) r = text.length();
		if (n != -1 && n < r && (r == -1 || r + 1 != n)) r = n;
		String line = position < r ? text.substring(position, r) : "";
		position = r + 1;
		// finished is set once position reaches the last character of text.
		if (position >= text.length() - 1) finished = true;
		else
		{
			// Only a '\n' right after the '\r' that ended this line is part of its ending.
			if (text.charAt(r) == '\r' && text.charAt(position) == '\n')
			{
				position++;
				if (position >= text.length() - 1) finished = true;
			}
		}
		return TextUtil.decode(line);
	}
	
	/**
	 * Also releases the text, so readLine must not be called afterwards.
	 */
	public final void close()
	{
		if (stream != null) try { stream.close(); }
			catch (IOException e) {}
		if (connection != null) try { connection.close(); }
			catch (IOException e) {}
		stream = null;
		text = null;
		System.gc();
	}
	
	//opens the HTTP connection off the calling thread
	public final void run()
	{
		try
		{
			connection = (HttpConnection)Connector.open(url,
					Connector.READ_WRITE, true);
			int responseCode = connection.getResponseCode();
			if (responseCode != HttpConnection.HTTP_OK)
			{
				error = ScreenUi.labelTexts[15];
				status = -2;
			}
			else
			{
				stream = connection.openInputStream();
				status = 1;
			}
			System.gc();
		}
		catch (Exception e)
		{
			error = null;
			status = -2;
		}
	}
}
