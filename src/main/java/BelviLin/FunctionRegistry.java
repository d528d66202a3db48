package BelviLin;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Supplier;

/** Every scalar function by its SQL name (any case). */
public class FunctionRegistry {
	private static final Map<String, Supplier<BuiltinFunction>> FUNCTIONS = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	static {
		List<Supplier<BuiltinFunction>> all = List.of(CurrentDateTimeFunction::new, GetDateFunction::new, LengthFunction::new,
				Log10Function::new, MonthNameFunction::new, PatIndexFunction::new, ReplicateFunction::new, ReverseFunction::new,
				RightFunction::new, SignFunction::new, SinFunction::new, SpaceFunction::new, SqrtFunction::new, SquareFunction::new,
				StartsWithFunction::new, StrToDateFunction::new, StringCompareFunction::new, SysDateTimeFunction::new, TanFunction::new,
				TextEncodeFunction::new, ToDaysFunction::new, ToStringFunction::new, TrimFunction::new, UtcNowFunction::new,
				YearFunction::new, OctetLengthFunction::new, () -> new DatabaseFunction("DATABASE"), () -> new DatabaseFunction("SCHEMA"));
		for (Supplier<BuiltinFunction> f : all) {
			FUNCTIONS.put(f.get().getName(), f);
		}
	}

	/** A new instance of the function with this name, or null if there is none. */
	public static BuiltinFunction get(String name) {
		Supplier<BuiltinFunction> f = name == null ? null : FUNCTIONS.get(name);
		return f == null ? null : f.get();
	}
}
