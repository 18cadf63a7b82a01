package amazon.fluid.util;

import android.util.Log;

import java.lang.reflect.Field;

public final class ReflectionUtil {

  //--------------------------------------------------------------------------------------------
  // Private Constructors
  //--------------------------------------------------------------------------------------------
  private ReflectionUtil() {

  }

  //--------------------------------------------------------------------------------------------
  // Public Methods
  //--------------------------------------------------------------------------------------------

  /**
   * Retrieves a reference to the field.
   * @param classToCheck Class to retrieve the field from.
   * @param fieldName Field's name.
   * @return Field or null if it could not be found.
   */
  public static Field getField(Class<?> classToCheck, String fieldName)
      throws IllegalArgumentException {
    // A null class throws, while a missing field returns null.
    if (classToCheck == null) {
      throw new IllegalArgumentException("No class provided");
    }
    final Field field;
    try {
      // getDeclaredField does not search superclasses, so the field must be declared on
      // classToCheck itself.
      field = classToCheck.getDeclaredField(fieldName);
      // Made accessible so that private fields can be read and written.
      field.setAccessible(true);
    } catch (SecurityException ex) {
      // A security failure is logged and returns null, and a missing field returns null silently.
      // Callers must check for null.
      Log.e(LOG_TAG, "Not able to access field: " + fieldName + ", from class: " + classToCheck,
          ex);
      return null;
    } catch (NoSuchFieldException ignored) {
      return null;
    }

    return field;
  }

  //--------------------------------------------------------------------------------------------
  // Members
  //--------------------------------------------------------------------------------------------

  /**
   * Logging tag
   */
  private static final String LOG_TAG = ReflectionUtil.class.getSimpleName();
}
