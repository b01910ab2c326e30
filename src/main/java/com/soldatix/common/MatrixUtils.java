/*
 * Inverts a 3x3 matrix as its adjugate divided by its determinant, storing the results into the
 * array from getValues and returning the same matrix; a singular matrix is returned unchanged.
 */
package com.soldatix.common;

import com.badlogic.gdx.math.Matrix3;

public class MatrixUtils {
    /**
     * Scratch array shared by all calls that holds the unscaled cofactors.
     */
    private static float[] tmp = new float[9];

    public static Matrix3 inv(Matrix3 matrix) {
        float lDet = matrix.det();
        if (lDet == 0) return matrix;
        float lInvDet = 1.0f / lDet;
        float[] v = matrix.getValues();
        // Every cofactor goes to tmp first because each one reads entries of v that writing the
        // results straight into v would overwrite.
        tmp[Matrix3.M00] = v[Matrix3.M11] * v[Matrix3.M22] - v[Matrix3.M12] * v[Matrix3.M21];
        tmp[Matrix3.M01] = v[Matrix3.M02] * v[Matrix3.M21] - v[Matrix3.M01] * v[Matrix3.M22];
        tmp[Matrix3.M02] = v[Matrix3.M01] * v[Matrix3.M12] - v[Matrix3.M02] * v[Matrix3.M11];
        tmp[Matrix3.M10] = v[Matrix3.M12] * v[Matrix3.M20] - v[Matrix3.M10] * v[Matrix3.M22];
        tmp[Matrix3.M11] = v[Matrix3.M00] * v[Matrix3.M22] - v[Matrix3.M02] * v[Matrix3.M20];
        tmp[Matrix3.M12] = v[Matrix3.M02] * v[Matrix3.M10] - v[Matrix3.M00] * v[Matrix3.M12];
        tmp[Matrix3.M20] = v[Matrix3.M10] * v[Matrix3.M21] - v[Matrix3.M11] * v[Matrix3.M20];
        tmp[Matrix3.M21] = v[Matrix3.M01] * v[Matrix3.M20] - v[Matrix3.M00] * v[Matrix3.M21];
        tmp[Matrix3.M22] = v[Matrix3.M00] * v[Matrix3.M11] - v[Matrix3.M01] * v[Matrix3.M10];
        // E.g. for diag(2,4,1) the determinant is 8 and cofactor M00 = 4*1 = 4, which scales to
        // 0.5, the inverse of 2.
        v[Matrix3.M00] = tmp[Matrix3.M00] * lInvDet;
        v[Matrix3.M01] = tmp[Matrix3.M01] * lInvDet;
        v[Matrix3.M02] = tmp[Matrix3.M02] * lInvDet;
        v[Matrix3.M10] = tmp[Matrix3.M10] * lInvDet;
        v[Matrix3.M11] = tmp[Matrix3.M11] * lInvDet;
        v[Matrix3.M12] = tmp[Matrix3.M12] * lInvDet;
        v[Matrix3.M20] = tmp[Matrix3.M20] * lInvDet;
        v[Matrix3.M21] = tmp[Matrix3.M21] * lInvDet;
        v[Matrix3.M22] = tmp[Matrix3.M22] * lInvDet;
        return matrix;
    }
}
