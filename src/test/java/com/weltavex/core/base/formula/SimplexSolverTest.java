/*
 * Feeds a small linear program to the simplex solver: each row of A with its entry of b is a
 * less-or-equal constraint, and c holds the objective weights.
 */
package com.weltavex.core.base.formula;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SimplexSolverTest {

	@Test
	public void findsTheOptimum() {
		// maximise 3x + 5y with x <= 4, 2y <= 12, 3x + 2y <= 18: optimum 36 at (2, 6)
		double[][] A = { { 1, 0 }, { 0, 2 }, { 3, 2 } };
		double[] b = { 4, 12, 18 };
		double[] c = { 3, 5 };

		SimplexSolver solver = new SimplexSolver(A, b, c);

		// 3 * 2 + 5 * 6 = 36, reached at x = 2, y = 6.
		assertEquals(36.0, solver.value(), 1e-9);
		assertArrayEquals(new double[] { 2, 6 }, solver.getQuantities(), 1e-9);
	}
}
