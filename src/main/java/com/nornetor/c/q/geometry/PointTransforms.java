package com.nornetor.c.q.geometry;

/**
 * This class is a collection of methods for working with point input
 * values.
 */
public abstract class PointTransforms {
	/**
	 * Transform a set of points from the bounding box of the
	 * original point data described by pntData to the bounding
	 * box described by scaleTo.
	 * 
	 * @param pntData - The point data array. The x, y, and (if
	 * use3Dstride is 3) z values are interpreted as the first
	 * values in each stride.
	 * 
	 * @param outData - If null, a new array is created to hold
	 * the results. Otherwise, the results are written to this array.
	 * 
	 * @param pntStart - The start index used when fitting the bounds
	 * of pntData.
	 * 
	 * @param pntLen - The length used when fitting the bounds of pntData.
	 * 
	 * @param use3Dstride - The number of coordinates in a stride: 3 if
	 * the x, y, and z values are the first three values in a stride,
	 * 2 if the x and y values are the first two.
	 * 
	 * @param strideSize - The number of values in each stride.
	 * 
	 * @param scaleTo - A Box3 instance that specifies the bounds to
	 * which the point data should be scaled.
	 * 
	 * @return - The array holding the transformed results.
	 */
	public static float[] transform(float[] pntData, float[] outData, int pntStart, int pntLen, int use3Dstride, int strideSize, Box3 scaleTo) {
		// The box comes from a shared pool and goes back through the argument-less Box3.recycle
		// below. Keep every path between the two calls passing through recycle.
		Box3 nativeBox = Box3.obtain();
		// Reset the pooled box before fitting, so the source bounds come only from the points in
		// pntStart..pntLen.
		nativeBox.initExpandToFit();
		nativeBox.expandToFitPoints(null, pntData, pntStart, pntLen, use3Dstride, strideSize);
		
		// The range above only picks the points that define the source bounds. The whole pntData
		// array is then transformed, not just that range.
		float[] res = transform(pntData, outData, use3Dstride, strideSize, nativeBox, scaleTo);
		
		Box3.recycle();
		
		return res;
	}
	
	/**
	 * Transform a set of points from the bounding box specified by
	 * srcBox to the bounding box described by scaleTo.
	 * 
	 * @param pntData - The point data array. The x, y, and (if
	 * use3Dstride is 3) z values are interpreted as the first
	 * values in each stride.
	 * 
	 * @param outData - If null, a new array is created to hold
	 * the results. Otherwise, the results are written to this array.
	 *  
	 * @param use3Dstride - The number of coordinates in a stride: 3 if
	 * the x, y, and z values are the first three values in a stride,
	 * 2 if the x and y values are the first two.
	 * 
	 * @param strideSize - The number of values in each stride.
	 * 
	 * @param srcBox - A Box3 instance that specifies the bounds
	 * for the original points.
	 * 
	 * @param scaleTo - A Box3 instance that specifies the bounds to
	 * which the point data should be scaled.
	 * 
	 * @return - The array holding the transformed results.
	 */
	public static float[] transform(float[] pntData, float[] outData, int use3Dstride, int strideSize, Box3 srcBox, Box3 scaleTo) {
		// A supplied outData must be at least as long as pntData, since every index written is a
		// pntData index.
		if (outData == null)
			outData = new float[pntData.length];
		
		// Each axis maps linearly: out = dstMin + (in - srcMin) * dstSize / srcSize. Example:
		// source x 0..10 and target x 100..200 give xScl 10, so x = 5 maps to 150. A zero-size
		// source axis gives an infinite or NaN scale, not an exception.
		float xScl = scaleTo.getWidth() / srcBox.getWidth();
		float yScl = scaleTo.getHeight() / srcBox.getHeight();
		// zScl is 0 when only x and y are present, and it is not read in that case.
		float zScl = use3Dstride == 2 ? 0 : scaleTo.getSize(2) / srcBox.getSize(2);
		
		int strideSkip = strideSize - use3Dstride;
		
		for (int i = 0; i < pntData.length; i += strideSkip) {
			outData[i] = scaleTo.minX + ((pntData[i] - srcBox.minX) * xScl);
			outData[++i] = scaleTo.minY + ((pntData[i] - srcBox.minY) * yScl);
			i++;
			if (use3Dstride == 3) {
				outData[i] = scaleTo.minZ + ((pntData[i] - srcBox.minZ) * zScl);
				i++;
			}
		}
		
		return outData;		
	}
	
