import java.util.Vector;

public final class ItemList
{
    public Vector items = new Vector();
    
    /**
     * 对 items 列表执行添加值的操作
     * 
     */
    public final void add(RegionListener value) {
        if (items == null)
            items = new Vector();
        items.addElement(value);
    }

    /**
     * hands a pointer drag to each listener under the pointer
     */
    public final void dispatchDrag(int x, int y, int dx, int dy) {
        for (int i = 0; i < items.size(); i++) {
            RegionListener listener = (RegionListener) items.elementAt(i);
            if (listener.isSelectable(x, y))
                listener.onSelect(dy);
        }
    }
}
