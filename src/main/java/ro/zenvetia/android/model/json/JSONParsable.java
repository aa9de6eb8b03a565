package ro.zenvetia.android.model.json;

/**
 * This interface is used to mark entity classes as parsable by
 * {@link JSONParser}. A {@link JSONParsable} should have:
 * <ol>
 * <li>a no parameter constructor</li>
 * <li>only public not final fields</li>
 * <li>field values defaulted to the type default values ( i.e. null for objects
 * types, false for boolean, 0 for numbers);</li>
 * <li>use only the following types: int, long, double, boolean, String,
 * {@link JSONParsable}, HashMap, ArrayList, HashSet and arrays. See
 * {@link JSONParser} documentation for further explanations.</li>
 * </ol>
 */
public interface JSONParsable {

}
