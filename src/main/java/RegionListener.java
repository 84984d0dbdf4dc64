public interface RegionListener {

    void onSelect(int regionCode);

    boolean isSelectable(int regionCode, int screenMode);

}
