/*
 * The stand-in service's dealer directory and a dealer's own details: the values to search by,
 * the dealers found by name, city, zip code or position, a dealer's photo count, the business
 * types, and completing a registration.
 */
package service;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

class Dealers {

	/** The search's column for each choice the app offers. */
	private static final Map<String, String> CHOICES = Map.of("Dealer Name", "companyname", "City", "City", "Zip Code", "ZipCode");

	static void register(WheelsService s) {
		Store store = s.store;
		s.on("FetchDealernameCityZipcode", p -> {
			String tag = CHOICES.get(p.get("DealernameCityZipcode"));
			TreeSet<String> values = new TreeSet<>();
			if (tag != null)
				for (Map<String, String> d : store.where("dealers", Dealers::listed))
					values.add(tag.equals("companyname") ? name(d) : d.get(tag));
			values.remove("");
			List<Map<String, String>> rows = new ArrayList<>();
			for (String v : values)
				rows.add(Map.of(tag.toLowerCase(), v));
			return WheelsService.table(rows);
		});
		s.on("FindDealer", p -> {
			String text = p.getOrDefault("DealernameCityZipcode", "").trim();
			boolean near = text.isEmpty() && !p.getOrDefault("latitude", "").isEmpty();
			List<Map<String, String>> rows = new ArrayList<>();
			for (Map<String, String> d : store.where("dealers", Dealers::listed)) {
				if (near ? d.get("lattitude").isEmpty()
						: !(name(d).equalsIgnoreCase(text) || d.get("City").equalsIgnoreCase(text) || d.get("ZipCode").equals(text)))
					continue;
				Map<String, String> row = new LinkedHashMap<>();
				row.put("dealerid", d.get("DealerId"));
				row.put("companyname", name(d));
				row.put("phone", d.get("phone").isEmpty() ? "N/A" : d.get("phone"));
				row.put("emailid", d.get("emailid"));
				row.put("Address1", d.get("Address") + (d.get("Address2").isEmpty() ? "" : ", " + d.get("Address2")));
				row.put("Address2", d.get("City") + ", " + d.get("country"));
				row.put("distance", near ? String.format(Locale.ROOT, "%.1f", km(p.get("latitude"), p.get("longitude"), d)) : "");
				row.put("lattitude", d.get("lattitude"));
				row.put("longitude", d.get("longitude"));
				rows.add(row);
			}
			if (near)
				rows.sort(Comparator.comparingDouble(r -> Double.parseDouble(r.get("distance"))));
			return WheelsService.table(rows);
		});
		s.on("CompanyPhotoCount", p -> {
			Map<String, String> d = store.dealer(p.get("DealerId"));
			return WheelsService.string(d == null || d.get("photos").isEmpty() ? "0" : d.get("photos"));
		});
		s.on("FetchDealerDetails", p -> {
			List<Map<String, String>> rows = new ArrayList<>();
			Map<String, String> d = store.dealer(p.get("DealerId"));
			if (d != null) {
				Map<String, String> row = new LinkedHashMap<>();
				row.put("firstname", d.get("FirstName"));
				row.put("companyname", d.get("CompanyName"));
				row.put("emailid", d.get("emailid"));
				row.put("city", d.get("City"));
				row.put("zipcode", d.get("ZipCode"));
				row.put("address1", d.get("Address"));
				row.put("phone", d.get("phone"));
				rows.add(row);
			}
			return WheelsService.table(rows);
		});
		s.on("GetBusinessType", p -> WheelsService.table(store.table("businesstypes")));
		WheelsService.Call update = p -> {
			Map<String, String> d = store.dealer(p.get("DealerID"));
			Map<String, String> type = store.first("businesstypes", r -> r.get("code").equals(p.get("businesstypecode")));
			if (d == null || type == null)
				return WheelsService.string("Register Updation Failed");
			String[][] columns = { { "Email", "emailid" }, { "Email", "UserName" }, { "FirstName", "FirstName" },
					{ "LastName", "LastName" }, { "CompanyName", "CompanyName" }, { "Address1", "Address" },
					{ "Address2", "Address2" }, { "City", "City" }, { "ZipCode", "ZipCode" }, { "Password", "Password" },
					{ "phone", "phone" } };
			for (String[] c : columns)
				d.put(c[1], p.getOrDefault(c[0], "").trim());
			d.put("businesstype", type.get("businesstype"));
			d.put("status", "emailNotVerified");
			return WheelsService.string("Register Updation Successful");
		};
		s.on("UpdateRegistrationWithMail", update);
		s.on("UpdateRegistrationWithMailforCompany", update);
	}

	/** Dealers with a completed registration are found by other dealers. */
	private static boolean listed(Map<String, String> d) {
		return d.get("status").equals("Completed");
	}

	/** The company's name, or the dealer's own name for an individual dealer. */
	private static String name(Map<String, String> d) {
		return d.get("CompanyName").isEmpty() ? (d.get("FirstName") + " " + d.get("LastName")).trim() : d.get("CompanyName");
	}

	/** Great-circle distance in km from the position to the dealer. */
	private static double km(String lat, String lon, Map<String, String> d) {
		double la1 = Math.toRadians(Double.parseDouble(lat)), la2 = Math.toRadians(Double.parseDouble(d.get("lattitude")));
		double dLon = Math.toRadians(Double.parseDouble(d.get("longitude")) - Double.parseDouble(lon));
		double a = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}
}
