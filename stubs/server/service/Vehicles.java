/*
 * The stand-in service's vehicle details: a stock's full details with its dealer (stock, stockdetails
 * and dealers by chassis number), its photos (stockimages) and the mail of a vehicle to a friend.
 */
package service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers the vehicle detail, photo and mail web methods. The details merge the stock row, its
 * stockdetails row and its dealer, writing the stock row's own columns last so that they win.
 * stock and photos look up rows by chassis number, here and for the message methods.
 */
class Vehicles {

	static void register(WheelsService s) {
		Store store = s.store;
		s.on("FetchCarDetailsByChassisno", p -> {
			List<Map<String, String>> rows = new ArrayList<>();
			Map<String, String> stock = stock(store, p.get("Chassisno"));
			if (stock != null) {
				Map<String, String> dealer = store.dealer(stock.get("dealerid"));
				Map<String, String> row = new LinkedHashMap<>();
				row.put("chassisno", stock.get("chassisno"));
				row.put("ReferenceNo", stock.get("stockno"));
				row.put("Maker", stock.get("maker"));
				row.put("ModelType", stock.get("model"));
				row.put("BodyStyle", stock.get("category"));
				row.put("YenPrice", stock.get("YenPrice"));
				row.put("usdprice", stock.get("UsdPrice"));
				Map<String, String> details = store.first("stockdetails", r -> r.get("chassisno").equals(stock.get("chassisno")));
				if (details != null)
					row.putAll(details);
				// the stock's own row holds what its list shows; stockdetails adds what only it holds
				for (String col : new String[] { "FRegistrationYYMM", "Mileage", "Color", "Transmission", "Fuel", "Driven" })
					row.put(col, stock.get(col));
				row.put("EngineCC", stock.get("CC"));
				row.put("DealerName", dealer.get("CompanyName"));
				row.put("country", stock.get("country"));
				row.put("address", dealer.get("Address") + " " + dealer.get("City"));
				row.put("contactperson", dealer.get("FirstName") + " " + dealer.get("LastName"));
				rows.add(row);
			}
			return WheelsService.table(rows);
		});
		s.on("LoadImageDynamic", p -> {
			List<Map<String, String>> rows = new ArrayList<>();
			for (String photo : photos(store, p.get("Chassisno")))
				rows.add(Map.of("seqPath", photo));
			return WheelsService.table(rows);
		});
		s.on("SendMailWithCarDetails", p -> {
			if (stock(store, p.get("Chassisno")) == null || p.getOrDefault("ToMailId", "").isBlank())
				return WheelsService.string("Failed");
			store.mail(p.get("ToMailId"), p.get("LoginMailid"), p.get("Subject"), p.get("Message"), p.get("Chassisno"), p.get("ImageURL"));
			return WheelsService.string("Successful");
		});
	}

	static Map<String, String> stock(Store store, String chassisno) {
		return store.first("stock", r -> r.get("chassisno").equals(chassisno));
	}

	/** The stock's photo URLs, none if it has no photos. */
	static List<String> photos(Store store, String chassisno) {
		List<String> urls = new ArrayList<>();
		for (Map<String, String> r : store.where("stockimages", r -> r.get("chassisno").equals(chassisno)))
			urls.add(r.get("seqPath"));
		return urls;
	}
}
