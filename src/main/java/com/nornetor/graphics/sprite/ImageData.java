package com.nornetor.graphics.sprite;
import com.nornetor.c.element.Element;
import com.nornetor.c.q.geometry.AspectRatio;
import com.nornetor.scene.node.Canvas2;
import com.nornetor.scene.node.ColorUtil;

/**
 * ImageData
 */
public abstract class ImageData extends Element implements AspectRatio {
	protected int width;
	protected int height;
	/**
	 * イメージ種別
	 */
	private int type;

	protected ImageData(ImageFactory owner, int type) {
		super(owner, 102);
		setType(type);
	}

	/**
	 * コピーコンストラクタ
	 * @param src	ImageData
	 */
	protected ImageData(ImageData src) {
		super(src);
		this.width = src.width;
		this.height = src.height;
		this.type = src.type;
	}

	@Override
	protected void onDispose() {
		super.onDispose();
	}

	protected final ImageFactory getImageFactory() {
		return (ImageFactory)owner;
	}

	protected void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * イメージの幅を返します。
	 * @return	int
	 */
	public final int getWidth() {
		return width;
	}

	/**
	 * イメージの高さを取得します。
	 * @return	int
	 */
	public final int getHeight() {
		return height;
	}

	@Override
	public final float getAspectRatio() {
		// Float division: a height of 0 gives Infinity, or NaN when the width is also 0.
		return (float)width / height;
	}

	@Override
	public final float getInverseAspectRatio() {
		return (float)height / width;
	}

	/**
	 * byte[]形式で返します。
	 * @param outputFlag	int 出力形式
	 * @param doPremultiply	boolean 色成分にアルファ値をかけた Premultiplied Alpha を作成する
	 * @return	byte[]
	 */
	public byte[] toBytes(int outputFlag, boolean doPremultiply) {
		int[] pixels = getPixels();
		// Premultiplying changes the array returned by getPixels before it is converted.
		if(doPremultiply) {
			ColorUtil.premultiplyAll(pixels);
		}
		// Output flag 2 uses the default byte conversion; any other value is passed to the
		// converter.
		return outputFlag == 2 ? ColorUtil.toBytes(pixels) : ColorUtil.toBytes(pixels, outputFlag);
	}

	/**
	 * @return byte[]
	 */
	public byte[] getPixelBytes() {
		return null;
	}

	protected void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/**
	 * イメージの可視・不可視を返します。
	 * @return	boolean
	 */
	public final boolean isVisible() {
		// Visible unless flag 32 is set without flag 128.
		return !hasFlag(32) || hasFlag(128);
	}

	/**
	 * byte配列の行を垂直方向に反転します。
	 * @param bytes	byte[]配列
	 * @param width	int 幅(ピクセル単位)
	 * @param height	高さ
	 * @param bpp		ピクセル当りのバイト数
	 */
	public static void flipRows(byte[] bytes, int width, int height, int bpp) {
		// Rows are width * bpp bytes; width 4 at 4 bytes per pixel gives 16-byte rows. bytes must
		// hold at least height such rows.
		int lineWidth = width * bpp;
		byte[] line = new byte[lineWidth];
		int index2 = (height - 1) * lineWidth + 0;
		int index1 = 0;
		// Row i is swapped with row height-1-i for the first height/2 rows, so the middle row of
		// an odd height stays in place.
		for(int i = 0; i < height / 2; i++) {
			System.arraycopy(bytes, index1, line, 0, lineWidth);
			System.arraycopy(bytes, index2, bytes, index1, lineWidth);
			System.arraycopy(line, 0, bytes, index2, lineWidth);
			index1 += lineWidth;
			index2 -= lineWidth;
		}
	}

	/**
	 * @return	boolean 可変の場合は false
	 */
	public boolean isCacheable() {
		// Mutable subclasses return false so callers rebuild through resolve.
		return true;
	}

	/**
	 * isCacheable() == false の場合に、イメージを作り直す為に利用されます。
	 */
	public ImageData resolve() {
		return this;
	}

	public abstract Canvas2 getLoader();

	public abstract int[] getPixels();

	/**
	 * Frees the image; the same as dispose.
	 */
	public void release() {
		dispose();
	}

	/**
	 * The id of this image: its tag code.
	 */
	public final int getId() {
		return tagCode();
	}
}
