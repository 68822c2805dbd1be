/*
 * Serializes an object graph to compact JSON by recursion: null, strings and characters, numbers
 * and booleans, maps, lists, and any other object by reflection over its fields. objectToString
 * owns one StringBuilder, and appendValue and appendObject write into it, each choosing a case and
 * recursing on nested values. Map entries and object fields whose value is null are left out,
 * while null list items are written as null.
 */
package com.fennenor.tracebackto.zxing.data;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 对象 转 JSON 字符串: 按字段声明顺序, 不含空格, null 字段不输出
 */
public class JSONUitl
{
    public static String objectToString(Object object)
    {
        StringBuilder json = new StringBuilder();
        try
        {
            // Any exception stops output midway; the partial text built so far is still returned,
            // or an empty string if nothing was written.
            appendValue(json, object);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return json.toString();
    }
    
    private static void appendValue(StringBuilder json, Object value) throws IllegalAccessException
    {
        if (value == null)
        {
            json.append("null");
        }
        else if (value instanceof String || value instanceof Character)
        {
            // JSONObject.quote adds the surrounding quotes and escapes, so a Character becomes a
            // one-letter string.
            json.append(JSONObject.quote(value.toString()));
        }
        else if (value instanceof Number || value instanceof Boolean)
        {
            json.append(value.toString());
        }
        else if (value instanceof Map)
        {
            json.append("{");
            boolean first = true;
            for (Map.Entry<?, ?> entry : ((Map<?, ?>)value).entrySet())
            {
                // Example: a map {a=1, b=null} yields {"a":1}; first is only cleared after an
                // entry is written, so no leading comma appears.
                if (entry.getValue() == null)
                {
                    continue;
                }
                if (!first)
                {
                    json.append(",");
                }
                first = false;
                json.append(JSONObject.quote(String.valueOf(entry.getKey()))).append(":");
                appendValue(json, entry.getValue());
            }
            json.append("}");
        }
        else if (value instanceof List)
        {
            json.append("[");
            boolean first = true;
            for (Object item : (List<?>)value)
            {
                if (!first)
                {
                    json.append(",");
                }
                first = false;
                appendValue(json, item);
            }
            json.append("]");
        }
        else
        {
            appendObject(json, value);
        }
    }
    
    // 按声明顺序输出字段, 跳过 static 和编译器生成的字段 (如 this$0)
    private static void appendObject(StringBuilder json, Object object) throws IllegalAccessException
    {
        json.append("{");
        boolean first = true;
        // getDeclaredFields covers only the runtime class's own fields, not those inherited from
        // superclasses.
        for (Field field : object.getClass().getDeclaredFields())
        {
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic())
            {
                continue;
            }
            // Needed so private fields can be read; without it field.get throws
            // IllegalAccessException.
            field.setAccessible(true);
            Object value = field.get(object);
            if (value == null)
            {
                continue;
            }
            if (!first)
            {
                json.append(",");
            }
            first = false;
            json.append(JSONObject.quote(field.getName())).append(":");
            appendValue(json, value);
        }
        json.append("}");
    }
}
