package com.seldania.sanscreen.acquisition.framework.datasource;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

/**
 *	<b>Used for grouping or aggregating the data source warnings which otherwise would be printed as one line each.</b> <br>
 *		Example:<br>
 *		<pre>
 *		if(foundStuff) parseStuff();<br>
 *		else addWarning("Stuff not found for platform %s", platformId);<br>
 * 		</pre>
 */
public interface WarningsPackage {

	default Collection<String> getWarnings() {
		return getWarningsInternal()
				.entrySet()
				.stream()
				.map(e -> {
					// Arrays compare by identity, and varargs builds a new array per call.
					// Repeated calls with the same values are therefore separate entries, and this
					// example is whichever the iterator yields first.
					Object[] args = e.getValue().keySet().iterator().next();
					if (e.getValue().size() == 1) {
						// This count exceeds 1 only if the same array instance was passed more
						// than once.
						if (e.getValue().get(args) == 1) {
							return String.format(e.getKey(), args);
						} else {
							return String.format("The warning \"%s\" occurred %d times", String.format(e.getKey(), args), e.getValue().get(args));
						}
					}
					return String.format("Several similar warnings found. Example values: %s", String.format(e.getKey(), args));
				})
				.collect(Collectors.toList());
	} 
	
	default void addWarning(String format, Object... args) {
		// Only the first call for a format creates the inner map; later calls reuse it.
		getWarningsInternal().putIfAbsent(format, new ConcurrentHashMap<>());
		getWarningsInternal().get(format)
			.compute(args, (BiFunction<Object[], Integer, Integer>) (key, oldVal) -> {
				return oldVal == null ? 1 : oldVal + 1;
			});
	}
	
	default void addWarning(Exception e) {
		if (e instanceof WarningException) {
			addWarning(((WarningException) e).getFormat(), ((WarningException) e).getArgs());
		} else if (e.getCause() instanceof WarningException) {
			addWarning((Exception) e.getCause());
		} else {
			// The message is used as a format string, so percent signs are escaped to keep it literal.
			addWarning(String.valueOf(e.getMessage()).replace("%", "%%"));
		}
	}
	
	default DataSourceErrorException createException(String format, Object... args) {
		return new WarningException(format, args);
	}
	
	default boolean isWarningException(Throwable e) {
		// Only the exception and its direct cause are checked, matching addWarning(Exception).
		return e instanceof WarningException || (e != null && e.getCause() instanceof WarningException);
	}

	// format : argument signature -> its occurrence counter
	Map<String, Map<Object[], Integer>> getWarningsInternal();
	
}
