/*
 * Sends the dealer's demand to the service's InsertDemand call on a background thread. The _send
 * click handler shows the loading indicator and starts DemandTask with the three fields. The task
 * posts them with the dealer id as form parameters and parses the XML reply with MyXMLHandler. The
 * task then returns Common.insertsuccessfull, and onPostExecute closes the indicator and reports
 * success or failure.
 */
package mark.wheelsdealers;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import java.io.StringReader;
import java.util.Hashtable;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * "Post your Demand": the vehicle the dealer wants (maker, model and a message) goes to the
 * service, which keeps it for the dealer. Hosted in the Search tab group.
 */
public class DemandRequest extends Activity {
	EditText maker, model, message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.demand_request);
		maker = (EditText) findViewById(R.id.demandmaker);
		model = (EditText) findViewById(R.id.demandmodel);
		message = (EditText) findViewById(R.id.demandmessage);
		Common.StackActivity.add("DEMAND REQUEST");
	}

	public void _send(View v) {
		// Inside a tab group the hosting activity is passed as the indicator's context.
		Common._Loading(getParent() != null ? getParent() : this);
		// The order here, maker, model, message, is the order doInBackground reads demand[0],
		// demand[1] and demand[2].
		new DemandTask().execute(maker.getText().toString(), model.getText().toString(), message.getText().toString());
	}

	/** Posts the demand; the result is the service's reply string, or null when it failed. */
	class DemandTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... demand) {
			try {
				Hashtable<String, String> ht = new Hashtable<String, String>();
				ht.put("DealerId", Common.MYDEALER_ID);
				ht.put("Maker", demand[0]);
				ht.put("Model", demand[1]);
				ht.put("Message", demand[2]);
				String xml = new XMLParser().getXmlFromUrl(Common._WEBSERVICE + "InsertDemand", ht);
				XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
				xr.setContentHandler(new MyXMLHandler());
				// The parse fills no local value; the task's result is read afterwards from
				// Common.insertsuccessfull.
				xr.parse(new InputSource(new StringReader(xml)));
				return Common.insertsuccessfull;
			} catch (Exception e) {
				System.out.println(e);
				// Any failure, network or parse, yields null, which onPostExecute treats the same
				// as a reply other than "true".
				return null;
			}
		}

		@Override
		protected void onPostExecute(String reply) {
			// The indicator is dismissed on both outcomes before the toast.
			Common.prDialog.dismiss();
			// Written this way round, the comparison also handles a null reply.
			if ("true".equals(reply)) {
				Common.demandCount++;
				Common.myToast("Your Demand has been posted", getApplicationContext(), Toast.LENGTH_SHORT);
				finish();
			} else {
				Common.myToast("Posting your Demand failed, please try again", getApplicationContext(), Toast.LENGTH_SHORT);
			}
		}
	}
}
