/*
 * SAX handler that keeps the most recent text chunk and, when a string or boolean element ends,
 * copies it into Common.insertsuccessfull for MyLog to print.
 */
package mark.wheelsdealers;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MyXMLHandler extends DefaultHandler {

	
	public String currentValue = null;

	MyXMLHandler() {
		
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {

	
		if (localName.equalsIgnoreCase("string")) {
				
			
			Common.insertsuccessfull = currentValue;
			

			
		} else if (localName.equalsIgnoreCase("boolean")) {
				
				
			
			Common.insertsuccessfull = currentValue;
			
			
		}
		
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		
		try {

			// Each call replaces the previous chunk, so if the parser splits an element's text
			// over several calls, only the last part is kept.
			currentValue = new String(ch, start, length);
		
		
		} catch (Exception exc) {
			System.out.println(exc);
		}
	}
	
}
