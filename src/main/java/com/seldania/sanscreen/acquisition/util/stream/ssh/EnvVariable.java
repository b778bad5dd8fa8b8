/*
 * Holds one name/value pair and turns a single definition string into an ordered list of them.
 * Parsing rejects a definition without a usable name but accepts any value.
 */
package com.seldania.sanscreen.acquisition.util.stream.ssh;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * An environment variable set on an SSH channel before its command or shell starts.
 */
public class EnvVariable {

    private final String name;
    private final String value;

    private EnvVariable(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * @param definitions '|' separated definitions, each NAME=VALUE; null or empty gives no variable
     * @return The variables in the order they are defined
     */
    public static List<EnvVariable> parse(String definitions) {
        List<EnvVariable> envVariables = new ArrayList<>();
        // A null input becomes an empty string, which gives an empty list. StringUtils.split drops
        // empty tokens, so "A=1||B=2" yields two variables.
        for (String definition : StringUtils.split(StringUtils.defaultString(definitions), '|')) {
            // Skips tokens made only of whitespace, such as the middle token of "A=1| |B=2".
            if (StringUtils.isBlank(definition)) {
                continue;
            }
            int equalsIndex = definition.indexOf('=');
            // Rejects a token with no '=' (for example "A"), a token that starts with '=' (for
            // example "=x"), and a name that is only blanks (for example "  =x").
            if (equalsIndex <= 0 || StringUtils.isBlank(definition.substring(0, equalsIndex))) {
                throw new IllegalArgumentException("Invalid environment variable definition: " + definition);
            }
            // The name is trimmed, but the value is kept as written after the first '='. For
            // example, " OPTS =a=b" gives the name "OPTS" and the value "a=b", and "A=" gives an
            // empty value.
            envVariables.add(new EnvVariable(definition.substring(0, equalsIndex).trim(),
                    definition.substring(equalsIndex + 1)));
        }
        return envVariables;
    }
}
