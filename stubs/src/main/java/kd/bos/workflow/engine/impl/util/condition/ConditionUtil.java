package kd.bos.workflow.engine.impl.util.condition;

import java.math.BigDecimal;

import kd.bos.workflow.engine.delegate.VariableScope;

/**
 * Stand-in for the engine's condition evaluator. An expression is true or false, or comparisons
 * (==, !=, &gt;=, &lt;=, &gt;, &lt;) of a variable with a literal ('text' or a number), joined by &amp;&amp; and ||
 * (|| binds loosest).
 */
public class ConditionUtil {
	private static final String[] OPERATORS = { "==", "!=", ">=", "<=", ">", "<" };

	public static boolean hasTrueCondition(String expression, VariableScope scope, Object unused) {
		for (String alternative : expression.split("\\|\\|")) {
			boolean all = true;
			for (String part : alternative.split("&&")) {
				all &= isTrue(part.trim(), scope);
			}
			if (all) {
				return true;
			}
		}
		return false;
	}

	private static boolean isTrue(String comparison, VariableScope scope) {
		if ("true".equalsIgnoreCase(comparison) || "false".equalsIgnoreCase(comparison)) {
			return Boolean.parseBoolean(comparison);
		}
		for (String op : OPERATORS) {
			int at = comparison.indexOf(op);
			if (at > 0) {
				Object left = value(comparison.substring(0, at).trim(), scope);
				Object right = value(comparison.substring(at + op.length()).trim(), scope);
				if (left == null || right == null) {
					// an empty value equals only an empty one and has no order
					return "==".equals(op) ? left == right : "!=".equals(op) && left != right;
				}
				int order = compare(left, right);
				switch (op) {
				case "==":
					return order == 0;
				case "!=":
					return order != 0;
				case ">=":
					return order >= 0;
				case "<=":
					return order <= 0;
				case ">":
					return order > 0;
				default:
					return order < 0;
				}
			}
		}
		throw new IllegalArgumentException("condition not understood: " + comparison);
	}

	private static Object value(String term, VariableScope scope) {
		if (term.length() > 1 && (term.startsWith("'") && term.endsWith("'") || term.startsWith("\"") && term.endsWith("\""))) {
			return term.substring(1, term.length() - 1);
		}
		if (term.matches("-?\\d+(\\.\\d+)?")) {
			return new BigDecimal(term);
		}
		return scope.getVariable(term);
	}

	private static int compare(Object left, Object right) {
		if (left instanceof Number || right instanceof Number) {
			return new BigDecimal(left.toString()).compareTo(new BigDecimal(right.toString()));
		}
		return left.toString().compareTo(right.toString());
	}
}
