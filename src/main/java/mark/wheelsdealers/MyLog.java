/*
 * Reports the screens visited since the last report, in the background. It joins
 * Common.StackActivity with commas and sends the result with the session code and dealer id as
 * query parameters. MyXMLHandler parses the reply into Common.insertsuccessfull, and only then is
 * the stack cleared.
 */
package mark.wheelsdealers;

import android.os.AsyncTask;

import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class MyLog extends AsyncTask<Void, Void, Void>{

	
		
		  
		@Override
		protected Void doInBackground(Void... params) {
			  
			 SAXParserFactory spf = SAXParserFactory.newInstance();
				String screenname="";
				try {
					for(int j=0;j<Common.StackActivity.size();j++)
					{
						screenname+=","+Common.StackActivity.get(j);
					}
					StringBuilder str = new StringBuilder(screenname);
					// Drops the leading comma. With an empty stack this throws, the silent catch
					// ends the task, and nothing is sent.
					str.deleteCharAt(0);
					// Only spaces are encoded; other characters in the screen names go into the
					// query unchanged.
					screenname=str.toString().replace(" ","%20");
					SAXParser sp = spf.newSAXParser();

					XMLReader xr = sp.getXMLReader();

					MyXMLHandler mxh = new MyXMLHandler();

					xr.setContentHandler(mxh);

					String strURL = "http://dealer-service.example/app/service1.asmx/UserHistoryforAndroid?SessionCode=" + Common.sessionCode + "&DealerId="
							+ Common.MYDEALER_ID + "&ScreenName="+screenname;

					URL url = new URL(strURL);

					xr.parse(new InputSource(url.openStream()));
					System.out.print(Common.insertsuccessfull);
				// The stack is cleared only after a successful parse, so after a failure the names
				// stay for the next report.
				Common.StackActivity.clear();
				} catch (Exception e) {
					
					
				}	
				
			
			return null;
			
	}
		
}
