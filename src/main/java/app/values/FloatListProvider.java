/*
 * Supplies a list of values computed from one float input.
 */
package app.values;

import java.util.List;

public interface FloatListProvider {
    List loadValues(float f);
}
