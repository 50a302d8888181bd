/*
 * Represents an axis-aligned 3D box as six public float bounds. It offers ways to build the box,
 * grow it around points, vertex spans or other boxes, intersect and transform it, and cast rays
 * against it. Growing works in two steps: initExpandToFit first sets inverted sentinel bounds,
 * then expandToFitPoint, extendBy, fillSpans or setTransformedBy widen them. isExpanded reports
 * whether anything has been added since. intersectRay writes its intermediate values into static
 * vectors shared by every instance, so its calls must not overlap. Temporary boxes come from a
 * static pool through obtain and go back through recycle and its aliases.
 */
package com.nornetor.c.q.geometry;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.c.q.matrix.UniformScaleTransform;
import com.nornetor.math.vector.Vector3;

public class Box3 extends Geometry {

	/**
	 * Shared by every instance; intersectRay stores its candidate hit point here.
	 */
	private static final Vector3 scratchHit = new Vector3();
	/**
	 * Shared by every instance; intersectRay stores the nearest face coordinate on each axis here.
	 */
	private static final Vector3 scratchClamp = new Vector3();
	private static final Vector3 scratchA2 = new Vector3();
	private static final Vector3 scratchB2 = new Vector3();
	private static ObjectPool POOL = new ObjectPool( 16 );

	/**
	 * Default-constructed, so all six bounds are 0 and isEmpty reports true for it.
	 */
	public static final Box3 EMPTY = new Box3();


	public float minX;
	public float minY;
	public float minZ;
	public float maxX;
	public float maxY;
	public float maxZ;

	public Box3() {
	}

	public Box3( float _minX, float _minY, float _minZ, float _maxX, float _maxY, float _maxZ ) {
		set( _minX, _minY, _minZ, _maxX, _maxY, _maxZ);
	}

	/**
	 * Builds a flat box whose Z always runs from 0 to 0.1, as setRect sets it.
	 */
	public Box3( float _minX, float _minY, float _maxX, float _maxY ) {
		setRect( _minX, _minY, _maxX, _maxY );
	}

	public Box3( Box3 o ) {
		this.minX = o.minX; this.minY = o.minY; this.minZ = o.minZ;
		this.maxX = o.maxX; this.maxY = o.maxY; this.maxZ = o.maxZ;
	}

	@Override
	public final Object copy() { return new Box3( this ); }
	/**
	 * A null argument gives null instead of throwing.
	 */
	public static Box3 copyOf( Box3 box ) { return box == null ? null : new Box3(box); }

	// bits: 16 = invalid min X, 4 = inverted, 2 = some bound is Float.MAX_VALUE, 1 = single point
	public static int outcode( float _minX, float _minY, float _minZ, float _maxX, float _maxY, float _maxZ ) {
		int can = 0;
		if ( !Float.isNaN( _minX ) && _minX != Float.NEGATIVE_INFINITY ) {
			if ( _minX > _maxX || _minY > _maxY || _minZ > _maxZ )
				can |= 4;
		} else
			can |= 16;

		if ( _minX == Float.MAX_VALUE || _maxX == Float.MAX_VALUE || _minY == Float.MAX_VALUE || _maxY == Float.MAX_VALUE || _minZ == Float.MAX_VALUE || _maxZ == Float.MAX_VALUE )
			can |= 2;

		if ( _minX == _maxX && _minY == _maxY && _minZ == _maxZ )
			can |= 1;

		return can;
	}

	public final int outcodeOf() {
		return outcode( this.minX, this.minY, this.minZ, this.maxX, this.maxY, this.maxZ );
	}

	public final void setZero() { this.minX = this.minY = this.minZ = this.maxX = this.maxY = this.maxZ = 0; }
	public final boolean isZero() { return this.minX == 0 && this.minY == 0 && this.minZ == 0 && this.maxX == 0 && this.maxY == 0 && this.maxZ == 0; }
	public final void set( float _minX, float _minY, float _minZ, float _maxX, float _maxY, float _maxZ ) {
		this.minX = _minX; this.minY = _minY; this.minZ = _minZ;
		this.maxX = _maxX; this.maxY = _maxY; this.maxZ = _maxZ;
	}

	public final void set( Box3 o ) {
		this.minX = o.minX; this.minY = o.minY; this.minZ = o.minZ;
		this.maxX = o.maxX; this.maxY = o.maxY; this.maxZ = o.maxZ;
	}

