/*
 * Fetches a time-zone XML document in the background once, as soon as an instance is created. The
 * task finds the first localtime element, parses its text as "dd MMM yyyy HH:mm:ss" in the
 * device's default time zone, and returns epoch milliseconds, or 0 when connecting or parsing
 * fails. onPostExecute() only logs the value, so nothing else receives it.
 */
package com.evsadex.gmword;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class WordTime {
	String TAG = "WordTime";
	
	public WordTime() {
		AsyncTaskTime atTime = new AsyncTaskTime();
		atTime.execute("http://www.earthtools.org/timezone-1.1/40.71417/-74.00639");
	}

	
   /**
    * Tries three times, a second apart, then throws; doInBackground logs the error.
    */
   private InputStream getInputStream(String para_url) throws IOException {
	   int tries = 0;
	   while(true)
	   {
	      InputStream is = null;
	      try {
	         URL url = new URL(para_url);  
	         URLConnection con = url.openConnection();
	         is = con.getInputStream();
	         return is;
	      } catch (Exception e) {
	         Log.d(TAG,e.getMessage());
	         if (++tries >= 3) throw new IOException(e);
	         SystemClock.sleep(1000);
	      }
	   }
   }
   
	/**
	 * doInBackground runs on a worker thread and onPostExecute on the main thread, as AsyncTask
	 * specifies.
	 */
	class AsyncTaskTime extends AsyncTask<String, Integer, Long> {

		@Override
		protected Long doInBackground(String... urls) {
			Log.d(TAG, "AsyncTask doInBackground");
			 
			long time = 0;
			int eventType = 0;
			XmlPullParser xpp = null;
			InputStream is = null;
			
			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                xpp = factory.newPullParser();

                is = getInputStream(urls[0]);
                // The stream is decoded as UTF-8 regardless of any encoding the response declares.
                xpp.setInput(is,"UTF-8");
                
                eventType = xpp.getEventType();
                
				while (eventType != XmlPullParser.END_DOCUMENT)
				{
					switch (eventType)
					{
						case XmlPullParser.START_DOCUMENT:
							break;
						case XmlPullParser.START_TAG:
							if (xpp.getName().equals("localtime"))
							{
								// Advances from the start tag to its text node so getText()
								// returns the date string.
								xpp.next();
								String str = "dd MMM yyyy HH:mm:ss";  
								SimpleDateFormat sf = new SimpleDateFormat(str, Locale.US);
								Date d = sf.parse(xpp.getText());
								time = d.getTime();
							}
							break;
					}
					eventType = xpp.next();
				}				
			} catch (IOException e) {
				Log.d(TAG, "Error in stream:" + e);
				e.printStackTrace();
			} catch (XmlPullParserException e) {				
				Log.d(TAG, "Error in parse:" + e);
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			// Closed on both success and failure paths, since the catches above fall through to
			// here.
			if (is != null) {
			    try {
			        is.close();
			    } catch (IOException e) {
			        e.printStackTrace();
			    }
			}
			return time;
		}
		
		protected void onProgressUpdate(Integer... progress) {
	     }
	 
	     protected void onPostExecute(Long time) {
	    	 Log.d(TAG, "onPostExecute() : time=" + time);
	    	 
	     }
	}
	
}
