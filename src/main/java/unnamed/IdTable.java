package unnamed;

import java.util.Hashtable;

/** Table of objects keyed by int id (FormScreen's item table). */
public final class IdTable extends Hashtable {
    public final void put(int id, Object value) {
        put(new Integer(id), value);
    }

    public final Object get(int id) {
        return get(new Integer(id));
    }
}