	/**
	 * Each argument is a fraction along the given box's axis; with box X from 10 to 20, a minX of
	 * 0.25 gives 12.5.
	 */
	public final void setLerp( Box3 box, float minX, float minY, float minZ, float maxX, float maxY, float maxZ ) {
		this.minX = box.lerpX( minX );
		this.minY = box.lerpY( minY );
		this.minZ = box.lerpZ( minZ );
		this.maxX = box.lerpX( maxX );
		this.maxY = box.lerpY( maxY );
		this.maxZ = box.lerpZ( maxZ );
	}

	/**
	 * The bounds of max are read as fractions inside min, not as absolute coordinates.
	 */
	public final void setLerp( Box3 min, Box3 max ) {
		this.minX = min.lerpX( max.minX );
		this.minY = min.lerpY( max.minY );
		this.minZ = min.lerpZ( max.minZ );
		this.maxX = min.lerpX( max.maxX );
		this.maxY = min.lerpY( max.maxY );
		this.maxZ = min.lerpZ( max.maxZ );
	}

	/**
	 * radius is half the side length, so (0,0,0) with radius 2 gives a cube from -2 to 2.
	 */
	public final void setCubeAround( float x, float y, float z, float radius ) {
		this.minX = x - radius; this.minY = y - radius; this.minZ = z - radius;
		this.maxX = x + radius; this.maxY = y + radius; this.maxZ = z + radius;
	}

	/**
	 * Boxes copy field by field; any other shape goes to the superclass.
	 */
	@Override
	public final void set( GeometricShape o ) {
		if ( o instanceof Box3 )
			set( (Box3)o );
		else
			super.set( o );
	}

	/**
	 * Z is given depth 0 to 0.1 rather than 0. overlaps uses strict comparisons, so two boxes with
	 * zero depth at the same Z would never count as overlapping.
	 */
	public final void setFromRect( Rectangle r ) {
		this.minX = r.minX;
		this.minY = r.minY;
		this.minZ = 0.0f;
		this.maxX = r.maxX;
		this.maxY = r.maxY;
		this.maxZ = 0.1f;
	}

	public final void setRect( float _minX, float _minY, float _maxX, float _maxY ) {
		this.minX = _minX;
		this.minY = _minY;
		this.minZ = 0.0f;
		this.maxX = _maxX;
		this.maxY = _maxY;
		this.maxZ = 0.1f;
	}

	public final void flattenZ() {
		this.minZ = 0.0f;
		this.maxZ = 0.1f;
	}

	public final float getMinX() { return this.minX; }
	public final float getMinY() { return this.minY; }
	public final float getMinZ() { return this.minZ; }
	@Override
	public final float getX() { return ( this.minX + this.maxX ) * 0.5f; }
	@Override
	public final float getY() { return ( this.minY + this.maxY ) * 0.5f; }
	@Override
	public final float getZ() { return ( this.minZ + this.maxZ ) * 0.5f; }
	public final float getMaxX() { return this.maxX; }
	public final float getMaxY() { return this.maxY; }

	/**
	 * The center stays fixed and each side moves by half the difference. X from 0 to 10 resized to
	 * 14 gives delta 2, so X runs from -2 to 12. Any axis other than 1 or 2 means X.
	 */
	public final void resizeAxis( int axis, float size ) {
		float old = this.getSize( axis );
		float delta = ( size - old ) / 2;
		switch (axis) {
		default: this.minX -= delta; this.maxX += delta; break;
		case 1: this.minY -= delta; this.maxY += delta; break;
		case 2: this.minZ -= delta; this.maxZ += delta; break;
		}
	}

	public final float getWidth() { return this.maxX - this.minX; }
	public final float getHeight() { return this.maxY - this.minY; }

	public final void centerInto( Vector3 dst ) {
		dst.x = ( this.minX + this.maxX ) * 0.5f;
		dst.y = ( this.minY + this.maxY ) * 0.5f;
		dst.z = ( this.minZ + this.maxZ ) * 0.5f;
	}

	/**
	 * Writes half sizes, so X from 2 to 8 gives dst.x = 3.
	 */
	public final void extentsInto( Vector3 dst ) {
		dst.x = ( this.maxX - this.minX ) / 2;
		dst.y = ( this.maxY - this.minY ) / 2;
		dst.z = ( this.maxZ - this.minZ ) / 2;
	}

