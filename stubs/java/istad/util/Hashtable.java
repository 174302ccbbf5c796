/*
 * Stand-in for the maker's istad.util.Hashtable helpers.
 */
package istad.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Hashtable
{
  public static List<String> getAndSortKeys(Map<String, ?> map)
  {
    List<String> keys = new ArrayList<String>(map.keySet());
    Collections.sort(keys);
    return keys;
  }
}
