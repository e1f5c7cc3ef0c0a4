/*
 * The stand-in service's data: in-memory tables seeded from the tab-separated files in
 * stubs/server/data (first line the column names, "~" for an empty value).
 */
package service;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Loads each .tsv file in the directory as a table named after the file without its extension,
 * reading "~" and missing cells as "", and hands callers the mutable row lists, creating an empty
 * list for an unknown name.
 */
public class Store {

	private final Map<String, List<Map<String, String>>> tables = new HashMap<>();

	Store(Path dir) throws IOException {
		try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.tsv")) {
			for (Path file : files) {
				List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
				String[] head = lines.get(0).split("\t");
				List<Map<String, String>> rows = new ArrayList<>();
				for (String line : lines.subList(1, lines.size())) {
					if (line.isBlank())
						continue;
					String[] cells = line.split("\t", -1);
					Map<String, String> row = new LinkedHashMap<>();
					for (int i = 0; i < head.length; i++)
						row.put(head[i], i < cells.length && !cells[i].equals("~") ? cells[i] : "");
					rows.add(row);
				}
				String name = file.getFileName().toString();
				tables.put(name.substring(0, name.length() - 4), rows);
			}
		}
	}

	/** The table's rows, which callers may change in place. */
	public List<Map<String, String>> table(String name) {
		return tables.computeIfAbsent(name, n -> new ArrayList<>());
	}

	public List<Map<String, String>> where(String name, Predicate<Map<String, String>> test) {
		return table(name).stream().filter(test).collect(Collectors.toList());
	}

	public Map<String, String> first(String name, Predicate<Map<String, String>> test) {
		return table(name).stream().filter(test).findFirst().orElse(null);
	}

	/** The dealer with that DealerId, null if none. */
	public Map<String, String> dealer(String id) {
		return first("dealers", r -> r.get("DealerId").equals(id));
	}

	/** Records a mail the service sends (the mails table); a blank for each part it has not. */
	public void mail(String to, String from, String subject, String message, String chassisno, String image) {
		Map<String, String> mail = new LinkedHashMap<>();
		mail.put("to", to);
		mail.put("from", from);
		mail.put("subject", subject);
		mail.put("message", message);
		mail.put("chassisno", chassisno);
		mail.put("image", image);
		table("mails").add(mail);
	}

	/** One more than the largest number in the column. */
	public String nextId(String name, String column) {
		int max = 0;
		for (Map<String, String> row : table(name))
			max = Math.max(max, Integer.parseInt(row.get(column)));
		return String.valueOf(max + 1);
	}
}
