/*
 * KeyValue subclass whose constructor sets the inherited key and value fields directly.
 */
package netclient;

import model.KeyValue;

public class ParamPair extends KeyValue {
    public ParamPair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
