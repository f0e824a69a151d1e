package com.ro.mapping.base.protocol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The input ids the mapping server reports: keys of the gamepad, keyboard and mouse, and the
 * gamepad's sticks.
 */
public class InputId {
    private static final List<String> keyIds = Arrays.asList("A", "B", "C", "X", "Y", "Z", "L1", "L2", "R1",
            "R2", "UP", "DOWN", "LEFT", "RIGHT", "START", "SELECT", "HOME", "M1", "M2", "KBD_HOME",
            "MOUSE_LEFT", "MOUSE_MIDDLE", "MOUSE_RIGHT", "MOUSE_FORWARD", "MOUSE_BACK");
    private static final List<String> axisIds = Arrays.asList("LEFT_JOYSTICK", "RIGHT_JOYSTICK");

    /**
     * The key ids come first, then the two sticks. This list can grow, but the two above are
     * fixed-size.
     */
    public static final List<String> allIds = new ArrayList<>(keyIds);

    static {
        // Runs after allIds is built from the key ids, so the axis ids follow them.
        allIds.addAll(axisIds);
    }

    public static boolean isKeyId(String id) {
        // Case-sensitive linear lookup. An unknown id is neither a key nor an axis.
        return keyIds.contains(id);
    }

    public static boolean isAxisId(String id) {
        return axisIds.contains(id);
    }
}
