package kd.bos.host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

/**
 * The host runner: it does the platform's part for the registered parts. It reads actions from a script
 * file or standard input, one a line ('#' starts a comment), performs each and prints what the user would
 * see. It exits with 1 when an action failed.
 */
public class Host {
	private FormView view;

	public static void main(String[] args) throws IOException {
		BufferedReader in = args.length > 0 ? Files.newBufferedReader(Paths.get(args[0]), StandardCharsets.UTF_8)
				: new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		Host host = new Host();
		boolean failed = false;
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			try {
				host.perform(line);
			} catch (RuntimeException e) {
				failed = true;
				System.out.println("error: " + e);
			}
		}
		System.exit(failed ? 1 : 0);
	}

	private void perform(String line) {
		String[] words = line.split("\\s+", 2);
		String rest = words.length > 1 ? words[1] : "";
		String[] args = rest.isEmpty() ? new String[0] : rest.split("\\s+");
		switch (words[0]) {
		case "sql":
			sql(rest);
			break;
		case "user":
			RequestContext.get().setUserId(args[0]);
			break;
		case "list":
			view = new ListView(args[0]);
			break;
		case "open":
			FormShowParameter parameter = new FormShowParameter();
			parameter.setFormId(args[0]);
			for (String arg : Arrays.copyOfRange(args, 1, args.length)) {
				String[] pair = arg.split("=", 2);
				parameter.setCustomParam(pair[0], value(pair[1]));
			}
			view = FormView.open(parameter);
			break;
		case "select":
			List<Object> pks = new ArrayList<>();
			for (String arg : args) {
				pks.add(value(arg));
			}
			((ListView) view).select(pks);
			break;
		case "rowclick":
			((ListView) view).rowClick(value(args[0]));
			break;
		case "item":
			view.itemClick(args[0]);
			break;
		case "op":
			((ListView) view).invokeOperation(args[0]);
			break;
		case "show":
			view.show();
			break;
		default:
			throw new IllegalArgumentException("unknown action " + words[0]);
		}
	}

	private static void sql(String statement) {
		if (statement.toLowerCase().startsWith("select")) {
			for (Map<String, Object> row : DB.query(statement)) {
				System.out.println("  " + row);
			}
		} else {
			System.out.println(DB.update(statement) + " rows changed");
		}
	}

	/** A script value: whole numbers are Long, true and false are Boolean, anything else is text. */
	private static Object value(String text) {
		if (text.matches("-?\\d+")) {
			return Long.valueOf(text);
		}
		return "true".equals(text) || "false".equals(text) ? Boolean.valueOf(text) : text;
	}
}
