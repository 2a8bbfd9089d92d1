package kd.bos.host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.list.IListView;
import kd.bos.mvc.form.FormView;
import kd.bos.message.channel.cache.MsgServiceCache;
import kd.bos.metadata.dao.MetadataWriter;
import kd.bos.metadata.form.FormAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.message.channel.model.MsgChannelInfo;
import kd.bos.mq.MQFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.schedule.form.JobForm;
import kd.bos.threads.ThreadPools;
import kd.bos.workflow.engine.ProcessEngines;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.msg.ctx.MessageContext;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.bos.workflow.engine.msg.info.ToDoInfo;

/**
 * The host runner: it does the platform's part for the registered parts. It reads actions from a script
 * file or standard input, one a line ('#' starts a comment), performs each and prints what the user would
 * see; the tasks an action started in the background are awaited. A business exception (KDException) is what
 * the user is shown: it is printed as "error shown" and the run goes on. It exits with 1 when an action failed.
 */
public class Host {
	private static Object last;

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
				ThreadPools.await();
			} catch (Exception e) {
				Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
				if (cause instanceof KDException) {
					System.out.println("error shown: " + cause.getMessage());
				} else {
					failed = true;
					System.out.println("error: " + (cause instanceof RuntimeException ? cause : new IllegalStateException(cause)));
				}
			}
		}
		System.exit(failed ? 1 : 0);
	}

	private void perform(String line) throws ReflectiveOperationException {
		String[] words = line.split("\\s+", 2);
		String rest = words.length > 1 ? words[1] : "";
		String[] args = rest.isEmpty() ? new String[0] : rest.split("\\s+");
		FormView view = FormView.current();
		switch (words[0]) {
		case "sql":
			sql(rest);
			break;
		case "user":
			RequestContext.get().setUserId(args[0]);
			break;
		case "list":
			Map<String, Object> listParams = new LinkedHashMap<>();
			for (String arg : Arrays.copyOfRange(args, 1, args.length)) {
				listParams.put(arg.split("=", 2)[0], param(arg.split("=", 2)[1]));
			}
			new ListView(args[0], listParams);
			break;
		case "open":
			BillShowParameter parameter = new BillShowParameter();
			parameter.setFormId(args[0]);
			for (String arg : Arrays.copyOfRange(args, 1, args.length)) {
				String[] pair = arg.split("=", 2);
				if (pair.length == 1) {
					parameter.setPkId(value(arg));
					parameter.setBillStatus(OperationStatus.EDIT);
				} else {
					parameter.setCustomParam(pair[0], param(pair[1]));
				}
			}
			FormView.open(parameter);
			break;
		case "select":
			if (view instanceof ListView) {
				List<Object> pks = new ArrayList<>();
				for (String arg : args) {
					pks.add(value(arg));
				}
				((ListView) view).select(pks);
			} else {
				view.selectEntryRows(args[0], Arrays.stream(args, 1, args.length).mapToInt(Integer::parseInt).toArray());
			}
			break;
		case "rowclick":
			((ListView) view).rowClick(value(args[0]));
			break;
		case "item":
			view.itemClick(args[0]);
			break;
		case "op":
			OperateOption option = new OperateOption();
			for (String arg : Arrays.copyOfRange(args, 1, args.length)) {
				String[] pair = arg.split("=", 2);
				option.setVariableValue(pair[0], pair[1]);
			}
			view.invokeOperation(args[0], option);
			break;
		case "show":
			view.show();
			break;
		case "click":
			view.click(args[0]);
			break;
		case "set":
			view.edit(args[0], value(args[1]), args.length > 2 ? Integer.parseInt(args[2]) : -1);
			break;
		case "link":
			if (args.length == 2) {
				((ListView) view).hyperLinkClick(args[0], value(args[1]));
				break;
			}
			view.cellClick(args[0], args[1], Integer.parseInt(args[2]));
			break;
		case "return":
			String data = args.length > 1 ? rest.split("\\s+", 2)[1] : null;
			view.returnTo(args[0], data == null || "null".equals(data) ? null
					: data.startsWith("{") ? JSON.parseObject(data) : data);
			break;
		case "confirm":
			view.confirm(args[0], MessageBoxResult.valueOf(args[1]));
			break;
		case "close":
			view.close();
			break;
		case "event":
			view.customEvent(args[0], args[1], args.length > 2 ? rest.split("\\s+", 3)[2] : null);
			break;
		case "taskclick":
			JobForm.click(args.length > 0 ? args[0] : JobForm.getLastTaskId());
			break;
		case "report":
			report(args);
			break;
		case "call":
			call(rest.split("\\s+", 3));
			break;
		case "meta":
			if ("save".equals(args[0])) {
				FormMetadata formMeta = new FormMetadata();
				formMeta.setId(args[1]);
				formMeta.setRootAp(new FormAp());
				formMeta.getRootAp().setKey(args[2]);
				formMeta.setInheritPath(args.length > 4 ? args[4] : "");
				MetadataWriter.save(formMeta, args.length > 3 ? args[3] : null);
			} else {
				MetadataWriter.buildDesignMeta(args[1]);
			}
			break;
		case "mq":
			String[] queue = rest.split("\\s+", 2);
			ParserConfig types = new ParserConfig();
			types.setAutoTypeSupport(true);
			MQFactory.get().createSimplePublisher("host", queue[0]).publish(JSON.parse(queue[1], types));
			break;
		case "task":
			task(rest.split("\\s+", 2));
			break;
		case "run":
			run(rest.split("\\s+", 2));
			break;
		case "cmd":
			cmd(rest.split("\\s+", 2));
			break;
		case "channel":
			channel(rest.split("\\s+", 3));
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

	/**
	 * Opens a report: the registered report data plug-in gets the filter panel's values (k=v), gives
	 * its rows and adjusts the columns, which are those of its rows at first.
	 */
	private static void report(String[] args) {
		AbstractReportListDataPlugin plugin = Registry.instances("form." + args[0], AbstractReportListDataPlugin.class).get(0);
		ReportQueryParam param = new ReportQueryParam();
		for (String arg : Arrays.copyOfRange(args, 1, args.length)) {
			String[] pair = arg.split("=", 2);
			param.getFilter().addFilterItem(pair[0], value(pair[1]));
		}
		plugin.setQueryParam(param);
		try (DataSet rows = plugin.query(param, null)) {
			List<AbstractReportColumn> columns = new ArrayList<>();
			for (String field : rows.getFieldNames()) {
				columns.add(new AbstractReportColumn(field) {
				});
			}
			columns = plugin.getColumns(columns);
			List<String> shown = new ArrayList<>();
			columns.forEach(column -> shown.add(column.getFieldKey()));
			System.out.println("report " + args[0] + " columns " + shown);
			for (Row row : rows) {
				List<Object> values = new ArrayList<>();
				shown.forEach(field -> values.add(row.get(field)));
				System.out.println("  " + values);
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Throwable e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Calls a method of a registered service (service.&lt;name&gt;) or of a class, with its arguments
	 * from a JSON array. An engine class gets the engine configuration when its constructor asks for it.
	 */
	private static void call(String[] words) throws ReflectiveOperationException {
		List<String> registered = Registry.list("service." + words[0]);
		Class<?> type = "-".equals(words[0]) ? last.getClass() : Class.forName(registered.isEmpty() ? words[0] : registered.get(0));
		JSONArray args = arguments(words, 2);
		Method method = null;
		Object[] values = null;
		for (Method candidate : type.getMethods()) {
			Object[] converted = candidate.getName().equals(words[1]) ? fit(candidate, args) : null;
			if (converted != null) {
				method = candidate;
				values = converted;
			}
		}
		if (method == null) {
			throw new IllegalArgumentException("no method " + words[1] + " for " + args);
		}
		Object result = method.invoke(Modifier.isStatic(method.getModifiers()) ? null
				: "-".equals(words[0]) ? last : instance(type), values);
		last = result;
		if (result instanceof DataSet) {
			for (Row row : (DataSet) result) {
				System.out.println("  " + row);
			}
		} else if (method.getReturnType() != void.class) {
			System.out.println("returned " + JSON.toJSONString(result));
		}
	}

	/** The action's JSON array of arguments (the word at that place), in the order written. */
	private static JSONArray arguments(String[] words, int at) {
		return words.length > at ? (JSONArray) JSON.parse(words[at], Feature.OrderedField) : new JSONArray();
	}

	/**
	 * The arguments converted to the method's or constructor's parameters, or null when they do not fit:
	 * a JSON array goes to a list or array parameter, a JSON object to any other.
	 */
	private static Object[] fit(Executable executable, JSONArray args) {
		Class<?>[] types = executable.getParameterTypes();
		if (types.length != args.size()) {
			return null;
		}
		Object[] values = new Object[types.length];
		for (int i = 0; i < types.length; i++) {
			boolean many = Collection.class.isAssignableFrom(types[i]) || types[i].isArray();
			if (args.get(i) instanceof JSONArray && !many || args.get(i) instanceof JSONObject && many) {
				return null;
			}
			try {
				values[i] = argument(args, i, types[i], executable.getGenericParameterTypes()[i]);
			} catch (RuntimeException | ClassNotFoundException e) {
				return null;
			}
		}
		return values;
	}

	/** Creates the class (the first word) with the constructor that the arguments (the second word) fit. */
	private static Object create(String[] words) throws ReflectiveOperationException {
		JSONArray args = arguments(words, 1);
		for (Constructor<?> constructor : Class.forName(words[0]).getConstructors()) {
			Object[] values = fit(constructor, args);
			if (values != null) {
				return constructor.newInstance(values);
			}
		}
		throw new IllegalArgumentException("no constructor with " + args.size() + " arguments");
	}

	/**
	 * An argument of the type: "-" the last call's result, the open form's view, model or selected rows for a parameter of that type, a
	 * class by its name, for a function the key it reads from a map; an object for an interface X becomes an
	 * XImpl (the engine's entities), an object for a DynamicObject a record of the entity named by its
	 * "entity" key, with the other keys' values; an object with a "class" key that class, built from a
	 * DynamicObject of the other values (an engine entity); whole numbers in a map are Long.
	 */
	private static Object argument(JSONArray args, int i, Class<?> type, java.lang.reflect.Type generic)
			throws ClassNotFoundException {
		FormView view = FormView.current();
		if ("-".equals(args.get(i))) {
			return last;
		} else if (type == IFormView.class || type == IListView.class) {
			return view;
		} else if (type == IDataModel.class) {
			return view.getModel();
		} else if (type == ListSelectedRowCollection.class) {
			return args.get(i) == null ? null : ((ListView) view).getSelectedRows();
		} else if (type == Class.class) {
			return Class.forName(args.getString(i));
		} else if (type == Function.class) {
			String key = args.getString(i);
			return (Function<Map<?, ?>, Object>) item -> item.get(key);
		} else if (args.get(i) instanceof JSONObject && args.getJSONObject(i).containsKey("class")) {
			Map<String, Object> values = new LinkedHashMap<>(args.getJSONObject(i));
			try {
				return Class.forName((String) values.remove("class")).getConstructor(DynamicObject.class)
						.newInstance(new DynamicObject(values));
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		} else if (type == Map.class && args.get(i) instanceof JSONObject) {
			return longs(args.getJSONObject(i));
		} else if (type == DynamicObject.class && args.get(i) instanceof JSONObject) {
			Map<String, Object> values = new LinkedHashMap<>(args.getJSONObject(i));
			longs(values);
			return new DynamicObject((String) values.remove("entity"), values);
		}
		if (type.isInterface() && args.get(i) instanceof JSONObject) {
			try {
				return args.getObject(i, Class.forName(type.getName() + "Impl"));
			} catch (ClassNotFoundException e) {
				// an interface with no XImpl takes the JSON object as it is
			}
		}
		// an object is read from its text (in its order), so that a type key first in it gives the subclass it names
		return args.get(i) instanceof JSONObject ? JSON.parseObject(args.getString(i), generic) : args.getObject(i, generic);
	}

	/** A JSON value with its whole numbers as Long, as the script's other values. */
	@SuppressWarnings("unchecked")
	private static Object longs(Object json) {
		if (json instanceof Map) {
			((Map<String, Object>) json).replaceAll((key, value) -> longs(value));
		}
		return json instanceof Integer ? Long.valueOf((Integer) json) : json;
	}

	/**
	 * Creates the engine command with the constructor arguments (a JSON array) and runs it through the
	 * engine's command executor; what it returns is printed.
	 */
	private static void cmd(String[] words) throws ReflectiveOperationException {
		Object result = ProcessEngines.getDefaultProcessEngine().getProcessEngineConfiguration().getCommandExecutor()
				.execute((Command<?>) create(words));
		System.out.println("returned " + (result instanceof String ? result : JSON.toJSONString(result)));
	}

	/** Runs a schedule task (an AbstractTask) with its parameters (a JSON object). */
	private static void task(String[] words) throws ReflectiveOperationException {
		AbstractTask task = (AbstractTask) Class.forName(words[0]).newInstance();
		task.execute(RequestContext.get(), words.length > 1 ? JSON.parseObject(words[1]) : new JSONObject());
	}

	/** Creates the Runnable with the constructor arguments (a JSON array) and runs it, as the platform starts a thread. */
	private static void run(String[] words) throws ReflectiveOperationException {
		((Runnable) create(words)).run();
	}

	/**
	 * The message service's part: hands a to-do, message or process instance to the handler of the
	 * channel (msgchannel.&lt;number&gt;), which gets the channel's config. The JSON holds "ctx" (the message
	 * context) and "todo", "message" or "processInstanceId"; a message's sendResult is printed.
	 */
	private static void channel(String[] words) throws ReflectiveOperationException {
		Object handler = Registry.instances("msgchannel." + words[0], Object.class).get(0);
		MsgChannelInfo info = MsgServiceCache.getMsgChannel(words[0]);
		String config = info == null ? null : info.getConfig();
		handler.getClass().getMethod("setConfig", Map.class).invoke(handler,
				config == null || config.isEmpty() ? new JSONObject() : JSON.parseObject(config));
		JSONObject json = JSON.parseObject(words[2]);
		MessageContext ctx = json.getObject("ctx", MessageContext.class);
		Object arg = json.containsKey("todo") ? json.getObject("todo", ToDoInfo.class)
				: json.containsKey("message") ? json.getObject("message", MessageInfo.class) : json.getLong("processInstanceId");
		Class<?> type = arg instanceof Long ? Long.class : arg.getClass();
		handler.getClass().getMethod(words[1], MessageContext.class, type).invoke(handler, ctx, arg);
		if (arg instanceof MessageInfo && ((MessageInfo) arg).getParams().get("sendResult") != null) {
			System.out.println("sendResult: " + ((MessageInfo) arg).getParams().get("sendResult"));
		}
	}

	/** The plug-in of that class on the open form, else a new instance. */
	private static Object instance(Class<?> type) throws ReflectiveOperationException {
		Object plugin = FormView.current() == null ? null : FormView.current().getPlugin(type);
		if (plugin != null) {
			return plugin;
		}
		for (Constructor<?> constructor : type.getConstructors()) {
			Class<?>[] parameters = constructor.getParameterTypes();
			if (parameters.length == 1 && parameters[0] == ProcessEngineConfigurationImpl.class) {
				return constructor.newInstance(new ProcessEngineConfigurationImpl());
			}
		}
		return type.newInstance();
	}

	/** A custom parameter's value: JSON (a list, a map or a quoted text) is read as such, else as a script value. */
	private static Object param(String text) {
		return text.startsWith("[") || text.startsWith("{") || text.startsWith("\"") ? JSON.parse(text) : value(text);
	}

	/** A script value: whole numbers are Long, true and false are Boolean, null is null, anything else is text. */
	private static Object value(String text) {
		if ("null".equals(text)) {
			return null;
		}
		if (text.matches("-?\\d+")) {
			return Long.valueOf(text);
		}
		return "true".equals(text) || "false".equals(text) ? Boolean.valueOf(text) : text;
	}
}
