/*
 * Describes a sprite as a run of frames on a TileGrid. The source grid supplies the cells, while
 * the mask grid, required to be single-line, supplies the cell size for width and aspect ratio.
 * offset and frameCount select the frames, and scale and orientation flags travel with the
 * fragment. cropTo, frame and splitFrames derive narrower fragments through TileGrid.reflow.
 * Copying shares the grid references rather than the grids themselves.
 */
package com.nornetor.graphics.sprite;

import com.nornetor.core.debug.Assert;
import com.nornetor.c.q.geometry.AspectRatio;
import com.nornetor.core.util.Copyable;
import com.nornetor.scene.node.LayoutUtil;

/**
 * スプライトのための情報とUVデータを保持します。
 */
public class ImageFragment implements AspectRatio, Copyable {
	private float scale;
	private int flags;
	/**
	 * シート上での開始インデックス
	 */
	private int offset;
	/**
	 * フレーム数
	 */
	private int frameCount;
	private TileGrid mask;
	private TileGrid source;

	/**
	 * An explicit spreadGrid wins and is asserted single-line. Otherwise the image becomes the
	 * mask only if it is single-line, and the mask stays null when it is not.
	 */
	public ImageFragment(TileGrid image, TileGrid spreadGrid, int offset, int range) {
		this.scale = 1;
		this.flags = 0;
		this.offset = offset;
		this.frameCount = range;
		if(spreadGrid != null) {
			Assert.assertCondition("ImageFragment", "<init>", spreadGrid.getSingleLineFlag() == 1);
			mask = spreadGrid;
		} else if(image != null && image.getSingleLineFlag() == 1) {
			mask = image;
		}
		this.source = image;
	}

	/**
	 * コピーコンストラクタ
	 * @param src
	 */
	public ImageFragment(ImageFragment src) {
		this.scale = 1;
		this.flags = 0;
		copyFrom(src);
	}

	/**
	 * @param image
	 * @param segmentGrid	TileGrid
	 */
	public ImageFragment(TileGrid image, TileGrid segmentGrid) {
		// Covers every cell of the image, starting at frame 0.
		this(image, segmentGrid, 0, image.getCount());
	}

	public ImageFragment(TileGrid image, int offset, int count) {
		// The sub-grid becomes the source and the whole image the mask, so the image must be
		// single-line to pass the assertion.
		this(image.subGrid(offset, count), image);
	}

	public ImageFragment(TileGrid image, int spriteIndex) {
		this(image.subGrid(spriteIndex), image);
	}

	@Override
	public Object copy() {
		return new ImageFragment(this);
	}

	public ImageFragment cropTo(int frameFrom, int range) {
		// The source is reflowed from the absolute index while the mask uses the relative one.
		// With offset 4, frameFrom 2 and range 1 this gives source.reflow(6, 1) and mask.reflow(2,
		// 1).
		int ofs = frameIndex(frameFrom);
		TileGrid srcGrid = source.reflow(ofs, range);
		TileGrid dstGrid = mask == null ? null : mask.reflow(frameFrom, range);
		return new ImageFragment(srcGrid, dstGrid, 0, range);
	}

	public final ImageFragment frame(int frame) {
		return cropTo(frame, 1);
	}

	/**
	 * 1フレームスプライトの配列を返します。
	 * @return	ImageFragment[]
	 */
	public ImageFragment[] splitFrames() {
		int total = getFrameCount();
		ImageFragment[] result = new ImageFragment[total];
		// Each element is a one-frame fragment made by cropTo(i, 1).
		for(int i = 0; i < total; i++) {
			result[i] = frame(i);
		}
		return result;
	}

	/**
	 * コピーを行う
	 */
	public void copyFrom(ImageFragment src) {
		this.mask = src.mask;
		this.source = src.source;
		this.scale = src.scale;
		this.flags = src.flags;
		this.offset = src.offset;
		this.frameCount = src.frameCount;
	}

	/**
	 * 本体となるデータを取得する
	 * @return	TileGrid
	 */
	public final TileGrid getPrimary() {
		return source;
	}

	/**
	 * マスクとなるデータを取得する
	 * @return	TileGrid
	 */
	public final TileGrid getMask() {
		return mask;
	}

	/**
	 * フレーム総数を取得する
	 * @return	int
	 */
	public final int getFrameCount() {
		return frameCount;
	}

	/**
	 * シート上でのスプライトの開始インデックスを返す
	 * @return	int
	 */
	public final int getStartFrame() {
		return offset;
	}

	/**
	 * 指定したインデックスのシート上での絶対位置を返します。
	 * @param  index	int
	 * @return	int
	 */
	public final int frameIndex(int index) {
		return getStartFrame() + index;
	}

	/**
	 * スケールを設定する
	 * @param  scale	float
	 * @return	ImageFragment
	 */
	public ImageFragment setScale(float scale) {
		this.scale = scale;
		return this;
	}

	/**
	 * スケールを取得する
	 * @return	float
	 */
	public final float getScale() {
		return scale;
	}

	public ImageFragment setFlags(int flags) {
		this.flags = flags;
		return this;
	}

	public final int getFlags() {
		return flags;
	}

	public final float getLogicalWidth() {
		return LayoutUtil.isSwapped(flags) ? mask.getCellWidth() : mask.getCellHeight();
	}

	@Override
	public final float getAspectRatio() {
		// A swapped orientation reports the inverse ratio, so a mask cell twice as wide as high
		// gives 0.5 instead of 2.
		return LayoutUtil.isSwapped(flags) ? mask.getInverseAspectRatio() : mask.getAspectRatio();
	}

	@Override
	public final float getInverseAspectRatio() {
		return LayoutUtil.isSwapped(flags) ? mask.getAspectRatio() : mask.getInverseAspectRatio();
	}

	/*
	 * Other names the callers use for the members above.
	 */
	public final ImageFragment withCell(int frame) {
		return frame(frame);
	}

	public ImageFragment withOrientation(int flags) {
		return setFlags(flags);
	}

	public final TileGrid getTiles() {
		return getPrimary();
	}

	public final TileGrid getGrid() {
		return getMask();
	}

	public final float getBaseScale() {
		return getScale();
	}

	public final int getShift() {
		return getFlags();
	}

	public final int getFrameIndex() {
		return getStartFrame();
	}

	public final ImageFragment getFrame(int frame) {
		return frame(frame);
	}

	/**
	 * The grid of the sprite's frames; its width and height are those of one frame.
	 */
	public final TileGrid getSize() {
		return source;
	}
}
