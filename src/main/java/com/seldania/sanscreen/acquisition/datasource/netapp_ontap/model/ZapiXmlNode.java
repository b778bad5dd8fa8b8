package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema2.Node;
import com.seldania.sanscreen.acquisition.schema2.collect.Keyable1;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public interface ZapiXmlNode extends Keyable1<String> {

  /**
   * Elements separator for composite keys
   */
  public static final char SEP = '.';

  /**
   * Creates key composing use passed arguments by join all arguments using
   * {@link ZapiXmlNode#SEP} separator
   *
   * @param args arguments to construct key
   * @return composite key
   * @throws IllegalArgumentException if at least one passed argument is null or
   *           empty
   */
  public static String buildKey(Object... args) {
    // Zero arguments would join to an empty key.
    if (args.length == 0) {
      throw new IllegalArgumentException("Empty key arguments");
    }

    for (Object arg : args) {
      if (Objects.isNull(arg) || StringUtils.isEmpty(arg.toString())) {
        throw new IllegalArgumentException("Empty key argument");
      }
    }

    // Example: buildKey("c1", "vs1", 7) gives "c1.vs1.7". Parts containing '.' are not escaped, so
    // subKey cannot recover them.
    return StringUtils.join(args, SEP);

  }

  /**
   * Splits composite key by {@link ZapiXmlNode#SEP} separator and returns subKey
   * with given index.
   *
   * @param key composite key
   * @param index subKey index
   * @return Subkey
   * @throws IllegalArgumentException if index is out of bounds
   */
  public static String subKey(String key, int index) {

    if (index < 0) {
      throw new IllegalArgumentException("negative index");
    }

    // StringUtils.split drops empty tokens, so "a..b" yields two tokens.
    final String[] tokens = StringUtils.split(key, SEP);
    if (index > tokens.length - 1) {
      throw new IllegalArgumentException("negative index");
    }

    return tokens[index];
  }

  /**
   * Integrity failures surface as an unchecked IllegalStateException, which keeps getKey1 free of
   * checked exceptions.
   */
  default String getKey(Node node, Object... args) {
    try {
      node.checkIntegrity();
    } catch (IntegrityException ie) {
      throw new IllegalStateException(ie.getMessage());
    }
    return buildKey(args);
  }

  default void checkDefined(Object val, String key) throws IntegrityException {
    // String.valueOf covers non-String values such as Long or Boolean.
    if (val == null || String.valueOf(val).isEmpty()) {
      throw new IntegrityException(String.format("'%s' must be defined", key));
    }
  }

  default void checkKeyAssign(String key, Object currVal, Object newVal) {
    if (!Objects.isNull(currVal)) {
      throw new IllegalStateException(String.format("%s is already defined", key));
    }
    if (String.valueOf(newVal).isEmpty()) {
      throw new IllegalArgumentException(String.format("%s must be defined", key));
    }
  }

  /**
   * "-" is non-empty, so buildKey always accepts this result.
   */
  default String getKeyOrDefault(Object subKey) {
    return Objects.isNull(subKey) || StringUtils.isEmpty(subKey.toString()) ? "-" : subKey.toString();
  }

}