	/**
	 * As in setMaxAxis, getMin and getMax, any axis value other than 1 or 2 selects X.
	 */
	public final void setMinAxis( int axis, float value ) {
		switch ( axis ) {
			default: this.minX = value; break;
			case 1: this.minY = value; break;
			case 2: this.minZ = value; break;
		}
	}

	public final void setMaxAxis( int axis, float value ) {
		switch ( axis ) {
			default: this.maxX = value; break;
			case 1: this.maxY = value; break;
			case 2: this.maxZ = value; break;
		}
	}


	public final float getMin( int axis ) { switch (axis) { case 1: return this.minY; case 2: return this.minZ; default: return this.minX; } }
	public final float getMax( int axis ) { switch (axis) { case 1: return this.maxY; case 2: return this.maxZ; default: return this.maxX; } }

	public final float getSize( int axis ) {
		switch ( axis ) {
			case 1: return this.maxY - this.minY;
			case 2: return this.maxZ - this.minZ;
			default: return this.maxX - this.minX;
		}
	}

	/**
	 * A zero-width axis returns 0 instead of dividing by zero. With X from 10 to 20, a value of 15
	 * gives 0.5.
	 */
	public final float inverseLerpX( float value ) { return (this.minX == this.maxX ? 0.0f : ((value) - this.minX) / (this.maxX - this.minX) ); }
	public final float inverseLerpY( float value ) { return (this.minY == this.maxY ? 0.0f : ((value) - this.minY) / (this.maxY - this.minY) ); }
	public final float lerpX( float t ) { return this.minX + ( this.maxX - this.minX ) * t; }
	public final float lerpY( float t ) { return this.minY + ( this.maxY - this.minY ) * t; }
	public final float lerpZ( float t ) { return this.minZ + ( this.maxZ - this.minZ ) * t; }

	/**
	 * scaledBy uses min for negative t and max otherwise. With X from -4 to 6, t = -0.5 gives 2
	 * and t = 0.5 gives 3.
	 */
	public final float extentX( float t ) { return scaledBy( this.minX, this.maxX, t ); }
	public final float extentY( float t ) { return scaledBy( this.minY, this.maxY, t ); }
	protected final float scaledBy( float min, float max, float t ) { return t < 0 ? min * t : max * t; }

	/**
	 * Exact float equality, so a box holding NaN is never the same as any box, itself included.
	 */
	public final boolean isSame( Box3 b ) { return this.minX == b.minX && this.minY == b.minY && this.minZ == b.minZ && this.maxX == b.maxX && this.maxY == b.maxY && this.maxZ == b.maxZ; }

	/**
	 * The sentinels make the first expandToFitPoint set both min and max to that point, since any
	 * finite x is below MAX_VALUE and above -MAX_VALUE.
	 */
	@Override
	public final void initExpandToFit() {
		this.minX = this.minY = this.minZ = Float.MAX_VALUE;
		this.maxX = this.maxY = this.maxZ = -Float.MAX_VALUE;
	}

	/**
	 * Only X and Y get sentinels. Z stays at the 0 to 0.1 slab, so points with z inside it leave Z
	 * unchanged.
	 */
	public final void setEmptyFlat() {
		this.minX = this.minY = Float.MAX_VALUE;
		this.maxX = this.maxY = -Float.MAX_VALUE;
		this.minZ = 0.0f;
		this.maxZ = 0.1f;
	}

	/**
	 * Only minX is checked; any point with x below Float.MAX_VALUE that has been added lowers it.
	 */
	@Override
	public final boolean isExpanded() {
		return this.minX != Float.MAX_VALUE;
	}

	/**
	 * The min and max tests are separate, not else-if, so a single point after initExpandToFit
	 * sets both sides.
	 */
	@Override
	public final void expandToFitPoint( float x, float y, float z ) {
		if ( x < this.minX ) this.minX = x;
		if ( y < this.minY ) this.minY = y;
		if ( z < this.minZ ) this.minZ = z;
		if ( x > this.maxX ) this.maxX = x;
		if ( y > this.maxY ) this.maxY = y;
		if ( z > this.maxZ ) this.maxZ = z;
	}

