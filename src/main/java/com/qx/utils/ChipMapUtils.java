package com.qx.utils;

/**
 * 职责: 芯片型号到芯片类型的映射. A type's trailing x stands for the rest of the part number.
 */
public class ChipMapUtils {
    private static final String[] CHIP_TYPES = { "28004x", "2833x", "2803x", "2837x", "28P65x" };

    /**
     * TMS320F280049C gives 28004x, TMS320F28P650DK9 gives 28P65x; null or a chip of no known type
     * gives null.
     */
    public static String getChipType(String specifyChip) {
        if (specifyChip == null) {
            return null;
        }
        String partNumber = specifyChip.toUpperCase().replaceFirst("^(TMS320)?F", "");
        for (String chipType : CHIP_TYPES) {
            if (partNumber.startsWith(chipType.substring(0, chipType.length() - 1))) {
                return chipType;
            }
        }
        return null;
    }
}
