/*
 * Maps screen width and height to an int array of dimensions.
 */
package ui.layout;

public interface SizeCalculator{
        int[] calculateDimensions(int screenWidth, int screenHeight);
    }
