/*
 * Converts objects to org.json values by reflection over their public fields, recursing into
 * nested objects and List fields. obj2JSONArray applies the same per-object conversion to each
 * list element and drops any element that converts to null.
 */
package com.renrafen.lib.weatherdata.utils;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeJSON {
    /**
     * The output keeps the input order but skips elements that convert to null, so indexes can
     * shift: [a, null, b] yields a two-item array.
     */
    public final static JSONArray obj2JSONArray(Context context, List<? extends Object> objs) {
        JSONArray ret = new JSONArray();

        for(Object data : objs) {
            JSONObject js = obj2JSONObject(context, data);
            if (js != null) {
                ret.put(js);
            }

        }

        return ret;
    }

    /**
     * Builds a JSONObject from the public fields of data only, including inherited and static
     * ones. It returns null for null input, and for a value that JSON cannot hold, such as NaN.
     */
    public final static JSONObject obj2JSONObject(Context context, Object data) {
        JSONObject ret = null;

        if (data == null) {
            return ret;
        }

        try {
            Class cls = data.getClass();
            Field[] fields = cls.getFields();

            ret = new JSONObject();

            for (Field field : fields) {
                if (field.getType() == String.class) {
                    ret.put(field.getName(), field.get(data));
                } else if (field.getType() == int.class) {
                    ret.put(field.getName(), (int) (field.get(data)));
                } else if (field.getType() == float.class) {
                    ret.put(field.getName(), (float) (field.get(data)));
                } else if (field.getType() == boolean.class) {
                    ret.put(field.getName(), (boolean) (field.get(data)));
                } else if (field.getType() == byte.class) {
                    // byte and short widen to the int overload of put, just as float widens to the
                    // double overload, so all three are stored as JSON numbers.
                    ret.put(field.getName(), (byte) (field.get(data)));
                } else if (field.getType() == long.class) {
                    ret.put(field.getName(), (long) (field.get(data)));
                } else if (field.getType() == short.class) {
                    ret.put(field.getName(), (short) (field.get(data)));
                } else if (field.getType() == double.class) {
                    ret.put(field.getName(), (double) (field.get(data)));
                } else if (field.getType() == char.class) {
                    // char also widens to the int overload, so a char field holds its numeric
                    // code: 'A' is stored as 65, not as the text A.
                    ret.put(field.getName(), (char) (field.get(data)));
                } else if (field.getType() == java.util.List.class) {
                    List list = (List) field.get(data);
                    JSONArray jsArray = new JSONArray();
                    // A null list still produces an empty array under the field name. Each element
                    // goes through obj2JSONObject, so null elements are dropped.
                    for (int i = 0; list != null && i < list.size(); i++) {
                        Object childElement = list.get(i);
                        JSONObject jsItem = obj2JSONObject(context, childElement);
                        if (jsItem != null) {
                            jsArray.put(jsItem);
                        }
                    }
                    ret.put(field.getName(), jsArray);
                } else if (field.getType().isEnum() || Number.class.isAssignableFrom(field.getType())
                        || field.getType() == Boolean.class || field.getType() == Character.class) {
                    // Boxed values and enum constants are kept as values; a null leaves the key out.
                    ret.putOpt(field.getName(), field.get(data));
                } else {
                    // Any other field type is converted recursively. A null value leaves the key
                    // out entirely.
                    Object ownElement = field.get(data);
                    JSONObject jsObj = obj2JSONObject(context, ownElement);
                    if (jsObj != null) {
                        ret.put(field.getName(), jsObj);
                    }
                }
            }
        } catch (IllegalAccessException e) {
        } catch (JSONException e) {
            // A JSONException discards every field built so far. An IllegalAccessException only
            // ends the loop, and the partial object is returned.
            ret = null;
        }
        return ret;
    }
}
