/*
 * Read-only accessor over one device object: it keeps the numeric ID and the "content" member of
 * the fetched JSON, and its getters read typed attributes from that content. Each scalar type has
 * a strict form and a lenient form. The strict form throws DataSourceErrorException, quoting the
 * JSON, when the attribute is missing or unusable; the lenient form returns the caller's default.
 * Array helpers read one position of an array attribute, or turn a list of three-element reference
 * arrays into IDs.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.builder;

import com.seldania.sanscreen.acquisition.common.JsonUtils;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class XtremioObject
{
      private static final Logger logger = Logger.getLogger(XtremioObject.class);

      private final long        id;
      private final JSONObject  json;

      /**
       * Only the "content" member is kept; the rest of the passed object is not retained.
       */
      public XtremioObject(long id, JSONObject json)
      {
            this.id = id;
            this.json = (JSONObject)json.get("content");
      }

      public long getId()
      {
            return id;
      }

      public JSONObject getJson()
      {
            return json;
      }

      public String getString(String name) throws DataSourceErrorException
      {
            String value = getString(name, null);
            if (value != null)
            {
                  return value;
            }

            final String message = "Missing attribute " + name
                                   +  " on JSON object: " + json.toJSONString();
            throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
                        message, message);
      }

      /**
       * Any non-null value is returned through toString, so a number 10 comes back as "10". A JSON
       * null counts as missing and yields the default.
       */
      public String getString(String name, String defaultValue)
      {
            Object value = json.get(name);
            if (value != null)
            {
                  return value.toString();
            }
            else
            {
                  return defaultValue;
            }
      }

      /**
       * pos is expected to be non-negative; positions past the end of the array, a missing array
       * and a null element all give the default.
       */
      public String getStringAt(String name, int pos, String defaultValue)
      {
            JSONArray array = (JSONArray)json.get(name);
            if (array != null && pos < array.size())
            {
                  Object value = array.get(pos);
                  if (value != null)
                  {
                        return value.toString();
                  }
                  else
                  {
                        return defaultValue;
                  }
            }
            else
            {
                  return defaultValue;
            }
      }

      public long getLong(String name) throws DataSourceErrorException
      {
            Long value = getLongObject(name, null);
            if (value != null)
            {
                  return value;
            }

            final String message = "Missing attribute " + name
                                   +  " on JSON object: " + json.toJSONString();
            throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
                        message, message);
      }

      public long getLong(String name, long defaultValue)
      {
            return getLongObject(name, defaultValue);
      }

      public Long getLongAt(String name, int pos, Long defaultValue)
      {
            JSONArray array = (JSONArray)json.get(name);
            if (array != null && pos < array.size())
            {
                  return JsonUtils.toLong(array.get(pos), defaultValue);
            }
            else
            {
                  return defaultValue;
            }
      }

      public Long getLongObject(String name, Long defaultValue)
      {
            return JsonUtils.toLong(json.get(name), defaultValue);
      }

      public double getDouble(String name) throws DataSourceErrorException
      {
            Double value = getDoubleObject(name, null);
            if (value != null)
            {
                  return value;
            }

            final String message = "Missing attribute " + name
                                   +  " on JSON object: " + json.toJSONString();
            throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
                        message, message);
      }

      public double getDouble(String name, double defaultValue)
      {
            return getDoubleObject(name, defaultValue);
      }

      public Double getDoubleObject(String name, Double defaultValue)
      {
            return JsonUtils.toDouble(json.get(name), defaultValue);
      }

      /**
       * Values outside the int range count as invalid. For example, 3000000000 fits a long but
       * exceeds Integer.MAX_VALUE (2147483647), so the strict form throws and the lenient form
       * returns the default.
       */
      public int getInt(String name) throws DataSourceErrorException
      {
            Long value = getLongObject(name, null);
            if (isInt(value))
            {
                  return value.intValue();
            }
            else
            {
                  final String message = "Invalid " + name
                                         +  " on JSON object: " + json.toJSONString();
                  throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
                              message, message);
            }
      }

      public int getInt(String name, int defaultValue)
      {
            Long value = getLongObject(name, null);
            return isInt(value) ? value.intValue() : defaultValue;
      }

      private static boolean isInt(Long value)
      {
            return (value != null) &&
                   (value >= Integer.MIN_VALUE) &&
                   (value <= Integer.MAX_VALUE);
      }

      /**
       * Returns the wrapped JSONArray itself, not a copy, typed as List<T> without checking its
       * elements; changing it changes this object's JSON. A missing attribute gives an immutable
       * empty list.
       */
      public <T> List<T> getList(String name)
      {
            JSONArray array = (JSONArray)json.get(name);
            if (array != null)
            {
                  return array;
            }
            else
            {
                  return Collections.emptyList();
            }
      }

      public int getListSize(String name)
      {
            JSONArray array = (JSONArray)json.get(name);
            return (array != null ? array.size() :  0);
      }

      /**
       * Each entry must be an array of exactly three elements with a numeric third element; an
       * entry such as [a, b, 7] yields 7. The same layout is read from "node-id" by XenvBuilder.
       * Other shapes are logged and skipped. Order is kept and duplicates collapse.
       */
      public Set<Long> getIdsFromList(String name)
      {
            List<JSONArray> idArrayList = getList(name);
            Set<Long> result = new LinkedHashSet<Long>(idArrayList.size());

            for (JSONArray idArray: idArrayList)
            {
                  Long id = null;
                  if (idArray.size() == 3)
                  {
                        id = JsonUtils.toLong(idArray.get(2), null);
                  }
                  if (id != null)
                  {
                        result.add(id);
                  }
                  else
                  {
                        logger.error("Skipping invalid ID array: " + idArray.toJSONString());
                  }
            }
            return result;
      }
}
