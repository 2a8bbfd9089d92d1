package kd.bos.host;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for the platform's metadata: what each part registers in its registry.properties, read from
 * the class path (form.&lt;formId&gt; = the form's plug-in classes, in order).
 */
public class Registry {
	private static Properties properties;

	public static synchronized List<String> list(String key) {
		if (properties == null) {
			properties = new Properties();
			try {
				Enumeration<URL> files = Registry.class.getClassLoader().getResources("registry.properties");
				while (files.hasMoreElements()) {
					try (Reader in = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
						properties.load(in);
					}
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		List<String> values = new ArrayList<>();
		for (String value : properties.getProperty(key, "").split(",")) {
			if (!value.trim().isEmpty()) {
				values.add(value.trim());
			}
		}
		return values;
	}

	/** New instances of the classes registered under the key. */
	public static <T> List<T> instances(String key, Class<T> type) {
		List<T> instances = new ArrayList<>();
		for (String name : list(key)) {
			try {
				instances.add(type.cast(Class.forName(name).newInstance()));
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		return instances;
	}
}
