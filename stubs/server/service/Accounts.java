/*
 * The stand-in service's dealer accounts: login, registration, password change, e-mail and details
 * update, counts and the screen history.
 */
package service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Accounts {

	static void register(WheelsService s) {
		Store store = s.store;
		s.on("ValidateLogin", p -> {
			Map<String, String> d = store.first("dealers", r -> (r.get("UserName").equalsIgnoreCase(p.get("Username"))
					|| r.get("emailid").equalsIgnoreCase(p.get("Username"))) && r.get("Password").equals(p.get("Password")));
			List<Map<String, String>> rows = new ArrayList<>();
			if (d != null) {
				Map<String, String> row = new LinkedHashMap<>();
				for (String col : new String[] { "SessionCode", "DealerId", "FirstName", "emailid", "phone", "country",
						"currencyprefix", "currencySymbol", "status", "businesstype" })
					row.put(col, d.get(col));
				counts(store, d.get("DealerId"), row);
				rows.add(row);
			}
			return WheelsService.table(rows);
		});
		s.on("UserRegistration", p -> {
			String user = p.getOrDefault("Email", "").trim();
			if (store.first("dealers", r -> r.get("UserName").equalsIgnoreCase(user) || r.get("emailid").equalsIgnoreCase(user)) != null)
				return WheelsService.string("User Already Exists");
			// Country is the app's 1-based position in its country list; the currency goes with the country.
			Map<String, String> c = store.first("currencies", r -> r.get("code").equals(p.get("Country")));
			Map<String, String> d = new LinkedHashMap<>();
			for (String col : store.table("dealers").get(0).keySet())
				d.put(col, "");
			for (String col : new String[] { "FirstName", "LastName", "CompanyName", "City", "ZipCode", "Password" })
				d.put(col, p.getOrDefault(col, "").trim());
			String id = store.nextId("dealers", "DealerId");
			d.put("DealerId", id);
			d.put("UserName", user);
			d.put("emailid", user);
			d.put("phone", p.getOrDefault("Phone", "").trim());
			if (c != null)
				for (String col : new String[] { "country", "currencyprefix", "currencySymbol" })
					d.put(col, c.get(col));
			d.put("status", "incompleted");
			d.put("SessionCode", "S" + id);
			store.table("dealers").add(d);
			String currency = c == null ? "" : c.get("currencyprefix") + " " + c.get("currencySymbol");
			return WheelsService.string("Register Successful," + id + "," + currency + "," + d.get("SessionCode"));
		});
		s.on("PasswordChange", p -> {
			Map<String, String> d = store.dealer(p.get("DealerID"));
			if (d == null || !d.get("emailid").equalsIgnoreCase(p.get("Email")))
				return WheelsService.string("Password Updation Failed");
			d.put("Password", p.get("Password"));
			return WheelsService.string("Password Updation Successful");
		});
		s.on("ResendEmailToCustomers", p -> {
			Map<String, String> d = store.dealer(p.get("Dealerid"));
			if (d == null || !d.get("emailid").equalsIgnoreCase(p.get("Emailid")))
				return WheelsService.string("Email Sending Failed");
			store.mail(d.get("emailid"), "", "Verify your e-mail address", "", "", "");
			return WheelsService.string("Email Sent Successfully");
		});
		s.on("UpdateRegistration", p -> {
			Map<String, String> d = store.dealer(p.get("DealerID"));
			String email = p.getOrDefault("Email", "").trim();
			if (d == null || !d.get("Password").equals(p.get("Password")) || email.isEmpty()
					|| store.first("dealers", r -> r != d && r.get("emailid").equalsIgnoreCase(email)) != null)
				return WheelsService.string("Register Updation Failed");
			// The app sends a blank (or the empty value's "~") for each detail it leaves as it is.
			p.put("emailid", email);
			p.put("phone", p.getOrDefault("mobile", ""));
			for (String col : new String[] { "emailid", "FirstName", "LastName", "CompanyName", "City", "ZipCode", "phone" }) {
				String value = p.getOrDefault(col, "").trim();
				if (!value.isEmpty() && !value.equals("~"))
					d.put(col, value);
			}
			return WheelsService.string("Register Updation Successful");
		});
		s.on("MessageCount", p -> {
			String id = p.get("DealerId");
			Map<String, String> d = store.dealer(id);
			List<Map<String, String>> rows = new ArrayList<>();
			if (d != null) {
				Map<String, String> row = new LinkedHashMap<>();
				row.put("Businesstype", d.get("businesstype"));
				row.put("SessionCode", d.get("SessionCode"));
				row.put("enquires", pending(store, "enquiries", id));
				row.put("appointment", pending(store, "appointments", id));
				row.put("offer", pending(store, "offers", id));
				row.put("status", d.get("status"));
				counts(store, id, row);
				rows.add(row);
			}
			return WheelsService.table(rows);
		});
		s.on("UserHistoryforAndroid", p -> {
			Map<String, String> row = new LinkedHashMap<>();
			row.put("DealerId", p.get("DealerId"));
			row.put("SessionCode", p.get("SessionCode"));
			row.put("ScreenName", p.get("ScreenName"));
			store.table("history").add(row);
			return WheelsService.string("true");
		});
	}

	/** The dealer's demand and stock counts, which bound an individual dealer. */
	private static void counts(Store store, String dealerId, Map<String, String> row) {
		row.put("DemandCount", String.valueOf(store.where("demands", r -> r.get("DealerId").equals(dealerId)).size()));
		row.put("StockCount", String.valueOf(store.where("stock", r -> r.get("dealerid").equals(dealerId)).size()));
	}

	/** How many messages of that kind wait for the dealer's reply. */
	private static String pending(Store store, String kind, String dealerId) {
		return String.valueOf(store.where(kind, r -> r.get("to").equals(dealerId) && r.get("replystatus").equals("0")).size());
	}
}
