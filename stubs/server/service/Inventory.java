/*
 * The stand-in service's stock management: a dealer's own stock by maker and model, its lists and
 * advanced search, the add-stock form's lookup lists (lookups), adding, updating and deleting a
 * dealer's stock (stock and stockdetails) and the photos uploaded for a chassis (stockimages).
 */
package service;

import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

class Inventory {

	/** Each lookup list with the tags of its codes and names in the add-stock form's reply. */
	static final Map<String, String[]> LISTS = new LinkedHashMap<>();
	static {
		LISTS.put("Category", new String[] { "Categorycode", "Categoryname" });
		LISTS.put("Transmission", new String[] { "Transmissioncode", "Transmissionname" });
		LISTS.put("WheelsDrive", new String[] { "Wheelsdrivecode", "Wheelsdrivename" });
		LISTS.put("Fuel", new String[] { "Fuelcode", "Fuelname" });
		LISTS.put("Color", new String[] { "Colorcode", "Colorname" });
		LISTS.put("ExternalGrade", new String[] { "ExtGradecode", "ExtGradename" });
		LISTS.put("Country", new String[] { "CountryCode", "CountryName" });
		LISTS.put("Door", new String[] { "DoorCode", "DoorNo" });
		LISTS.put("Seat", new String[] { "SeatCode", "SeatNo" });
	}

	/** Where an uploaded photo is shown; a mail of it names the full-size one (stockimages). */
	static final String PHOTOS = "http://cartrade.example/images/thumbnaill/";

	static void register(WheelsService s) {
		Store store = s.store;
		s.on("InventoryGetMaker", p -> Stock.counts(store, "maker", "Maker", own(p).and(Stock.makers(p))));
		s.on("InventoryGetTypes", p -> Stock.counts(store, "model", "Type", own(p).and(Stock.models(p))));
		s.on("InventoryGetVehiclePrimaryDetails", p -> Stock.page(store, p, own(p).and(Stock.primary(p))));
		s.on("InventoryAdvanceSearch", p -> Stock.page(store, p, own(p).and(Stock.advanced(p))));
		s.on("FetchStockByDealerId", p -> Stock.page(store, p, own(p)));
		s.on("FetchDetailsForAddStockForAndroid", p -> {
			Map<String, List<Map<String, String>>> lists = new LinkedHashMap<>();
			LISTS.forEach((list, tags) -> lists.put(list, store.where("lookups", r -> r.get("list").equals(list)).stream().map(r -> {
				Map<String, String> row = new LinkedHashMap<>();
				row.put(tags[0], r.get("code"));
				row.put(tags[1], r.get("name"));
				return row;
			}).collect(Collectors.toList())));
			return WheelsService.tables(lists);
		});
		s.on("AddStock", p -> {
			Map<String, String> dealer = store.dealer(p.get("DealerId"));
			String chassis = p.getOrDefault("chassisno", "").trim();
			if (dealer == null || chassis.isEmpty())
				return WheelsService.string("false");
			if (Vehicles.stock(store, chassis) != null)
				return WheelsService.string("Chassis No Already Exists");
			Map<String, String> stock = new LinkedHashMap<>();
			Map<String, String> details = new LinkedHashMap<>();
			for (String col : store.table("stockdetails").get(0).keySet())
				details.put(col, "");
			stock.put("stockno", store.nextId("stock", "stockno"));
			stock.put("dealerid", dealer.get("DealerId"));
			stock.put("chassisno", chassis);
			details.put("chassisno", chassis);
			if (!fill(store, stock, details, p))
				return WheelsService.string("false");
			store.table("stock").add(stock);
			store.table("stockdetails").add(details);
			return WheelsService.string("true");
		});
		s.on("StockUpdate", p -> {
			Map<String, String> stock = store.first("stock", own(p).and(r -> r.get("chassisno").equals(p.get("chassisno"))));
			if (stock == null)
				return WheelsService.string("false");
			Map<String, String> details = store.first("stockdetails", r -> r.get("chassisno").equals(stock.get("chassisno")));
			if (details == null) {
				details = new LinkedHashMap<>(Map.of("chassisno", stock.get("chassisno")));
				store.table("stockdetails").add(details);
			}
			return WheelsService.string(String.valueOf(fill(store, stock, details, p)));
		});
		s.on("DeleteMultipleStock", p -> {
			List<String> chassis = List.of(p.getOrDefault("ChassisNo", "").split(","));
			Predicate<Map<String, String>> gone = r -> chassis.contains(r.get("chassisno"));
			if (!store.table("stock").removeIf(own(p).and(gone)))
				return WheelsService.string("Delete Failed");
			store.table("stockdetails").removeIf(gone.and(r -> Vehicles.stock(store, r.get("chassisno")) == null));
			return WheelsService.string("Delete Successful");
		});
		s.on("UploadPhoto", p -> {
			// chassisno is the chassis and the photo's number: "<chassis>-<n>"
			String name = p.getOrDefault("chassisno", "");
			int dash = name.lastIndexOf('-');
			byte[] photo;
			try {
				photo = Base64.getMimeDecoder().decode(p.getOrDefault("strPhoto", ""));
			} catch (IllegalArgumentException e) {
				photo = new byte[0];
			}
			if (dash < 1 || photo.length == 0)
				return WheelsService.string("false");
			String url = PHOTOS + name + ".jpg";
			store.table("stockimages").removeIf(r -> r.get("seqPath").equals(url));
			Map<String, String> row = new LinkedHashMap<>();
			row.put("chassisno", name.substring(0, dash));
			row.put("seqPath", url);
			store.table("stockimages").add(row);
			return WheelsService.string("true");
		});
	}

