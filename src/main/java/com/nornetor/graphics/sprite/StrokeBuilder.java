/*
 * Turns point lists into triangles for a StrokeSink. strokePolyline maps a path from the src
 * rectangle into dst, and optionally into cdst, may rotate it, and emits it as a fan around its
 * first point. strokeJoined first fills one EdgeGeometry per vertex of a closed outline through
 * buildVertices. It then emits two join triangles per vertex and, where a vertex is enabled, two
 * triangles bridging to the next one, with u running along the outline in units of flowLength.
 */
package com.nornetor.graphics.sprite;

import com.nornetor.mathutil.MathUtil;
import com.nornetor.c.q.geometry.Rectangle;
import com.nornetor.math.vector.Vector2;

public abstract class StrokeBuilder {

	public static void strokePolyline( StrokeSink sink, float[] path, 
			Rectangle src, 
			Rectangle dst,
			Rectangle cdst,
			float angle ) {
		// path holds x,y pairs, and the first pair is the fan centre, so there is one triangle per
		// point beyond the second: 5 points (10 floats) give 3 triangles, and fewer than 3 points
		// give none. path[0] and path[1] are read regardless, so at least one point is needed.
		int vertexCount = (path.length/2) - 2;
		float sxn, syn, exn, eyn;
		
		float ssx = 0, ssy = 0;
		float csx = 0, csy = 0, ccs = 0, css = 0;

		// Calculate starting point
		
		int ox = 0, oy = 1;
		// Each point is normalized in src and then mapped into dst; sx and sy are kept for the
		// cdst start point.
		float sx = src.normalizedX( path[ox] ), 
				  sy = src.normalizedY( path[oy] ),
				  sx2 = dst.lerpX( sx ),
				  sy2 = dst.lerpY( sy );

		// Rotation is about the dst point where source coordinate 0 maps, by angle radians: x' =
		// px + cos·dx − sin·dy and y' = py + cos·dy + sin·dx. At angle π/2 an offset of (1, 0)
		// becomes (0, 1).
		if( angle != 0 ) {			
			float sxn2 = src.normalizedX( 0 ),
					syn2 = src.normalizedY( 0 ),
					px = dst.lerpX( sxn2 ),
					py = dst.lerpY( syn2 );

			csx = (float) Math.cos( angle );
			css = (float) Math.sin( angle );
			
			float xx = sx2 - px,
						yy = sy2 - py;
			
			sx2 = csx*xx+px-css*yy;
			sy2 = csx*yy+py+css*xx;
							
			// The pivot is kept for the loop, which rotates every later point about the same
			// place.
			ssx = px;
			ssy = py;
		}
		
		// cdst coordinates come from the unrotated normalized point, so they don't follow angle.
		if( cdst != null ) {
			ccs = cdst.lerpX( sx );
			csy = cdst.lerpY( sy );
		}
		
		// We have sx2,sy2 - start point in output space
				
		// Convert path samples
		
		for( int t = 0, s = 2, e = 4; t<vertexCount; s+=2,e+=2) {
			// s and e walk consecutive points from the second one, giving triangles (0,1,2),
			// (0,2,3) and so on; t counts triangles and is advanced at the end of the body.
			float vx1 = path[s+0], vy1 = path[s+1];
			sxn = src.normalizedX( vx1 ); syn = src.normalizedY( vy1 );
			float px1 = dst.lerpX( sxn ), py1 = dst.lerpY( syn );
			
			float vx2 = path[e+0], vy2 = path[e+1];
			exn = src.normalizedX( vx2 ); eyn = src.normalizedY( vy2 );
			float px2 = dst.lerpX( exn ), py2 = dst.lerpY( eyn );
			
			if( angle != 0 ) {
				float xx = px1 - ssx,
						  yy = py1 - ssy;
				px1 = csx*xx+ssx-css*yy;
				py1 = csx*yy+ssy+css*xx;
							
				xx = px2 - ssx;
				yy = py2 - ssy;
				px2 = csx*xx+ssx-css*yy;
				py2 = csx*yy+ssy+css*xx;
				
			}
			
			if( cdst != null ) {
				
				// Each vertex gives six values: the raw path x and y, the mapped and rotated
				// point, then the cdst point. The emit call below has no cdst pair.
				sink.emitColored( path[0], path[1], sx2, sy2, ccs, csy, 
																vx1, vy1, px1, py1, cdst.lerpX( sxn ), cdst.lerpY( syn ), 
																vx2, vy2, px2, py2, cdst.lerpX( exn ), cdst.lerpY( eyn ) );
			}
			
			else {
				sink.emit( path[0], path[1], sx2, sy2, 
				                      vx1,     vy1, px1, py1, 
				                      vx2,     vy2, px2, py2 );
			}
			
			t++;
		}									
	}
	
