/** An on-screen widget (button, avatar arrow, name row) of the player setup page. */
final class Widget
{
    int id;
    int index;
    int type;
    int flags;
    int state;
    int stateTime;
    int[] stateTimes;
    int[] values;
    String label;
    int x;
    int y;
    int width;
    int height;
    int anchor;
    int anchorX;
    int anchorY;
    int pivot;
    int frame;
    boolean enabled;
    boolean visible;
    boolean selectable;
    boolean fixedPosition;
    boolean shifted;
    boolean toggled;
    boolean pressed;
}
