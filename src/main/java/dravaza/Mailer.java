/*
 * Posts a text body as a single HTTP request on a background thread to a fixed form-submission
 * script. Each response line is printed to the console, and success (100) or failure (-1 with the
 * exception text) is reported to m_client.
 */
package dravaza;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class Mailer implements Runnable {


	public static final String WWW_SERVER = "www.contest-site.example";
	public static final String CGISCRIPT = "/cgi-bin/apps.dll/global/submit.dll";
	public static final String MIME_TYPE = "application/x-www-form-urlencoded";
	public static final String SMTP_SERVER = "mx.contest-site.example";
	public static final String TO = "contest@contest-site.example";
	public static final String SUBJECT = "Paint Contest";
	public static final int PORT = 80;

	String m_name;
	String m_age;
	String m_city;
	String m_state;
	String m_email;
	String m_body;
	IPSPClient m_client;

	public Mailer(String name, String age, String city, String state, String email, String body)
	{
		m_name = name;
		m_age = age;
		m_city = city;
		m_state = state;
		m_email = email;
		m_body = body;
	}


	public void mail()
	{
		new Thread(this).start();
	}

	public void run()
	{
		System.out.println("Preparing to mail...");

		// This String.getBytes overload keeps only the low eight bits of each char, one byte per
		// char.
		byte[] postdata = new byte[m_body.length()];
		m_body.getBytes(0, m_body.length(), postdata, 0);

		System.out.println("m_body=" + m_body);

		URL url = null;
		try {
			// The host, port 80 and script path are fixed constants.
			url = new URL("http", WWW_SERVER, PORT, CGISCRIPT);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		System.out.println("...Opening urlConnection url=" + url.toString());
		URLConnection urlConn = null;
		try {
			urlConn = url.openConnection();
		} catch (Exception e) {
			e.printStackTrace();
			m_client.onSubmitProgress(-1, e.toString());
			return;
		}
		System.out.println("...Opening urlConnection url=" + url.toString() + "...Done.");
		

		// Output must be enabled before getOutputStream is called, or the POST body cannot be
		// written.
		urlConn.setDoOutput(true);

		System.out.println("...Sending data...");
		DataOutputStream dos = null;
		try {
			dos = new DataOutputStream(urlConn.getOutputStream());
			dos.write(postdata, 0, postdata.length);

			// Reading the response completes the request, and its lines are only logged.
			DataInputStream dis = new DataInputStream(urlConn.getInputStream());
			String line = null;
			while ((line = dis.readLine()) != null) {
				System.out.println("line=" + line);
			}
			// Progress 100 is reported only after the whole response has been read.
			m_client.onSubmitProgress(100, "Done.");
		} catch (IOException e) {
			e.printStackTrace();
			m_client.onSubmitProgress(-1, e.toString());
		}
		System.out.println("...Sending data...Done.");
		System.out.println("Done.");
	}

}