	public final void extendBounds( float _minX, float _minY, float _minZ, float _maxX, float _maxY, float _maxZ ) {
		if ( _minX < this.minX ) this.minX = _minX;
		if ( _minY < this.minY ) this.minY = _minY;
		if ( _minZ < this.minZ ) this.minZ = _minZ;
		if ( _maxX > this.maxX ) this.maxX = _maxX;
		if ( _maxY > this.maxY ) this.maxY = _maxY;
		if ( _maxZ > this.maxZ ) this.maxZ = _maxZ;
	}

	/**
	 * Union with another box. Extending by a box reset with initExpandToFit changes nothing,
	 * because its mins are all MAX_VALUE and its maxes all -MAX_VALUE.
	 */
	public final void extendBy( Box3 other ) {
		if ( other.minX < this.minX ) this.minX = other.minX;
		if ( other.minY < this.minY ) this.minY = other.minY;
		if ( other.minZ < this.minZ ) this.minZ = other.minZ;
		if ( other.maxX > this.maxX ) this.maxX = other.maxX;
		if ( other.maxY > this.maxY ) this.maxY = other.maxY;
		if ( other.maxZ > this.maxZ ) this.maxZ = other.maxZ;
	}


	// grows this box by base's center and extents as mapped through the node
	public final void setTransformedBy( Box3 base, Transform node ) {
		// A zero dirty mask is handled as no change, so base is merged as it stands.
		int dirty = node.getDirtyMask();
		if ( dirty == 0 )
			this.extendBy( base );
		else {
			base.centerInto( scratchA );
			base.extentsInto( scratchB );
			node.addToVector( scratchA, 1 );
			// The extents pass through the transform only when bit 2 or 4 of the mask is set.
			// Otherwise only the center moves.
			if ( ( dirty & 6 ) != 0 ) { node.accumulate( scratchB );}

			// The two opposite corners of the mapped center-and-extents box are enough to widen
			// this box on every axis.
			this.expandToFitPoint( scratchA.x - scratchB.x, scratchA.y - scratchB.y, scratchA.z - scratchB.z );
			this.expandToFitPoint( scratchA.x + scratchB.x, scratchA.y + scratchB.y, scratchA.z + scratchB.z );
		}
	}


	/**
	 * Walks indices begIX to endIX - 1, either directly or through ix. Each vertex starts at index
	 * * stride; with stride 4 and ix[begIX] = 5 it reads vs[20], vs[21] and, when offset is at
	 * least 3, vs[22]. Otherwise z stays 0. Byte values are read as signed.
	 */
	@Override
	public final void fillSpans( short[] ix, byte[] vs, int begIX, int endIX, int offset, int stride ) {
		float x, y, z = 0.0f;
		while ( begIX < endIX ) {
			int atIX = ( ix == null ? begIX : ix[ begIX ] ) * stride;
			x = vs[ atIX ];
			y = vs[ atIX + 1 ];
			if ( offset >= 3 )
				z = vs[ atIX + 2 ];
			expandToFitPoint( x, y, z );
			begIX++;
		}
	}

	/**
	 * Same walk as the byte version, reading signed shorts.
	 */
	@Override
	public final void fillSpans( short[] ix, short[] vs, int begIX, int endIX, int offset, int stride ) {
		float x, y, z = 0.0f;
		while ( begIX < endIX ) {
			int atIX = ( ix == null ? begIX : ix[ begIX ] ) * stride;
			x = vs[ atIX ];
			y = vs[ atIX + 1 ];
			if ( offset >= 3 )
				z = vs[ atIX + 2 ];
			expandToFitPoint( x, y, z );
			begIX++;
		}
	}

	// vertices are 16.16 fixed point
	@Override
	public final void fillSpans( short[] ix, int[] vs, int begIX, int endIX, int offset, int stride ) {
		float x, y, z = 0.0f;
		while ( begIX < endIX ) {
			int atIX = ( ix == null ? begIX : ix[ begIX ] ) * stride;
			// 65536 maps to 1.0 and 98304 to 1.5.
			x = vs[ atIX ] * (1.0f / (1<<16));
			y = vs[ atIX + 1 ] * (1.0f / (1<<16));
			if ( offset >= 3 )
				z = vs[ atIX + 2 ] * (1.0f / (1<<16));
			expandToFitPoint( x, y, z );
			begIX++;
		}
	}

