/*
 * The stand-in service's stock searches: makers, models, body types and price ranges with their
 * stock counts, the stock lists they lead to (sorted and paged), the advanced search, the local
 * maker/model catalogue and the dealers' demands.
 */
package service;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;

/**
 * Answers the stock searches by turning request parameters into row predicates (makers, models,
 * primary, advanced) built from any, region, letters and within, then either counts matching stock
 * per column value or pages it. page sorts once for each flag set to "yes", in SORTS order, so the
 * last such flag decides the order; it then takes PAGE rows starting from PageNo and joins each
 * row with its dealer. Blank filters and bounds match everything, and number reads a blank value
 * as 0.
 */
class Stock {

	/** Rows a page of a stock list. */
	static final int PAGE = 20;

	/** The countries of each region the maker screen filters by. */
	static final Map<String, Set<String>> REGIONS = Map.of(
			"japan", Set.of("Japan"),
			"india", Set.of("India"),
			"middleeast", Set.of("United Arab Emirates", "Saudi Arabia", "Oman", "Qatar", "Kuwait", "Bahrain", "Jordan"),
			"africa", Set.of("Kenya", "Tanzania", "Uganda", "Zambia", "South Africa", "Nigeria", "Mozambique"));

	/** The sort flags the app sends, each with its order. */
	static final Map<String, Comparator<Map<String, String>>> SORTS = new LinkedHashMap<>();
	static {
		Comparator<Map<String, String>> stock = Comparator.comparingLong(r -> number(r.get("stockno")));
		Comparator<Map<String, String>> price = Comparator.comparingLong(r -> number(r.get("YenPrice")));
		Comparator<Map<String, String>> year = Comparator.comparing(r -> r.get("FRegistrationYYMM"));
		Comparator<Map<String, String>> mileage = Comparator.comparingLong(r -> number(r.get("Mileage")));
		Comparator<Map<String, String>> maker = Comparator.<Map<String, String>, String>comparing(r -> r.get("maker"))
				.thenComparing(r -> r.get("model"));
		SORTS.put("SortbyStocksNewtoOld", stock.reversed());
		SORTS.put("SortbyStocksOldtoNew", stock);
		SORTS.put("SortbyPriceLowtoHigh", price);
		SORTS.put("SortbyPriceHightoLow", price.reversed());
		SORTS.put("SortbyYearNewtoOld", year.reversed());
		SORTS.put("SortbyYearOldtoNew", year);
		SORTS.put("SortbyMileageLowtoHigh", mileage);
		SORTS.put("SortbyMileageHightoLow", mileage.reversed());
		SORTS.put("SortbyMakersAtoZ", maker);
		SORTS.put("SortbyMakersZtoA", maker.reversed());
	}

	static void register(WheelsService s) {
		Store store = s.store;
		s.on("GetMakerTypeCategory", p -> {
			List<Map<String, String>> rows = new ArrayList<>();
			for (Map<String, String> c : store.table("catalogue")) {
				Map<String, String> row = new LinkedHashMap<>();
				row.put("Maker", c.get("MakerCode") + "," + c.get("Maker"));
				row.put("Type", c.get("TypeCode") + "," + c.get("Type"));
				rows.add(row);
			}
			return WheelsService.table(rows);
		});
		s.on("GetMaker", p -> counts(store, "maker", "Maker", makers(p)));
		s.on("FetchTypebyBodyandMaker", p -> counts(store, "model", "Type", models(p)));
		s.on("GetBodyType", p -> counts(store, "category", "BodyType", r -> true));
		s.on("GetVehiclePrimaryDetails", p -> page(store, p, primary(p)));
		s.on("GetPriceList", p -> {
			List<Map<String, String>> rows = new ArrayList<>();
			for (Map<String, String> band : store.table("pricelist")) {
				int n = store.where("stock", r -> within(band.get("FromValue"), band.get("ToValue"), r.get("YenPrice"))).size();
				if (n > 0) {
					Map<String, String> row = new LinkedHashMap<>(band);
					row.put("Count", String.valueOf(n));
					rows.add(row);
				}
			}
			return WheelsService.table(rows);
		});
		s.on("GetVehicleByPrice", p -> page(store, p, r -> within(p.get("FromValue"), p.get("ToValue"), r.get("YenPrice"))));
		s.on("FetchDetailsForAdvanceSearch", p -> WheelsService.tables(List.of(List.of(),
				column(store, "Color"), column(store, "Transmission"))));
		s.on("FetchCarForAdvanceSearch", p -> page(store, p, advanced(p)));
		s.on("InsertDemand", p -> {
			if (store.dealer(p.get("DealerId")) == null)
				return WheelsService.string("false");
			Map<String, String> row = new LinkedHashMap<>();
			for (String col : new String[] { "DealerId", "Maker", "Model", "Message" })
				row.put(col, p.getOrDefault(col, ""));
			store.table("demands").add(row);
			return WheelsService.string("true");
		});
	}

	/** The maker screen's filters: region, body type and the maker's first letter. */
	static Predicate<Map<String, String>> makers(Map<String, String> p) {
		return r -> region(p.get("Country"), r) && any(p.get("BodyType"), r.get("category"))
				&& letters(p.get("Maker"), r.get("maker"));
	}

