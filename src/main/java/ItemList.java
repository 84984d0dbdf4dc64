import java.util.Vector;

public final class ItemList
{
    public Vector items = new Vector();
    
    /**
     * adds a listener to the items list
     * 
     */
    public final void add(RegionListener value) {
        // items is public and may be replaced from outside, so a null list is recreated here
        // before adding.
        if (items == null)
            items = new Vector();
        items.addElement(value);
    }

    /**
     * hands a pointer drag to each listener under the pointer
     */
    public final void dispatchDrag(int x, int y, int dx, int dy) {
        // Every listener whose region holds the point gets the drag, so overlapping regions all
        // react; only the vertical delta is passed on.
        for (int i = 0; i < items.size(); i++) {
            RegionListener listener = (RegionListener) items.elementAt(i);
            if (listener.contains(x, y))
                listener.onDrag(dy);
        }
    }
}
