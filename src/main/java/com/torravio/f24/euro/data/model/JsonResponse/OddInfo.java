/*
 * Tags an odds entry with a bit mask whose flags are tested by hasTag.
 */
package com.torravio.f24.euro.data.model.JsonResponse;

import com.torravio.f24.euro.TorravioLibs.list.Item;

public class OddInfo extends Item {
    public static int MASK_EMPTY = 0x00;
    public static int MASK_BET = 0x02;
    public static int MASK_TV = 0x04;
    public int mask = MASK_EMPTY;

    /**
     * True only if every bit of type is set in mask, so hasTag(MASK_EMPTY) is always true.
     */
    public boolean hasTag(int type) {
        return (mask & type) == type;
    }
}
