/*
 * Static helpers that build animation channels and curves, and apply sampled vectors to a
 * transform. A channel code chooses between a plain key-index channel and a vector channel. Curves
 * are built from packed int values, which ColorUtil unpacks into float rows, and then get their
 * flags and sustain mode.
 */
package com.nornetor.c.n.anim;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.scene.node.ColorUtil;

public class AnimFactory {
	
	public static AnimChannel createChannel(int code) {
		
		AnimChannel channel;
		
		switch (code) {
		// Code 10 gets a plain AnimChannel with no values array, so AnimChannelList.evaluate
		// passes its key index instead; every other code gets a vector channel.
		case 10:
			channel = new AnimChannel();
			break;
			
		default:
			channel = new AnimVectorChannel();
			break;
		}
		
		channel.setType(code);
		return channel;
	}
	
	
	/**
	 * Looks up every non-null sampler at the given time.
	 * @return the smallest result, at most 0.
	 */
	public static int minSample(AnimSampler [] samplers, int time) {
		
		// Because rate starts at 0, positive results never win: results 5 and -3 give -3, while
		// results 5 and 7 give 0.
		int rate = 0;
		
		for (AnimSampler sampler : samplers) {
			if (sampler != null) {
				int f = sampler.lookup(time);
				
				if (f < rate) {
					rate = f;
				} 
			}
		}
		
		return rate;
	}
	
	
	/**
	 * @return false if unsupported type.
	 */
	public static boolean applyVector(Transform node, int type, Object o) {
		boolean found = true;
		
		switch (type) {
		case 12:
			float[] f = (float[]) o;
			node.setScale(f[0], f[1], f[2]);
			break;
			
		case 14:
			f = (float[]) o;
			node.applyRotation(f[0], f[1], f[2], f[3]);
			break;
			
		case 13:
			f = (float[]) o;
			node.setTranslationXYZ(f[0], f[1], f[2]);
			break;
			
		default:
			found = false;
			break;
		}
		
		return found;
	}
	

	public static AnimCurve createCurve(int[] t, float[] f, int order, int interpolation, int mode) {
		AnimCurve curve = new AnimCurve(t, f, order, interpolation);
		curve.setFlags(mode);
		return curve;
	} 
	
	public static AnimCurve createLinearCurve(int mode, int f, int type) {
		int m = ColorUtil.bytesPerPixel(type);
		float[] values = new float[m];
		ColorUtil.writeFloats(f, type, values, 0); 
		// A single key at time 0 makes findSegment always return that key, so the curve holds one
		// constant row of m floats.
		AnimCurve curve = createCurve(new int[] {0}, values, m, 5, mode);
		curve.setMode(1);
		return curve;
	} 
	
	public static AnimCurve createPairCurve(int mode, int f1, int f2, int type, int duration, int interpolation, int sustainMode) {
		int m2 = ColorUtil.bytesPerPixel(type);
		int n = 0;
		// Two rows of m2 floats: f1 is written at offset 0 and f2 at offset m2, keyed at times 0
		// and duration.
		float[] values = new float[m2*2];
		ColorUtil.writeFloats(f1, type, values, n);
		n += m2;
		ColorUtil.writeFloats(f2, type, values, n);
		AnimCurve curve = createCurve(new int[] {0, duration}, values, m2, interpolation, mode);
		curve.setMode(sustainMode);
		return curve;	
	}
	
	public static AnimCurve createSimpleCurve(int mode, int value, int type, int duration) {
		// Passing the same value for both ends gives a flat curve over duration, with
		// interpolation 5 and sustain mode 2.
		return createPairCurve(mode, value, value, type, duration, 5, 2);
	}
	 
}
