/*
 * Fills JSONParsable objects from org.json trees by reflection. parseFromJson creates an instance
 * through its no-argument constructor and sets each public non-static, non-transient field from
 * the JSON member of the same name, recursing into nested JSONParsable fields. Array, ArrayList,
 * HashSet and HashMap fields take their items from objectFromJsonArray or objectFromJsonMap, which
 * accept only String or JSONParsable element types. parseFromJsonArray applies the same item
 * conversion to a top-level array. Unsupported types throw a RuntimeException.
 */
package ro.zenvetia.android.model.json;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

    /**
     * Returns null for a null json, and when reflection fails with an IllegalArgument,
     * IllegalAccess or Instantiation exception; other runtime exceptions propagate. A missing
     * member gets the opt method's default (0, false, NaN for double, an empty string for String),
     * while array and collection fields stay null.
     */
    public static <ReturnType> ReturnType parseFromJson(JSONObject json, Class<ReturnType> type) throws JSONException {
        ReturnType entity = null;
        if (json != null) {
            try {
                entity = type.newInstance();
                // getFields returns only public fields, including inherited ones, so private or
                // protected fields are never filled.
                Field[] publicFields = type.getFields();
                for (Field f : publicFields) {
                    //static and transient fields are skipped
                    if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                        String fieldName = f.getName();
                        Class<?> fieldType = f.getType();
                        // For {"id":5} and an entity with int id and String name, this branch sets
                        // id to 5 and the String branch sets name to an empty string.
                        if (fieldType.equals(int.class)) {
                            int value = json.optInt(fieldName);
                            // setInt on a final field throws IllegalAccessException, which is
                            // caught below and makes the whole result null.
                            f.setInt(entity, value);
                        } else if (fieldType.equals(long.class)) {
                            long value = json.optLong(fieldName);
                            f.setLong(entity, value);
                        } else if (fieldType.equals(double.class)) {
                            double value = json.optDouble(fieldName);
                            f.setDouble(entity, value);
                        } else if (fieldType.equals(boolean.class)) {
                            boolean value = json.optBoolean(fieldName);
                            f.setBoolean(entity, value);
                        } else if (fieldType.equals(String.class)) {
                            String value = json.optString(fieldName);
                            f.set(entity, value);
                        } else if (JSONParsable.class.isAssignableFrom(fieldType)) {
                            //field is another JSONParsable
                            JSONObject subJson = json.optJSONObject(fieldName);
                            Object value = JSONParser.parseFromJson(subJson, fieldType);
                            f.set(entity, value);
                        } else if (fieldType.isArray()) {
                            //field is an array 
                            JSONArray jsonA = json.optJSONArray(fieldName);
                            if (jsonA != null) {
                                Class<?> itemType = fieldType.getComponentType();
                                // The array is sized from the JSON array and attached before it is
                                // filled; ["a","b"] into a String[] field gives {"a","b"}. A
                                // non-empty array for a primitive element type such as int reaches
                                // the unsupported-type exception.
                                Object array = Array.newInstance(itemType, jsonA.length());
                                f.set(entity, array);
                                for (int i = 0; i < jsonA.length(); i++) {
                                    Object item = objectFromJsonArray(itemType, jsonA, i);
                                    Array.set(array, i, item);
                                }
                            }
                        } else if (fieldType.equals(ArrayList.class)) {
                            //field is an ArrayList
                            JSONArray jsonA = json.optJSONArray(fieldName);
                            if (jsonA != null) {
                                // The element class is read from the field's declared generic
                                // type, so the field needs a concrete class argument such as
                                // ArrayList<String>; a raw ArrayList fails this cast with an
                                // uncaught ClassCastException.
                                ParameterizedType itemParameterType = (ParameterizedType) f.getGenericType();
                                Class<?> itemType = (Class<?>) itemParameterType.getActualTypeArguments()[0];
                                //create collection by reflection (eg. call the no-arg constructor).
                                ArrayList<Object> list = (ArrayList<Object>) ArrayList.class.newInstance();
                                f.set(entity, list);
                                for (int i = 0; i < jsonA.length(); i++) {
                                    Object item = objectFromJsonArray(itemType, jsonA, i);
                                    list.add(item);
                                }
                            }
                        } else if (fieldType.equals(HashSet.class)) {
                          //field is a HashSet
                            JSONArray jsonA = json.optJSONArray(fieldName);
                            if (jsonA != null) {
                                ParameterizedType itemParameterType = (ParameterizedType) f.getGenericType();
                                Class<?> itemType = (Class<?>) itemParameterType.getActualTypeArguments()[0];
                                //create collection by reflection (eg. call the no-arg constructor).
                                HashSet<Object> set = (HashSet<Object>) HashSet.class.newInstance();
                                f.set(entity, set);
                                for (int i = 0; i < jsonA.length(); i++) {
                                    Object item = objectFromJsonArray(itemType, jsonA, i);
                                    set.add(item);
                                }
                            }
                        } else if (fieldType.equals(HashMap.class)) {
                            //field is a HashMap
                            JSONObject jsonO = json.optJSONObject(fieldName);
                            if (jsonO != null) {
                                ParameterizedType keyValueParameterType = (ParameterizedType) f.getGenericType();
                                Class<?> keyType = (Class<?>) keyValueParameterType.getActualTypeArguments()[0];
                                // Any key type other than String throws before any value is read.
                                if (!keyType.equals(String.class)) {
	                                throw new RuntimeException(new StringBuilder()
		                            	.append(JSONParser.class.getSimpleName())
		                            	.append(": only HashMap with key type String are supported.")
		                            	.toString());
                            	} else {
	                                Class<?> valueType = (Class<?>) keyValueParameterType.getActualTypeArguments()[1];
	
	                                //create collection by reflection (eg. call the no-arg constructor).
	                                HashMap<String, Object> map = (HashMap<String, Object>) HashMap.class.newInstance();
	                                f.set(entity, map);
	                                // Each member name becomes a map key and objectFromJsonMap
	                                // converts its value, so {"a":"1"} in a HashMap<String,String>
	                                // field gives a="1".
	                                Iterator<String> keyIterator = jsonO.keys();
	                                while (keyIterator.hasNext()) {
	                                    String key = keyIterator.next();
	                                    Object value = objectFromJsonMap(valueType, jsonO, key);
	                                    map.put(key, value);
	                                }
                            	}
                            }
                        } else {
                            // Any other field type, such as float, Integer or LinkedList, is
                            // rejected with an unchecked exception that the handlers below do not
                            // catch.
                            throw new RuntimeException(new StringBuilder()
                            .append(JSONParser.class.getSimpleName())
                            .append(": type ")
                            .append(fieldType.getName())
                            .append(" not supported.")
                            .toString()
                            );
                        }
                    }
                }
            } catch (IllegalArgumentException e) {
                // The handlers print the trace and discard the partly filled entity, so the method
                // returns null.
                e.printStackTrace();
                entity = null;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                entity = null;
            } catch (InstantiationException e) {
                e.printStackTrace();
                entity = null;
            }
        }
        return entity;
    }
    
    /**
     * The array's runtime component type is type, so the cast to ReturnType[] holds; jsonA must be
     * non-null because its length is read first, and type must be String or JSONParsable.
     */
    public static <ReturnType> ReturnType[] parseFromJsonArray(JSONArray jsonA, Class<ReturnType> type) throws JSONException {
    	Object array = Array.newInstance(type, jsonA.length());
    	for (int i = 0; i < jsonA.length(); i++) {
            ReturnType item = objectFromJsonArray(type, jsonA, i);
            Array.set(array, i, item);
        }
    	return (ReturnType[]) array;
    }

    /**
     * Converts one element to objectType: strings through optString, and JSONParsable types by
     * recursion, where an element that is not an object gives null.
     */
    private static <Type> Type objectFromJsonArray(Class<Type> objectType, JSONArray jsonA, int index)
            throws JSONException {
        Object entity;
        if (objectType.equals(String.class)) {
            entity = jsonA.optString(index);
        } else if (JSONParsable.class.isAssignableFrom(objectType)) {
            JSONObject subJson = jsonA.optJSONObject(index);
            entity = parseFromJson(subJson, objectType);
        } else {
            throw new RuntimeException(new StringBuilder()
            .append(JSONParser.class.getSimpleName())
            .append(": type ")
            .append(objectType.getName())
            .append(" not supported.")
            .toString()
            );
        }
        return (Type) entity;
    }
    
    /**
     * Same conversion as objectFromJsonArray, looked up by member name instead of by index.
     */
    private static <Type> Type objectFromJsonMap(Class<Type> objectType, JSONObject jsonO, String key) throws JSONException {
        Object entity;
        if (objectType.equals(String.class)) {
            entity = jsonO.optString(key);
        } else if (JSONParsable.class.isAssignableFrom(objectType)) {
            JSONObject subJson = jsonO.optJSONObject(key);
            entity = parseFromJson(subJson, objectType);
        } else {
            throw new RuntimeException(new StringBuilder()
            .append(JSONParser.class.getSimpleName())
            .append(": type ")
            .append(objectType.getName())
            .append(" not supported.")
            .toString()
            );
        }
        return (Type) entity;
    }
    
}
