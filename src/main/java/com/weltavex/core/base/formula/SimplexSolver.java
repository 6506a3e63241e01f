package com.weltavex.core.base.formula;

import com.weltavex.core.i18n.RSPMessages;

/**
 * Solves the linear program: maximise c.x subject to A.x &lt;= b and x &gt;= 0, with the tableau simplex method (Bland's rule, so it does
 * not cycle). The start is the slack basis, so every b must be non-negative.
 */
public class SimplexSolver {
	private static final double EPSILON = 1.0E-10;

	private final int m;
	private final int n;
	/** (m+1) x (n+m+1) tableau; the last row holds the reduced costs and minus the objective value. */
	private final double[][] a;
	/** basis[i] is the variable that is basic in row i */
	private final int[] basis;

	public SimplexSolver(double[][] A, double[] b, double[] c) {
		m = b.length;
		n = c.length;
		a = new double[m + 1][n + m + 1];
		basis = new int[m];
		for (int i = 0; i < m; i++) {
			if (b[i] < 0)
				throw RSPMessages.newRspMsgEx("Right-hand side " + i + " of the linear program is negative: " + b[i]);
			for (int j = 0; j < n; j++)
				a[i][j] = A[i][j];
			a[i][n + i] = 1.0;
			a[i][n + m] = b[i];
			basis[i] = n + i;
		}
		for (int j = 0; j < n; j++)
			a[m][j] = c[j];
		solve();
	}

	private void solve() {
		while (true) {
			// entering column: lowest index with a positive reduced cost
			int q = -1;
			for (int j = 0; j < n + m && q < 0; j++)
				if (a[m][j] > EPSILON)
					q = j;
			if (q < 0)
				return;
			// leaving row: minimum ratio, ties to the lowest basic variable
			int p = -1;
			for (int i = 0; i < m; i++) {
				if (a[i][q] <= EPSILON)
					continue;
				if (p < 0)
					p = i;
				else {
					double diff = a[i][n + m] / a[i][q] - a[p][n + m] / a[p][q];
					if (diff < -EPSILON || (diff <= EPSILON && basis[i] < basis[p]))
						p = i;
				}
			}
			if (p < 0)
				throw RSPMessages.newRspMsgEx("The linear program is unbounded.");
			pivot(p, q);
			basis[p] = q;
		}
	}

	private void pivot(int p, int q) {
		for (int i = 0; i <= m; i++)
			for (int j = 0; j <= n + m; j++)
				if (i != p && j != q)
					a[i][j] -= a[p][j] * a[i][q] / a[p][q];
		for (int i = 0; i <= m; i++)
			if (i != p)
				a[i][q] = 0.0;
		for (int j = 0; j <= n + m; j++)
			if (j != q)
				a[p][j] /= a[p][q];
		a[p][q] = 1.0;
	}

	/**
	 * @return the optimal value of c.x
	 */
	public double value() {
		return -a[m][n + m];
	}

	/**
	 * @return the optimal x, one quantity per column of A
	 */
	public double[] getQuantities() {
		double[] x = new double[n];
		for (int i = 0; i < m; i++)
			if (basis[i] < n)
				x[basis[i]] = a[i][n + m];
		return x;
	}
}
