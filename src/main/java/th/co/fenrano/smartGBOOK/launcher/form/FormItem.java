package th.co.fenrano.smartGBOOK.launcher.form;

import java.util.HashMap;

/** An item of a form: a form to open (its id) or an entry of a list, with extra values in map. */
public class FormItem {
    public final String id;
    public final String name;
    public final String address;
    public final String createDateTime;
    public final String formatedDateTime;
    public final String type;
    public final int favoriteId;
    public final HashMap<String, Object> map = new HashMap<>();

    public FormItem(String id) {
        this(id, null, null, null, null, null, 0);
    }

    public FormItem(String id, String name, String address, String createDateTime, String formatedDateTime, String type, int favoriteId) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.createDateTime = createDateTime;
        this.formatedDateTime = formatedDateTime;
        this.type = type;
        this.favoriteId = favoriteId;
    }
}