	/**
	 * Same walk with float components taken as they are.
	 */
	@Override
	public final void fillSpans( short[] ix, float[] vs, int begIX, int endIX, int offset, int stride ) {
		float x, y, z = 0.0f;
		while ( begIX < endIX ) {
			int atIX = ( ix == null ? begIX : ix[ begIX ] ) * stride;
			x = vs[ atIX ];
			y = vs[ atIX + 1 ];
			if ( offset >= 3 )
				z = vs[ atIX + 2 ];
			expandToFitPoint( x, y, z );
			begIX++;
		}
	}

	/**
	 * The current bounds are kept and widened, so call initExpandToFit first to fit the points
	 * alone.
	 */
	public final void expandToFitPoints( short[] ix, float[] vs, int begIX, int endIX, int offset, int stride ) {
		fillSpans( ix, vs, begIX, endIX, offset, stride );
	}

	public final float centerX() { return getX(); }

	public final float centerY() { return getY(); }

	public final float getCenterX() { return getX(); }

	public final float getCenterY() { return getY(); }

	public final float fractionY( float t ) { return lerpY( t ); }

	public final float interpolateY( float t ) { return lerpY( t ); }

	/** The larger of the width and the height. */
	public final float getSize() { return Math.max( getWidth(), getHeight() ); }

	/**
	 * True only when all six bounds are 0; a box reset with initExpandToFit does not count as
	 * empty here.
	 */
	public final boolean isEmpty() { return isZero(); }

	public final void reset() { setZero(); }

	public final void setBounds( float _minX, float _minY, float _minZ, float _maxX, float _maxY, float _maxZ ) {
		set( _minX, _minY, _minZ, _maxX, _maxY, _maxZ );
	}

	/**
	 * Strict comparisons mean touching faces do not overlap: X from 0 to 1 and from 1 to 2 gives
	 * false.
	 */
	public final boolean overlaps( Box3 o ) {
		return !( this.minX >= o.maxX || this.maxX <= o.minX || this.minY >= o.maxY || this.maxY <= o.minY || this.minZ >= o.maxZ || this.maxZ <= o.minZ );
	}

	/**
	 * On no overlap, this box is left unchanged and false is returned; otherwise it shrinks to the
	 * shared region.
	 */
	public final boolean intersectInPlace( Box3 o ) {
		if ( !this.overlaps( o ) )
			return false;
		this.minX = this.minX > o.minX ? this.minX : o.minX;
		this.minY = this.minY > o.minY ? this.minY : o.minY;
		this.minZ = this.minZ > o.minZ ? this.minZ : o.minZ;
		this.maxX = this.maxX < o.maxX ? this.maxX : o.maxX;
		this.maxY = this.maxY < o.maxY ? this.maxY : o.maxY;
		this.maxZ = this.maxZ < o.maxZ ? this.maxZ : o.maxZ;
		return true;
	}

	@Override
	public final boolean intersect( GeometricShape s ) {
		if ( s instanceof Box3 )
			return this.intersectInPlace( (Box3)s );
		return super.intersect( s );
	}

	// 0 when the boxes are apart on some axis, 1 when the other box spans this one on at least one axis, else 2
	public int containment( Box3 o ) {
		// Non-strict tests, so boxes that only touch still reach the span checks, unlike in
		// overlaps.
		if ( this.maxX < o.minX || o.maxX < this.minX || this.maxY < o.minY || o.maxY < this.minY || this.maxZ < o.minZ || o.maxZ < this.minZ )
			return 0;

		int result = 2;
		// With this box's X from 0 to 10 and o's X from -5 to 15, the result is 1 even if Y and Z
		// overlap only partly.
		if ( o.minX <= this.minX && o.maxX >= this.maxX )
			result = 1;
		if ( o.minY <= this.minY && o.maxY >= this.maxY )
			result = 1;
		if ( o.minZ <= this.minZ && o.maxZ >= this.maxZ )
			result = 1;

		return result;
	}

	@Override
	public final void translate( float x, float y, float z ) {
		this.minX += x; this.minY += y; this.minZ += z;
		this.maxX += x; this.maxY += y; this.maxZ += z;
	}