	/**
	 * Transform a set of points from the bounding box specified by
	 * srcBox to the bounding box described by scaleTo.
	 * 
	 * @param pntData - The point data array. The x and y values are
	 * interpreted as the first two values in each stride.
	 * 
	 * @param outData - If null, a new array is created to hold
	 * the results. Otherwise, the results are written to this array.
	 *  
	 * @param strideSize - The number of values in each stride.
	 * 
	 * @param srcBox - A Rectangle instance that specifies the bounds
	 * for the original points.
	 * 
	 * @param scaleTo - A Rectangle instance that specifies the bounds to
	 * which the point data should be scaled.
	 * 
	 * @return - The array holding the transformed results.
	 */
	public static float[] transform(float[] pntData, float[] outData, int strideSize, Rectangle srcBox, Rectangle scaleTo) {
		// A supplied outData must be at least pntData.length long.
		if (outData == null)
			outData = new float[pntData.length];
		
		// Example: a source 4 high and a target 2 high give yScl 0.5.
		float xScl = scaleTo.width() / srcBox.width();
		float yScl = scaleTo.height() / srcBox.height();
		
		int strideSkip = strideSize - 2;
		
		// After the y write, i sits one past x. The extra 1 + strideSkip lands on the next stride,
		// so x is read at 0, 4, 8 for strideSize 4. A trailing partial stride makes ++i run past
		// the array end.
		for (int i = 0; i < pntData.length; i += 1 + strideSkip) {
			outData[i] = scaleTo.minX + ((pntData[i] - srcBox.minX) * xScl);
			outData[++i] = scaleTo.minY + ((pntData[i] - srcBox.minY) * yScl);
		}
		
		return outData;		
	}

	public static int nearestPoint(float[] pnts, int start, int len, float targetX, float targetY) {
		float evalX, evalY, closest = Float.MAX_VALUE;
		int bestIndex = -1, pntIndex = start * 2;

		for (int i = 0; i < len; i++) {
			evalX = pnts[pntIndex++] - targetX;
			evalY = pnts[pntIndex++] - targetY;

			float eval = (evalX * evalX) + (evalY * evalY);
			if (eval < closest) {
				closest = eval;
				bestIndex = i;
			}
		}

		// Stays -1 when len is 0.
		return bestIndex;
	}
	
	/**
	 * Reverses the order of size points, starting at point index start. Only the first two values
	 * of each stride move, so stride must be at least 2. Example: start 1, size 3, stride 2 swaps
	 * the points at indices 2 and 6.
	 */
	public static void reversePoints(float[] pntData, int start, int size, int stride) {
		int startIndex = start * stride;
		int endIndex = startIndex + ((size - 1) * stride);
		// Integer division: with an odd size the middle point stays put, and a size of 0 or 1
		// swaps nothing.
		int swapCount = size / 2;
		
		float x, y;
		
		for (int n = 0; n < swapCount; n++) {
			x = pntData[startIndex + 0];
			y = pntData[startIndex + 1];
			
			pntData[startIndex + 0] = pntData[endIndex + 0];
			pntData[startIndex + 1] = pntData[endIndex + 1];
			
			pntData[endIndex + 0] = x;
			pntData[endIndex + 1] = y;
			
			startIndex += stride;
			endIndex -= stride;
		}
	}

}
