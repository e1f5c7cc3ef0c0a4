/*
 * The stand-in service's message board: enquiries, appointments and offers kept per receiving
 * dealer (column "to"), with their reply status ("0" pending, "1" replied); dealers send them about a
 * stock to the stock's dealer.
 */
package service;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers the enquiry, appointment and offer web methods on the service, with one store table
 * per kind: insert builds a row from the stock, its dealer and the sending dealer and tags it with
 * the receiving dealer under "to", view lists one dealer's rows with "to" removed, reply records
 * the answer in "replies" and sets replystatus to "1", and delete removes rows by id.
 */
class Messages {

	static void register(WheelsService s) {
		Store store = s.store;
		s.on("EnquiryView", p -> view(store, "enquiries", p.get("DealerId")));
		s.on("AppointmentView", p -> view(store, "appointments", p.get("DealerId")));
		s.on("OfferView", p -> view(store, "offers", p.get("DealerId")));
		s.on("EnquiryReply", p -> reply(store, "enquiries", "enquiryid", p));
		s.on("AppointmentReply", p -> reply(store, "appointments", "appID", p));
		s.on("OfferReply", p -> reply(store, "offers", "offerID", p));
		s.on("EnquiryDelete", p -> delete(store, "enquiries", "enquiryid", p.get("Enquiryid")));
		s.on("AppointmentDelete", p -> delete(store, "appointments", "appID", p.get("appID")));
		s.on("OfferDelete", p -> delete(store, "offers", "offerID", p.get("offerID")));
		s.on("InsertEnquiry", p -> insert(store, "enquiries", "enquiryid", "emailid", "enquiryddt", p, Map.of()));
		s.on("InsertAppointment", p -> insert(store, "appointments", "appID", "emailID", "CreatedDate", p,
				Map.of("appDate", p.getOrDefault("AppDate", ""), "appTime", p.getOrDefault("AppointmentTime", ""))));
		s.on("InsertOffer", p -> {
			Map<String, String> d = store.first("stockdetails", r -> r.get("chassisno").equals(p.get("Chassisno")));
			return insert(store, "offers", "offerID", "emailID", "offerDate", p, Map.of("OfferUsd", p.getOrDefault("OfferUsd", ""),
					"OfferYenPrice", p.getOrDefault("OfferJpy", ""), "Validto", d == null ? "" : d.get("validto")));
		});
	}

	/**
	 * A message of the dealer LoginDealerId (replying to DealerEmailId) about the stock Chassisno,
	 * kept for the stock's dealer with the stock's details and the kind's own columns.
	 */
	static String insert(Store store, String kind, String idColumn, String emailColumn, String dateColumn,
			Map<String, String> p, Map<String, String> own) {
		Map<String, String> stock = Vehicles.stock(store, p.get("Chassisno"));
		Map<String, String> from = store.dealer(p.get("LoginDealerId"));
		if (stock == null || from == null)
			return WheelsService.string("Insert Failed");
		Map<String, String> seller = store.dealer(stock.get("dealerid"));
		List<String> photos = Vehicles.photos(store, stock.get("chassisno"));
		Map<String, String> m = new LinkedHashMap<>();
		m.put("to", stock.get("dealerid"));
		m.put(idColumn, store.nextId(kind, idColumn));
		m.put(dateColumn, new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date()));
		m.put("CompanyName", from.get("CompanyName").isEmpty() ? from.get("FirstName") + " " + from.get("LastName") : from.get("CompanyName"));
		m.put(emailColumn, p.get("DealerEmailId"));
		m.put("dealerid", from.get("DealerId"));
		m.put("phone", from.get("phone"));
		for (String col : new String[] { "stockno", "maker", "model", "category", "chassisno", "currency", "YenPrice", "UsdPrice" })
			m.put(col, stock.get(col));
		m.put("message", p.getOrDefault("Message", ""));
		m.put("replystatus", "0");
		m.put("SupplierName", seller.get("CompanyName"));
		m.put("imagepath", photos.isEmpty() ? "" : photos.get(0));
		m.putAll(own);
		store.table(kind).add(m);
		return WheelsService.string("Insert Succesful");
	}

	/** The messages the dealer has received, without the service's own columns. */
	static String view(Store store, String kind, String dealerId) {
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> r : store.where(kind, r -> r.get("to").equals(dealerId))) {
			Map<String, String> row = new LinkedHashMap<>(r);
			row.remove("to");
			rows.add(row);
		}
		return WheelsService.table(rows);
	}

	/**
	 * The receiving dealer's (LoginDealerId) reply to the message whose id is sent under the id
	 * column's name: kept in "replies" with its kind, and the message marked replied.
	 */
	static String reply(Store store, String kind, String idColumn, Map<String, String> p) {
		Map<String, String> m = store.first(kind, r -> r.get(idColumn).equals(p.get(idColumn)) && r.get("to").equals(p.get("LoginDealerId")));
		if (m == null)
			return WheelsService.string("Insert Failed");
		Map<String, String> row = new LinkedHashMap<>(p);
		row.put("kind", kind);
		store.table("replies").add(row);
		m.put("replystatus", "1");
		return WheelsService.string("Insert Successful");
	}

	static String delete(Store store, String kind, String idColumn, String id) {
		boolean removed = store.table(kind).removeIf(r -> r.get(idColumn).equals(id));
		return WheelsService.string(removed ? "Delete Successful" : "Delete Failed");
	}
}
