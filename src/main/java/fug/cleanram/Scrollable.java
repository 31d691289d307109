package fug.cleanram;

/**
 * Both methods take the child position first, then the group position.
 */
public interface Scrollable {

    /**
     * Gets the indicator text for the given position.
     */
    String getIndicatorForPosition(int childposition, int groupposition);

    /**
     * Gets the position to scroll to for the given position.
     */
    int getScrollPosition(int childposition, int groupposition);
}