	/** The model screen's filters: region, body type and maker. */
	static Predicate<Map<String, String>> models(Map<String, String> p) {
		return r -> region(p.get("Country"), r) && any(p.get("BodyType"), r.get("category"))
				&& any(p.get("Maker"), r.get("maker"));
	}

	/** The stock list of a model: region, maker, model and body type. */
	static Predicate<Map<String, String>> primary(Map<String, String> p) {
		return r -> region(p.get("Country"), r) && any(p.get("Maker"), r.get("maker"))
				&& any(p.get("Type"), r.get("model")) && any(p.get("BodyType"), r.get("category"));
	}

	/** The advanced search's filters; a blank filter matches every value. */
	static Predicate<Map<String, String>> advanced(Map<String, String> p) {
		return r -> any(p.get("Maker"), r.get("maker"))
				&& any(p.get("BodyType"), r.get("category")) && any(p.get("ModelType"), r.get("model"))
				&& within(p.get("YearFrom"), p.get("YearTo"), r.get("FRegistrationYYMM").split("/")[0])
				&& within(p.get("MileageFrom"), p.get("MileageTo"), r.get("Mileage"))
				&& within(p.get("PriceFrom"), p.get("PriceTo"), r.get("YenPrice"))
				&& any(p.get("Color"), r.get("Color")) && any(p.get("Transmission"), r.get("Transmission"))
				&& any(p.get("Drive"), r.get("Driven")) && any(p.get("ChassisNo"), r.get("chassisno"))
				&& any(p.get("Stockno"), r.get("stockno"));
	}

	/** The matching stock's values of a column, each with how many there are, by name. */
	static String counts(Store store, String column, String tag, Predicate<Map<String, String>> match) {
		Map<String, Integer> count = new TreeMap<>();
		for (Map<String, String> r : store.where("stock", match))
			count.merge(r.get(column), 1, Integer::sum);
		List<Map<String, String>> rows = new ArrayList<>();
		count.forEach((name, n) -> {
			Map<String, String> row = new LinkedHashMap<>();
			row.put(tag, name);
			row.put("Count", String.valueOf(n));
			rows.add(row);
		});
		return WheelsService.table(rows);
	}

	/** The distinct values of a stock column, one row each under the column's name. */
	static List<Map<String, String>> column(Store store, String column) {
		List<Map<String, String>> rows = new ArrayList<>();
		for (String v : new TreeSet<>(store.where("stock", r -> true).stream().map(r -> r.get(column)).toList()))
			rows.add(Map.of(column, v));
		return rows;
	}

	/** One page (PageNo, from 1) of the matching stock in the order of the flag set to "yes", and the total. */
	static String page(Store store, Map<String, String> p, Predicate<Map<String, String>> match) {
		List<Map<String, String>> found = store.where("stock", match);
		SORTS.forEach((flag, order) -> {
			if ("yes".equals(p.get(flag)))
				found.sort(order);
		});
		int from = (Integer.parseInt(p.getOrDefault("PageNo", "1")) - 1) * PAGE;
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> r : found.subList(Math.min(from, found.size()), Math.min(from + PAGE, found.size()))) {
			Map<String, String> d = store.dealer(r.get("dealerid"));
			Map<String, String> row = new LinkedHashMap<>();
			row.put("DealerId", r.get("dealerid"));
			row.put("PrimaryMaker", r.get("maker"));
			row.put("PrimaryType", r.get("model"));
			row.put("Category", r.get("category"));
			row.put("ChassisNo", r.get("chassisno"));
			for (String col : new String[] { "stockno", "currency", "YenPrice", "FRegistrationYYMM", "country", "Validto",
					"imagepath", "Mileage", "CC", "Transmission", "Color", "Driven", "Fuel" })
				row.put(col, r.get(col));
			row.put("USDPrice", r.get("UsdPrice"));
			row.put("companyname", d.get("CompanyName"));
			row.put("phone", d.get("phone"));
			row.put("emailid", d.get("emailid"));
			row.put("SupplierName", d.get("CompanyName"));
			rows.add(row);
		}
		return WheelsService.tables(List.of(rows, List.of(Map.of("TotalRecords", String.valueOf(found.size())))));
	}

	/** A blank filter matches every value. */
	static boolean any(String filter, String value) {
		return filter == null || filter.isBlank() || filter.equalsIgnoreCase(value);
	}

	/** "all" or blank is every region; otherwise the stock's country is in the region. */
	static boolean region(String region, Map<String, String> r) {
		return region == null || region.isBlank() || region.equals("all")
				|| REGIONS.getOrDefault(region, Set.of(region)).contains(r.get("country"));
	}

	/** A letter range such as "a-e" holds the names starting with those letters; blank holds all. */
	static boolean letters(String range, String name) {
		if (range == null || range.isBlank())
			return true;
		char first = Character.toLowerCase(name.charAt(0));
		return first >= range.charAt(0) && first <= range.charAt(2);
	}

	/** The number lies within the bounds; a blank bound is open. */
	static boolean within(String from, String to, String value) {
		long v = number(value);
		return (from == null || from.isBlank() || v >= number(from)) && (to == null || to.isBlank() || v <= number(to));
	}

	/** A stock added without the value counts as 0. */
	static long number(String s) {
		return s.isBlank() ? 0 : Long.parseLong(s.trim());
	}
}
