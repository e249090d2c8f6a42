/*
 * Sorts an object array in place by one public field, read through reflection, using a recursive
 * quicksort that runs inside the constructor. compare reads that field from both objects, and go
 * partitions around the middle element, rethrowing any failure as an Exception that names the
 * field and bounds.
 */
package tool;

import java.lang.reflect.Field;

public class SortArray {
  private Object[] array;
  private String compare_field;
  private int TypeField;
  private int _java_lang_String = 0;

  /**
   * Fields are looked up on _array[0], so the array needs at least one element; if no public field
   * matches, the array is left unsorted.
   */
  public SortArray(Object[] _array, String _compare_field) throws Exception {

    array = _array;

    compare_field = _compare_field;

    Field[] Поля = _array[0].getClass().getFields();

    for (int i=0; i<Поля.length; i++)
      if (Поля[i].getName().equals(compare_field)) {
        compare_field = Поля[i].getName();
        String tmpStr = Поля[i].getType().getName();
        if (tmpStr.equals("java.lang.String")) TypeField = _java_lang_String;
        go(0,array.length-1);
        return;
      }

  }

  public int compare(Object inA, Object inB) throws Exception {

    int res = 0;

    String A = null;
    String B = null;

    try {

      if (TypeField == _java_lang_String) {
        A = (String) inA.getClass().getField(compare_field).get(inA);
        B = (String) inB.getClass().getField(compare_field).get(inB);
        res = A.compareTo(B);
        return res;
      }
      else
        throw new Exception("не известный тип поля : ["+TypeField+"]");

    }
    catch (Exception ex) {
      throw new Exception("SortArray.compare, "+compare_field+" A:["+A+"], B:[" + B + "]"+ex.getMessage());
    }

  }

  public void go(int lo0, int hi0) throws Exception {
    int lo = lo0;
    int hi = hi0;

    try {

      if (hi0 > lo0) {
        // The pivot is the middle object itself and not its index, so swaps that move it leave the
        // compared value unchanged.
        Object mid = array[(lo0 + hi0) / 2];

        while (lo <= hi) {
          while ((lo < hi0) && (compare(array[lo], mid) < 0))
            lo++;
          while ((hi > lo0) && (compare(array[hi], mid) > 0))
            hi--;
          if (lo <= hi) {
            swap(lo, hi);
            lo++;
            hi--;
          }

        }
        if (lo0 < hi) go(lo0, hi);

        if (lo < hi0) go(lo, hi0);
      }

    }
    catch (Exception ex) {
      throw new Exception("\r\nошибка при сортировки (hi :" + hi + " lo:" + lo + ")"  + ex.getMessage());
    }

  }

  private void swap(int i, int j) {
    Object T;
    T = array[i];
    array[i] = array[j];
    array[j] = T;
  }
}
