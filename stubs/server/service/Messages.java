/*
 * The stand-in service's message board: enquiries, appointments and offers kept per receiving
 * dealer (column "to"), with their reply status ("0" pending, "1" replied).
 */
package service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
