/*
 * A 4x4 float matrix indexed as matrix[row][col], with a product that returns a new matrix and a
 * transpose that swaps in a new array. The array constructor stores the caller's reference, so
 * later edits by either side are seen by both.
 */
package com.solsatra.android.GloftSMIM.S800x480;

import java.lang.reflect.Array;

public final class Matrix4 {
   public float[][] matrix;

   public Matrix4() {
      this.matrix = new float[4][4];
   }

   public Matrix4(float[][] matrix) {
      this.matrix = matrix;
   }

   /**
    * Each result entry is the sum over k of this[row][k] times other[k][col], so the result is
    * this times other; neither operand is changed.
    */
   public final Matrix4 multiply(Matrix4 other) {
      Matrix4 result = new Matrix4();

      for(int row = 0; row < 4; ++row) {
         for(int col = 0; col < 4; ++col) {
            float sum = 0.0F;

            for(int k = 0; k < 4; ++k) {
               sum += this.matrix[row][k] * other.matrix[k][col];
            }
            result.matrix[row][col] = sum;
         }
      }

      return result;
   }

   // Sets the diagonal to 1; the other entries keep their values.
   public final void setIdentity() {
      for(int i = 0; i < this.matrix.length; ++i) {
         this.matrix[i][i] = 1.0F;
      }

   }

   public final void transpose() {
      // A separate array is needed because swapping in place inside these loops would overwrite
      // entries not yet read.
      float[][] transposed = (float[][])Array.newInstance(Float.TYPE, 4, 4);

      for(int row = 0; row < 4; ++row) {
         for(int col = 0; col < 4; ++col) {
            transposed[col][row] = this.matrix[row][col];
         }
      }

      // Anyone still holding the old array keeps the untransposed values.
      this.matrix = transposed;
   }
}
