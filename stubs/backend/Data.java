/*
 * Stand-in for the app's backend server: its data store. Reads the plain data file /backend/data.txt
 * (a classpath resource shipped beside this class) into records; BackendServer computes every answer
 * from these records and the request.
 */
package backend;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Data
{
	/** One [kind] block of the data file: its keys, each with one or more values in file order. */
	static final class Rec
	{
		final String kind;
		final Map<String, List<String>> values = new LinkedHashMap<>();

		Rec(String kind)
		{
			this.kind = kind;
		}

		String get(String key, String dflt)
		{
			List<String> v = values.get(key);
			return v == null ? dflt : v.get(0);
		}

		String get(String key)
		{
			return get(key, "");
		}

		List<String> all(String key)
		{
			List<String> v = values.get(key);
			return v == null ? List.of() : v;
		}

		int getInt(String key, int dflt)
		{
			String v = get(key, null);
			return v == null || v.isEmpty() ? dflt : Integer.parseInt(v);
		}

		long getLong(String key, long dflt)
		{
			String v = get(key, null);
			return v == null || v.isEmpty() ? dflt : Long.parseLong(v);
		}

		double getDouble(String key, double dflt)
		{
			String v = get(key, null);
			return v == null || v.isEmpty() ? dflt : Double.parseDouble(v);
		}

		boolean getBool(String key, boolean dflt)
		{
			String v = get(key, null);
			return v == null || v.isEmpty() ? dflt : Boolean.parseBoolean(v);
		}

		boolean has(String key)
		{
			return values.containsKey(key);
		}

		/** The comma-separated list under key, trimmed. */
		List<String> list(String key)
		{
			List<String> out = new ArrayList<>();
			for (String part : get(key).split(","))
				if (!part.trim().isEmpty())
					out.add(part.trim());
			return out;
		}

		/** Epoch ms of the "ago" value counted back from base (5m, 3h, 2d; a bare number is minutes). */
		long time(long base)
		{
			String v = get("ago", "0").trim().toLowerCase(Locale.ROOT);
			long unit = 60000L;
			if (v.endsWith("d"))
				unit = 86400000L;
			else if (v.endsWith("h"))
				unit = 3600000L;
			if (v.endsWith("d") || v.endsWith("h") || v.endsWith("m"))
				v = v.substring(0, v.length() - 1);
			return base - (long) (Double.parseDouble(v) * unit);
		}
	}

	final List<Rec> records = new ArrayList<>();

	static Data load(String resource)
	{
		Data data = new Data();
		try (InputStream in = Data.class.getResourceAsStream(resource))
		{
			if (in == null)
				throw new IOException("data resource missing: " + resource);
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			Rec current = null;
			for (String line; (line = reader.readLine()) != null;)
			{
				String trimmed = line.trim();
				if (trimmed.isEmpty() || trimmed.startsWith("#"))
					continue;
				if (trimmed.startsWith("[") && trimmed.endsWith("]"))
				{
					current = new Rec(trimmed.substring(1, trimmed.length() - 1).trim());
					data.records.add(current);
					continue;
				}
				int eq = trimmed.indexOf('=');
				if (current == null || eq < 0)
					throw new IOException("bad data line: " + line);
				current.values.computeIfAbsent(trimmed.substring(0, eq).trim(), k -> new ArrayList<>())
					.add(trimmed.substring(eq + 1).trim());
			}
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
		return data;
	}

	List<Rec> all(String kind)
	{
		List<Rec> out = new ArrayList<>();
		for (Rec r : records)
			if (r.kind.equals(kind))
				out.add(r);
		return out;
	}

	Rec first(String kind)
	{
		for (Rec r : records)
			if (r.kind.equals(kind))
				return r;
		return new Rec(kind);
	}
}
