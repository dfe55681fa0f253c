/*
 * A two-way lookup between keys and values kept as two parallel lists, where the key at index i
 * pairs with the value at index i. Lookups scan with equals, so each costs time linear in the
 * table size.
 */
package com.lenovo.ideafriend.entities.CombineContact.field;

import java.util.ArrayList;
import java.util.List;

class Bimap<K, V> {
    private List<K> keys = new ArrayList<K>();
    private List<V> values = new ArrayList<V>();

    /**
     * When only one side already exists, the other side of that pair is replaced. When both exist,
     * nothing changes. With (HOME,1), add(HOME,5) gives (HOME,5), and a later add(WORK,5) gives
     * (WORK,5).
     */
    public void add(K k, V v) {
        int kpos = keys.indexOf(k);
        int vpos = values.indexOf(v);

        if (kpos < 0 && vpos < 0) {
            keys.add(k);
            values.add(v);

        } else {
            if (kpos >= 0) {
                if (vpos < 0) {
                    values.set(kpos, v);
                }
            } else {
                if (vpos >= 0 && kpos < 0) {
                    keys.set(vpos, k);
                }
            }
        }
    }

    public V getV(K k) {
        int kpos = keys.indexOf(k);
        return kpos < 0 ? null : values.get(kpos);
    }

    public K getK(V v) {
        int vpos = values.indexOf(v);
        return vpos < 0 ? null : keys.get(vpos);
    }
}