	/**
	 * Scales about the origin. A negative factor flips the order: X from 1 to 3 times -1 gives
	 * minX -1 and maxX -3.
	 */
	public final void scale( float x, float y, float z ) {
		this.minX *= x; this.minY *= y; this.minZ *= z;
		this.maxX *= x; this.maxY *= y; this.maxZ *= z;
	}

	@Override
	public final void transform( Transform t ) {
		if ( t instanceof UniformScaleTransform )
			this.transform( (UniformScaleTransform)t );
		else
			super.transform( t );
	}

	/**
	 * Scales each bound by t.scale, then adds the offset. A negative scale inverts min and max in
	 * the same way as scale.
	 */
	public final void transform( UniformScaleTransform t ) {
		float scale = t.scale;
		this.minX = this.minX * scale + t.offsetX;
		this.maxX = this.maxX * scale + t.offsetX;
		this.minY = this.minY * scale + t.offsetY;
		this.maxY = this.maxY * scale + t.offsetY;
		this.minZ = this.minZ * scale + t.offsetZ;
		this.maxZ = this.maxZ * scale + t.offsetZ;
	}

	/**
	 * Mirrors X and Y through the origin and swaps them so min stays below max; X from 2 to 5
	 * becomes -5 to -2. Z is not touched.
	 */
	public void negate() {
		float save = this.minX;
		this.minX = - this.maxX; this.maxX = -save;
		save = this.minY;
		this.minY = - this.maxY; this.maxY = -save;
	}

	// 0-7 are the corners, 8-19 the midpoints of the edges
	public void getCorner( int atIX, Vector3 dst ) {
		switch (atIX) {
		case 0:  dst.x = this.minX; dst.y = this.minY; dst.z = this.minZ; break;
		case 1:  dst.x = this.maxX; dst.y = this.minY; dst.z = this.minZ; break;
		case 2:  dst.x = this.minX; dst.y = this.maxY; dst.z = this.minZ; break;
		case 3:  dst.x = this.maxX; dst.y = this.maxY; dst.z = this.minZ; break;
		case 4:  dst.x = this.minX; dst.y = this.minY; dst.z = this.maxZ; break;
		case 5:  dst.x = this.maxX; dst.y = this.minY; dst.z = this.maxZ; break;
		case 6:  dst.x = this.minX; dst.y = this.maxY; dst.z = this.maxZ; break;
		case 7:  dst.x = this.maxX; dst.y = this.maxY; dst.z = this.maxZ; break;

		// 8 to 11 lie on the minZ face, 12 to 15 on the four Z-parallel edges at mid height, and
		// 16 to 19 on the maxZ face. Any other atIX leaves dst unchanged.
		case 8:  dst.x = this.minX; dst.y = getY(); dst.z = this.minZ; break;
		case 9:  dst.x = this.maxX; dst.y = getY(); dst.z = this.minZ; break;
		case 10: dst.x = getX(); dst.y = this.minY; dst.z = this.minZ; break;
		case 11: dst.x = getX(); dst.y = this.maxY; dst.z = this.minZ; break;

		case 12: dst.x = this.minX; dst.y = this.minY; dst.z = getZ(); break;
		case 13: dst.x = this.maxX; dst.y = this.minY; dst.z = getZ(); break;
		case 14: dst.x = this.minX; dst.y = this.maxY; dst.z = getZ(); break;
		case 15: dst.x = this.maxX; dst.y = this.maxY; dst.z = getZ(); break;

		case 16: dst.x = this.minX; dst.y = getY(); dst.z = this.maxZ; break;
		case 17: dst.x = this.maxX; dst.y = getY(); dst.z = this.maxZ; break;
		case 18: dst.x = getX(); dst.y = this.minY; dst.z = this.maxZ; break;
		case 19: dst.x = getX(); dst.y = this.maxY; dst.z = this.maxZ; break;
		}
	}

