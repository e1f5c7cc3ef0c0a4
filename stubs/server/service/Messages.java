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
}
