/*
 * A mapped key, built with its input id and type code, plus four int settings.
 */
package com.ro.mapping.base.config;

public class KeyConfig extends InputConfig {
    public int duration;
    public int combType;
    public int width;
    public int speed;

    public KeyConfig(String name, int type) {
        this.name = name;
        this.type = type;
    }
}
