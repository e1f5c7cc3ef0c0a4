/*
 * Background task that loads the image URLs for one chassis number into the shared
 * Common.Imageurls list. It posts the chassis to the service, pull-parses the XML reply, and adds
 * the text of each seqPath element. If the first entry is a comma-separated list, the list is then
 * replaced by its parts.
 */
package mark.wheelsdealers;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * <b> Responsibilty: </b> To get Stock Images
 */
public class GetStockImages extends AsyncTask<String, Void, Void> {

	@Override
	protected Void doInBackground(String... params) {
		_getData(params[0]);
		// Example: a first entry "a.jpg,b.jpg" becomes two entries; any entries after the first
		// are dropped by the clear.
		if(Common.Imageurls!=null&&Common.Imageurls.size()!=0&&Common.Imageurls.get(0).contains(",")){
			String[] wheelsimg=Common.Imageurls.get(0).split(",");
			Common.Imageurls.clear();
			
			for(int i=0;i<wheelsimg.length;i++)
				Common.Imageurls.add(wheelsimg[i]);
		}
		return null;
	}

	protected void _getData(String chassis) {
		Common.Imageurls=new ArrayList<String>();	// a failed load leaves no earlier vehicle's images
		String url="http://autotrade.example/dealerservice/service1.asmx/LoadImageDynamic";
		Hashtable<String,String> ht=new Hashtable<String,String>();
		ht.put("Chassisno", chassis);
		try {
			XMLParser parser=new XMLParser();
			String xml=parser.getXmlFromUrl(url, ht);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			xpp.setInput(new StringReader(xml));
			int eventType = xpp.getEventType();
			String txt=null;
			// TEXT events remember the latest text, and each seqPath end tag stores it as one URL.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// The list is reset again when the document starts, so only this reply's URLs
					// remain.
					Common.Imageurls=null;
					Common.Imageurls=new ArrayList<String>();
					break;
				case XmlPullParser.END_TAG:
					if(xpp.getName().equals("seqPath"))
						Common.Imageurls.add(txt);
					break;
				case XmlPullParser.TEXT:
					txt=xpp.getText();
					break;
				}
				eventType = xpp.next();
			}
			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
