/**
 * Callback for a touch region: tests whether a point lies inside it and receives a drag distance.
 */
public interface RegionListener {

    void onDrag(int dy);

    boolean contains(int x, int y);

}