	/** The dealer's own stock. */
	static Predicate<Map<String, String>> own(Map<String, String> p) {
		return r -> r.get("dealerid").equals(p.get("DealerId"));
	}

	/**
	 * Writes the form's values into the stock row (the columns the searches read) and its details
	 * (the ones the vehicle's details read), names in place of the codes the app sends; false when
	 * the maker and model are not in the catalogue.
	 */
	static boolean fill(Store store, Map<String, String> stock, Map<String, String> details, Map<String, String> p) {
		Map<String, String> model = store.first("catalogue", c -> c.get("MakerCode").equals(p.get("makercode"))
				&& c.get("TypeCode").equals(p.get("model")));
		if (model == null)
			return false;
		Map<String, String> dealer = store.dealer(stock.get("dealerid"));
		String year = p.getOrDefault("FRegYear", "").trim();
		int month = Integer.parseInt(p.getOrDefault("FRegMonth", "0"));
		stock.put("maker", model.get("Maker"));
		stock.put("model", model.get("Type"));
		stock.put("category", name(store, "Category", p.get("categorycode")));
		stock.put("currency", dealer.get("currencyprefix") + " " + dealer.get("currencySymbol"));
		stock.put("YenPrice", p.getOrDefault("dealercurrencyprice", ""));
		stock.put("UsdPrice", p.getOrDefault("dealerUSDprice", ""));
		stock.put("FRegistrationYYMM", year.isEmpty() ? "" : year + (month > 0 ? String.format("/%02d", month) : ""));
		stock.put("Mileage", p.getOrDefault("mileage", ""));
		stock.put("CC", p.getOrDefault("cc", ""));
		stock.put("Color", name(store, "Color", p.get("colour")));
		stock.put("Transmission", name(store, "Transmission", p.get("transmissioncode")));
		stock.put("Fuel", name(store, "Fuel", p.get("fuelcode")));
		stock.put("Driven", "16".equals(p.get("driven")) ? "LHD" : "51".equals(p.get("driven")) ? "RHD" : "");
		stock.put("country", name(store, "Country", p.get("locationfromcode")));
		stock.put("Validto", p.getOrDefault("validto", ""));
		stock.putIfAbsent("imagepath", "");
		details.put("door", name(store, "Door", p.get("door")));
		details.put("seat", name(store, "Seat", p.get("seat")));
		details.put("gradeExt", name(store, "ExternalGrade", p.get("gradeextension")));
		details.put("wheelsDrive", name(store, "WheelsDrive", p.get("wheelsdrivecode")));
		details.put("vehiclegrade", p.getOrDefault("grade", ""));
		details.put("Comments", p.getOrDefault("remarks", ""));
		details.put("validfrom", p.getOrDefault("validfrom", ""));
		details.put("validto", p.getOrDefault("validto", ""));
		// the option flags come after the other values, in the order of the app's option list
		details.put("options", p.entrySet().stream().filter(e -> "YES".equals(e.getValue())).map(Map.Entry::getKey)
				.collect(Collectors.joining(",")));
		return true;
	}

	/** The lookup list's name for the code; blank for none (the app sends "null"). */
	static String name(Store store, String list, String code) {
		Map<String, String> r = store.first("lookups", l -> l.get("list").equals(list) && l.get("code").equals(code));
		return r == null ? "" : r.get("name");
	}
}
