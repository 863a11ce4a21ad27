package gallalix.util;

import java.util.Arrays;

/** A set of useful functions.
 */

public class Tools {

  /** Deletes multipe occurencies of one object in the given array.
   * @param objarr the array were we look for multiples.
   * @return the number of objects in the given array, after deleting
   * multiple occures.
   */
  public static int deleteMultipleObjects(Object[] objarr) {
    //dont need to delete any
    if (objarr == null || objarr.length == 0) return 0;
    // The elements must be mutually Comparable and not null; the array is sorted in place, so the
    // original order is lost.
    Arrays.sort(objarr);
    int c = 1;
    for (int i = 1; i < objarr.length; i++) {
      // Duplicates sit next to each other after sorting. Unique elements are packed to the front,
      // and entries from index c onward are left over and are not cleared.
      if (!objarr[c-1].equals(objarr[i])){
	objarr[c] = objarr[i];
	c++;
      }
    }
    return c;
  }
}