		// slab test: distance along the ray to the box, 0 when the origin is inside, Float.MAX_VALUE on a miss
		public final float intersectRay( Ray3D ray, Vector3 hit ) {
			float t = Float.MAX_VALUE;
			int side = 0;
			boolean inside = true;
			// On each axis the origin is classed as below, above or within the slab, and the
			// nearer face is kept as the candidate plane.
			Vector3 intr = scratchClamp;
			if ( ray.originX < this.minX ) {
				intr.x = this.minX;
				sizes[0] = 1;
				inside = false;
			} else if ( ray.originX > this.maxX ) {
				intr.x = this.maxX;
				sizes[0] = 0;
				inside = false;
			} else {
				sizes[0] = 2;
			}

			if ( ray.originY < this.minY ) {
				intr.y = this.minY;
				sizes[1] = 1;
				inside = false;
			} else if ( ray.originY > this.maxY ) {
				intr.y = this.maxY;
				sizes[1] = 0;
				inside = false;
			} else {
				sizes[1] = 2;
			}

			if ( ray.originZ < this.minZ ) {
				intr.z = this.minZ;
				sizes[2] = 1;
				inside = false;
			} else if ( ray.originZ > this.maxZ ) {
				intr.z = this.maxZ;
				sizes[2] = 0;
				inside = false;
			} else {
				sizes[2] = 2;
			}

			// An origin inside the box counts as a hit at distance 0, at the origin itself.
			if ( inside ) {
				if ( hit != null )
					hit.set( ray.originX, ray.originY, ray.originZ );
				return 0.0f;
			}

			// The distance to each candidate plane is (plane - origin) / dir, and the largest
			// wins. Axes whose origin lies within the slab, or whose direction component is zero,
			// give no candidate.
			float biggest;
			if ( sizes[0] != 2 && ray.dirX != 0.0f )
				biggest = ( intr.x - ray.originX ) / ray.dirX;
			else {
				side = -1;
				biggest = Float.MAX_VALUE;
			}
			if ( sizes[1] != 2 && ray.dirY != 0.0f ) {
				float nt = ( intr.y - ray.originY ) / ray.dirY;
				if ( side == -1 || nt > biggest ) {
					biggest = nt;
					side = 1;
				}
			}

			if ( sizes[2] != 2 && ray.dirZ != 0.0f ) {
				float nt = ( intr.z - ray.originZ ) / ray.dirZ;
				if ( side == -1 || nt > biggest ) {
					biggest = nt;
					side = 2;
				}
			}

			// A missing candidate or a plane behind the origin is reported as a miss with
			// Float.MAX_VALUE.
			if ( side == -1 || biggest < 0.0f )
				return t;

			Vector3 hv = scratchHit;

			// The hit point at that distance must lie within the other axes' bounds. Example: a
			// unit box with origin (-1, 0.5, 0.5) and direction (1, 0, 0) gives distance 1 and hit
			// (0, 0.5, 0.5).
			if ( side == 0 ) {
				hv.x = intr.x;
			} else {
				hv.x = ray.originX + ray.dirX * biggest;
				if ( hv.x < this.minX || hv.x > this.maxX )
					return t;
			}

			if ( side == 1 ) {
				hv.y = intr.y;
			} else {
				hv.y = ray.originY + ray.dirY * biggest;
				if ( hv.y < this.minY || hv.y > this.maxY )
					return t;
			}

			if ( side == 2 ) {
				hv.z = intr.z;
			} else {
				hv.z = ray.originZ + ray.dirZ * biggest;
				if ( hv.z < this.minZ || hv.z > this.maxZ )
					return t;
			}

			if ( hit != null )
				hit.set( hv );
			return biggest;
		}

	/**
	 * Height over width. A zero width yields infinity, or NaN when the height is also zero, by
	 * float division.
	 */
	public final float aspectRatio() { return getHeight() / getWidth(); }


	/**
	 * If the pool has no box to hand back, a new one is created and registered with it.
	 */
	public static Box3 obtain() {
		Box3 box = (Box3) POOL.take();
		if ( box == null )
			box = (Box3) POOL.add( new Box3() );
		return box;
	}

	/**
	 * Pops one pool entry; release, releaseTemp and releaseScratchShape all end here.
	 */
	public static void recycle() { POOL.pop(); }

	public static Box3 acquireTemp() { return obtain(); }

	public static void release() { recycle(); }

	public static void releaseTemp() { recycle(); }
	public static void reservePool( int num ) { POOL.popMany( num ); }
	/**
	 * A null argument gives null. Otherwise the result is a pooled box overwritten with o's
	 * bounds, so give it back with recycle.
	 */
	public static Box3 copyPooled( Box3 o ) {
		if ( o == null )
			return null;
		Box3 bx = obtain();
		bx.set( o );
		return bx;
	}

	@Override public void releaseScratchShape() { recycle(); }

}
