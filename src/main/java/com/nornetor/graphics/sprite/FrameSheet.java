/*
 * Reads one animation's key frames from a shared short array. At the given offset sits a header: a
 * value combined from the first two shorts by ShortUtil.toInt, then mode, base index, frame count
 * and step. Per-frame entries follow the header. The constructor turns these into key times,
 * either evenly spaced by step or summed from per-frame deltas. Frames are measured or drawn
 * through one ShapeGroup shared by all sheets. loadAll builds every sheet from a ShortArrayStore,
 * and pack and setOffset write such a store.
 */
package com.nornetor.graphics.sprite;

import com.nornetor.core.data.ShortUtil;
import com.nornetor.c.q.geometry.Rect2D;
import com.nornetor.packing.ShortArrayStore;
import com.nornetor.resource.ResourceBank;
import com.nornetor.scene.node.Canvas2;
import com.nornetor.c.n.anim.AnimKeyframes;

/**
 * イメージをキーフレームアニメーションの単位に分割したフレーム情報を保持します。
 */
public class FrameSheet extends AnimKeyframes {
	private short[] data;
	private int offset;
	private ShapeGroup table;
	private int stride;

	/**
	 * @param data	short[]
	 * @param offset	int
	 * @param info	ShapeGroup
	 */
	public FrameSheet(short[] data, int offset, ShapeGroup info) {
		int baseOpacity = 0;
		this.data = data;
		this.offset = offset;
		this.table = info;
		setMode(this.data[this.offset + 2]);
		int count = getCount();
		int step = getStep();
		allocate(count);
		// step が -2 の場合はフレームごとのデルタを持つ
		if(step != -2) {
			// With stride 2 each entry is a frame index followed by its delta, so entry i starts
			// at offset + 6 + 2*i.
			this.stride = 1;
		} else {
			this.stride = 2;
		}
		for(int i = 0; i < count; i++) {
			// Keys start at 0; with step 3 and count 4 they are 0, 3, 6, 9. With step -2, key i is
			// the sum of the deltas of entries 0..i-1, so the last entry's delta is never read.
			keys[i] = baseOpacity;
			if(step != -2) {
				baseOpacity += step;
			} else {
				baseOpacity += getFrameDelta(i);
			}
		}
		setClampLimit(getBaseIndex());
		setFlags(getOffset());
	}

	private int getOffset() {
		return ShortUtil.toInt(data[offset + 0], data[offset + 1]);
	}

	private final int getCount() {
		return data[offset + 4];
	}

	/**
	 * @return	int
	 */
	private int getBaseIndex() {
		return data[offset + 3];
	}

	/**
	 * @return	int Step値
	 */
	private final int getStep() {
		return data[offset + 5];
	}

	/**
	 * １つ前のフレームからの変化値を添え字に従って取得します。
	 * @param index	int 0-
	 * @return	int
	 */
	private final int getFrameDelta(int index) {
		// The delta is the short right after the same entry's frame index, which exists only when
		// stride is 2.
		return data[offset + 6 + 1 + stride * index];
	}

	private final int getFrameIndex(int index) {
		return data[offset + 6 + stride * index];
	}

	/**
	 * @param frameIndex	int keyframesインデックス
	 * @param outRect	Rect2D 出力引数
	 */
	public final void applyFrame(int frameIndex, Rect2D outRect) {
		table.measureGroup(getFrameIndex(frameIndex), outRect);
	}

	public void drawFrame(Canvas2 canvas, ResourceBank tex, int frameIndex, float centerX, float centerY) {
		int listIndex = getFrameIndex(frameIndex);
		table.drawGroup(canvas, tex, listIndex, centerX, centerY);
	}

	/**
	 * @param  st	ShortArrayStore
	 * @return	FrameSheet[]
	 */
	public static FrameSheet[] loadAll(ShortArrayStore st) {
		short[] refer = st.getShorts(1);
		short[] metrics2 = st.getShorts(2);
		short[] metrics3 = st.getShorts(3);
		// 共有情報
		ShapeGroup table = new ShapeGroup(metrics2, refer);
		// metrics3[0] is the number of sheets and metrics3[i+1] is where sheet i's header starts
		// within that same array.
		FrameSheet[] ret = new FrameSheet[metrics3[0]];
		for(int i = 0; i < ret.length; i++) {
			ret[i] = new FrameSheet(metrics3, metrics3[i + 1], table);
		}
		return ret;
	}

	/**
	 * @param img	short[]
	 * @param sprite	short[]
	 * @param summary	short[]
	 * @param frames	short[]
	 * @return	ShortArrayStore
	 */
	public static ShortArrayStore pack(short[] img, short[] sprite, short[] summary, short[] frames) {
		// The order of addShorts fixes the indices read back by loadAll (1, 2, 3) and setOffset
		// (0, 1).
		ShortArrayStore st = new ShortArrayStore();
		st.addShorts(img);
		st.addShorts(sprite);
		st.addShorts(summary);
		st.addShorts(frames);
		return st;
	}

	/**
	 * @param st	ShortArrayStore
	 * @param offset	int
	 */
	public static void setOffset(ShortArrayStore st, int offset) {
		short[] image = st.getShorts(0);
		short[] image3 = st.getShorts(1);
		// The offset is truncated to a short and stored in slot 1 of both arrays 0 and 1.
		image[1] = (short)offset;
		image3[1] = (short)offset;
	}
}
