package th.co.fenrano.smartGBOOK.launcher.net;

import th.co.fenrano.smartGBOOK.launcher.form.FormItem;

/** Puts the map information of a route point (via point or destination) into a FormItem's map. */
public final class MapInfo {
    private MapInfo() {}

    public static void setMapSeqNo(FormItem item, String seqNo) {
        item.map.put("seqNo", seqNo);
    }

    /** A via point; seqNo is its via number. */
    public static void setPassMapInfo(FormItem item, String iconId, String lat, String lon, String tel, String comment, String url, String seqNo) {
        put(item, "pass", iconId, lat, lon, tel, comment, url, seqNo);
    }

    /** A destination; seqNo is renumbered with setMapSeqNo once the route's via points are known. */
    public static void setDistMapInfo(FormItem item, String iconId, String lat, String lon, String tel, String comment, String url, String seqNo) {
        put(item, "dist", iconId, lat, lon, tel, comment, url, seqNo);
    }

    private static void put(FormItem item, String kind, String iconId, String lat, String lon, String tel, String comment, String url, String seqNo) {
        item.map.put("kind", kind);
        item.map.put("iconId", iconId);
        item.map.put("lat", lat);
        item.map.put("lon", lon);
        item.map.put("tel", tel);
        item.map.put("comment", comment);
        item.map.put("url", url);
        setMapSeqNo(item, seqNo);
    }
}
