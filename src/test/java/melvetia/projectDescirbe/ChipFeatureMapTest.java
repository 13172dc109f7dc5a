/*
 * Checks ChipFeatureMap's feature lists and core counts for whole part numbers. The features
 * helper keeps only the features that hasFeature accepts, in CHIPFeatures order. The expectations
 * are grouped by chip type, and a chip of no listed type, or null, is expected to have no features
 * and zero cores.
 */
package melvetia.projectDescirbe;

import static melvetia.projectDescirbe.ChipFeatureMap.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import org.junit.jupiter.api.Test;

class ChipFeatureMapTest {
	/** The features the page lists for a chip, in its order. */
	private static List<String> features(String chip) {
		// Filtering keeps the order of CHIPFeatures, so the list comparisons below also check
		// order, not only membership.
		return CHIPFeatures.stream().filter(feature -> hasFeature(chip, feature)).toList();
	}

	@Test
	void featuresAndCoresFollowTheChipType() {
		assertEquals(List.of(FPU, TMU, VCU), features("TMS320F280049C"));
		assertEquals(List.of(FPU), features("TMS320F28335"));
		assertEquals(List.of(FPU), features("TMS320F28035"));
		assertEquals(List.of(FPU, TMU, VCU, CLA), features("TMS320F28377D"));
		assertEquals(List.of(FPU, TMU, VCU, CLA), features("TMS320F28P650DK9"));
		assertEquals(2, getCoreNumber("TMS320F280049C"));
		assertEquals(1, getCoreNumber("TMS320F28335"));
		assertEquals(1, getCoreNumber("TMS320F28035"));
		assertEquals(2, getCoreNumber("TMS320F28P650DK9"));
	}

	@Test
	void fixPointIsNeverReported() {
		for (String chip : List.of("TMS320F280049C", "TMS320F28335", "TMS320F28377D")) {
			assertFalse(hasFeature(chip, FixPoint));
		}
	}

	@Test
	void unknownChipHasNoFeaturesAndNoCores() {
		// null is included to show that both lookups accept it without throwing.
		for (String chip : new String[] { "TMS320F28069", null }) {
			assertEquals(List.of(), features(chip));
			assertEquals(0, getCoreNumber(chip));
		}
	}
}
