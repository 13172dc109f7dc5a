/*
 * Answers, for a specific chip name, whether the chip supports a named feature and how many cores
 * it has. Both lookups first reduce the specific chip name to a chip type through
 * ChipMapUtils.getChipType. They then read static maps that are filled once in static
 * initializers. A feature outside the known set, a null chip type or a type missing from the
 * tables falls back to false or 0.
 */
package melvetia.projectDescirbe;

import com.qx.utils.ChipMapUtils;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * 职责: 特性判定
 */
public class ChipFeatureMap {
    public static final String FixPoint = "Fix-point";
    public static final String FPU = "FPU";
    public static final String TMU = "TMU";
    public static final String VCU = "VCU";
    public static final String CLA = "CLA";

    public static final String CHIP_28004x = "28004x";
    public static final String CHIP_2833x = "2833x";
    public static final String CHIP_2803x = "2803x";
    public static final String CHIP_2837x = "2837x";
    public static final String CHIP_28P65x = "28P65x";

    /**
     * Ordered set of the features hasFeature will answer for. FixPoint is not added, so hasFeature
     * returns false for it even though every table marks it true.
     */
    public static final Set<String> CHIPFeatures = new LinkedHashSet<>();

    static {
        CHIPFeatures.add(FPU);
        CHIPFeatures.add(TMU);
        CHIPFeatures.add(VCU);
        CHIPFeatures.add(CLA);
    }

    /**
     * Maps a chip type to its feature-to-support table. All five tables hold the same five keys.
     */
    private static final Map<String, Map<String, Boolean>> chipFeatureMap = new HashMap<>();
    /**
     * Maps a chip type to its core count, which is read only by getCoreNumber.
     */
    private static final Map<String, Integer> chipCoreNumber = new HashMap<>();

    static {
        Map<String, Boolean> Chip28004X_Map = new HashMap<>();
        Chip28004X_Map.put(FixPoint, true); // 支持
        Chip28004X_Map.put(FPU, true); // 支持
        Chip28004X_Map.put(TMU, true); // 支持
        Chip28004X_Map.put(VCU, true); // 支持
        Chip28004X_Map.put(CLA, false); // 不支持

        Map<String, Boolean> Chip2833X_Map = new HashMap<>();
        Chip2833X_Map.put(FixPoint, true); // 支持
        Chip2833X_Map.put(FPU, true); // 支持
        Chip2833X_Map.put(TMU, false); // 不支持
        Chip2833X_Map.put(VCU, false); // 不支持
        Chip2833X_Map.put(CLA, false); // 不支持

        Map<String, Boolean> Chip2803X_Map = new HashMap<>();
        Chip2803X_Map.put(FixPoint, true); // 支持
        Chip2803X_Map.put(FPU, true); // 支持
        Chip2803X_Map.put(TMU, false); // 不支持
        Chip2803X_Map.put(VCU, false); // 不支持
        Chip2803X_Map.put(CLA, false); // 不支持

        Map<String, Boolean> Chip2837X_Map = new HashMap<>();
        Chip2837X_Map.put(FixPoint, true); // 支持
        Chip2837X_Map.put(FPU, true); // 支持
        Chip2837X_Map.put(TMU, true); // 支持
        Chip2837X_Map.put(VCU, true); // 支持
        Chip2837X_Map.put(CLA, true); // 支持

        Map<String, Boolean> Chip28P65X_Map = new HashMap<>();
        Chip28P65X_Map.put(FixPoint, true); // 支持
        Chip28P65X_Map.put(FPU, true); // 支持
        Chip28P65X_Map.put(TMU, true); // 支持
        Chip28P65X_Map.put(VCU, true); // 支持
        Chip28P65X_Map.put(CLA, true); // 支持

        chipFeatureMap.put(CHIP_28004x, Chip28004X_Map);
        chipFeatureMap.put(CHIP_2833x, Chip2833X_Map);
        chipFeatureMap.put(CHIP_2803x, Chip2803X_Map);
        chipFeatureMap.put(CHIP_2837x, Chip2837X_Map);
        chipFeatureMap.put(CHIP_28P65x, Chip28P65X_Map);

        chipCoreNumber.put(CHIP_28004x, 2);
        chipCoreNumber.put(CHIP_2833x, 1);
        chipCoreNumber.put(CHIP_2803x, 1);
        chipCoreNumber.put(CHIP_2837x, 2);
        chipCoreNumber.put(CHIP_28P65x, 2);
    }

    /**
     * Checks the feature against CHIPFeatures first, then resolves the chip type and reads that
     * type's table. For example, a chip resolving to "2833x" with TMU passes the set check and
     * finds false in the table, so it yields false.
     */
    public static Boolean hasFeature(String specifyChip, String feature) {
        if (!CHIPFeatures.contains(feature)) {
            return false;
        }
        String chipType = ChipMapUtils.getChipType(specifyChip);
        if (chipType != null && chipFeatureMap.containsKey(chipType)) {
            Map<String, Boolean> features = chipFeatureMap.get(chipType);
            // getOrDefault only matters for a feature that is in CHIPFeatures but has no entry in
            // the chip's table.
            return features.getOrDefault(feature, false);
        }
        return false;
    }

    /**
     * Returns 0 when the chip type resolves to null or is not in the table. A chip resolving to
     * "2837x" yields 2.
     */
    public static int getCoreNumber(String specifyChip) {
        String chipType = ChipMapUtils.getChipType(specifyChip);
        if (chipType != null && chipCoreNumber.containsKey(chipType)) {
            return chipCoreNumber.get(chipType);
        }
        return 0;
    }
}