	public static void strokeJoined( StrokeSink sink, float[] vertices, float[] edges, 
																						float tangentLength, float miterLimit,
																					 float flowLength ) {
		// vertices is a closed outline of x,y pairs, and the vertex after the last one is vertex
		// 0.
		int vertexCount = vertices.length / 2;
		EdgeGeometry[] eg = buildVertices( null, vertices, edges, tangentLength, miterLimit );
		float unflowed = 0;
	
		for( int n=0; n<vertexCount; n++ ) {
			EdgeGeometry e1, eLast = eg[n], e2 = eg[(n < (vertexCount-1)) ? (n+1) : 0];
			float flowed;
			
			// The join at each vertex is two triangles. The distance to the next vertex is
			// measured between outer points when intersecting is set and between inner points
			// otherwise.
			if( eLast.intersecting ) {
				flowed = Vector2.length( eLast.outerPointX - e2.outerPointX, eLast.outerPointY - e2.outerPointY );	
				sink.emit( eLast.outerPointX, eLast.outerPointY, unflowed, 0.0f,
																	 eLast.innerPointX, eLast.innerPointY, unflowed, 1.0f,
																	 eLast.leftEdgeX,   eLast.leftEdgeY,   unflowed, 1.0f );
				sink.emit(   eLast.outerPointX,   eLast.outerPointY,   unflowed, 0.0f,
																		 eLast.rightEdgeX,  eLast.rightEdgeY,  unflowed, 1.0f,
																		 eLast.innerPointX, eLast.innerPointY, unflowed, 1.0f );
			}
			
			else {
				flowed = Vector2.length( eLast.innerPointX - e2.innerPointX, eLast.innerPointY - e2.innerPointY );											
				sink.emit( eLast.outerPointX, eLast.outerPointY, unflowed, 0.0f, 
																	 eLast.innerPointX, eLast.innerPointY, unflowed, 1.0f, 
																	 eLast.leftEdgeX,   eLast.leftEdgeY,   unflowed, 0.0f );
	
				sink.emit(  eLast.outerPointX,   eLast.outerPointY,   unflowed, 0.0f,
																	 eLast.rightEdgeX,  eLast.rightEdgeY,  unflowed, 0.0f,
																	 eLast.innerPointX, eLast.innerPointY, unflowed, 1.0f );
			}
			
			// u advances by distance over flowLength: 25 units at a flowLength of 10 adds 2.5. A
			// flowLength of zero makes u infinite or NaN.
			float nextUnflowed = unflowed + ( flowed / flowLength );
			// After this, e1 is the current vertex, and both eLast and e2 name the next one.
			e1 = eLast;
			eLast=e2;
			
			// The two bridging triangles span u from unflowed at the current vertex to
			// nextUnflowed at the next one.
			if( e1.enabled ) {	
				sink.emit( eLast.getRightPoint( 0 ), 
																	 eLast.getRightPoint( 1 ), 
																	 nextUnflowed,    0.0f,
														       e2.getLeftPoint( 0 ), 
														       e2.getLeftPoint( 1 ), 
														       nextUnflowed,    1.0f,
														       e1.getOuterPoint( 0 ), 
														       e1.getOuterPoint( 1 ),
														       unflowed,      1.0f );
			
				sink.emit( e2.getRightPoint( 0 ), 
																	 e2.getRightPoint( 1 ), 
																	 nextUnflowed,   0.0f,
														       e1.getOuterPoint( 0 ), 
														       e1.getOuterPoint( 1 ), 
														       unflowed, 1.0f,
														       e1.getInnerPoint( 0 ), 
														       e1.getInnerPoint( 1 ), 
														       unflowed, 0.0f );
			}
			
			unflowed = nextUnflowed;
		}
	}
	
	/**
	 * For unit vectors the dot product is the cosine of their angle, so this is 1/sin of that
	 * angle. It gives 1 at a right angle and 2 at 30 degrees, and grows without bound as the
	 * vectors become parallel.
	 */
	static float miterLength( float nx, float ny, float ex, float ey ) {
		return 1.f / (float) Math.sin( Math.acos( nx * ex + ny * ey ) );
	}

	public static EdgeGeometry[] buildVertices( EdgeGeometry[] eg, 
																															float[] vertices, 
																															float[] edges, 
																															float tangentLength, 
																															float miterLimit ) {
		int vertexCount = vertices.length / 2, i, eb, ew, n;
	
		// A given array is reused and its entries updated in place, so it must hold at least
		// vertexCount slots; null slots get a fresh EdgeGeometry.
		if( eg == null ) eg = new EdgeGeometry[vertexCount];
		
		for( n=0; n<vertexCount; n++ ) {
			if( eg[n] == null ) eg[n] = new EdgeGeometry();
		
			// i, eb and ew are the float offsets of this, the previous and the next vertex,
			// wrapping at both ends. With 4 vertices, n = 0 uses 6 and 2, and n = 3 uses 4 and 0.
			// edges is indexed the same way, so it needs as many floats as vertices.
			i  = n * 2;
			eb = (n>0) ? ((n-1)*2) : ((vertexCount-1) * 2);
			ew = (n<(vertexCount-1)) ? ((n+1)*2) : 0;
			
			EdgeGeometry g = eg[n];
		
			// previous, current and next vertex, then the current and previous edge
			g.setEdge(  vertices[eb+0], vertices[eb+1],
									vertices[i+0],  vertices[i+1],
									vertices[ew+0], vertices[ew+1],
									edges[i+0],     edges[i+1],
									edges[eb+0],    edges[eb+1],
									tangentLength, miterLimit );
		}
		
		return eg;
	}
}
