/*
 * Works out the corner points where a stroked polyline turns at one vertex. setEdge stores the
 * vertex and the offset direction, and turns the incoming segment (prev to start) and the outgoing
 * segment (start to end) into unit vectors. computeOffsets then places an outer point and an inner
 * point along that direction, scaled by the miter length and the widths. It also finds two cut
 * points, and the sign of the turn decides which point they hang from. The four getters read these
 * cached values, so setEdge must run first; computeOffsets reads only stored fields and can be run
 * again with new widths.
 */
package com.nornetor.graphics.sprite;

import com.nornetor.mathutil.MathUtil;
import com.nornetor.c.q.geometry.Polygon2D;
import com.nornetor.math.vector.Vector2;

class EdgeGeometry
{
    public EdgeGeometry()
    {
        enabled = true;
    }

    public void setEdge(float prevX,float prevY,
                        float startX,float startY,
                        float endX,float endY,
                        float dirX,float dirY,
                        float prevDirX,float prevDirY,
                        float innerWidth,float outerWidth)
    {
        this.startX = startX;
        this.startY = startY;
        this.dirX = dirX;
        this.dirY = dirY;

        // Despite the names, norm1 and norm2 are the segment vectors themselves. If prev equals
        // start, or end equals start, the length is 0 and the float division below gives NaN
        // components.
        float norm1X = startX - prevX;
        float norm1Y = startY - prevY;
        float norm2X = endX - startX;
        float norm2Y = endY - startY;
        float norm1Len = Vector2.length(norm1X,norm1Y);
        float norm2Len = Vector2.length(norm2X,norm2Y);

        // unitNormal is the incoming segment's unit vector and nextUnit is the outgoing one;
        // computeOffsets and the turn test both read them.
        unitNormalX = norm1X / norm1Len;
        unitNormalY = norm1Y / norm1Len;
        nextUnitX = norm2X / norm2Len;
        nextUnitY = norm2Y / norm2Len;

        computeOffsets(innerWidth,outerWidth);
    }

    public void computeOffsets(float innerWidth,float outerWidth)
    {
        float miterLen = StrokeBuilder.miterLength(unitNormalX,unitNormalY,
                                                   dirX,dirY);
        // The inner point sits at the width difference rather than at innerWidth: with innerWidth
        // 2 and outerWidth 5, the outer point lies 5*miterLen along dir and the inner point
        // 3*miterLen along dir.
        float strokeWidth = outerWidth - innerWidth;

        outerPointX = startX + dirX * miterLen * outerWidth;
        outerPointY = startY + dirY * miterLen * outerWidth;

        innerPointX = startX + dirX * miterLen * strokeWidth;
        innerPointY = startY + dirY * miterLen * strokeWidth;

        // The dot product of the incoming unit vector and the offset direction scales the cut
        // length on the non-intersecting branch.
        float dot = unitNormalX*dirX + unitNormalY*dirY;

        // Turn direction between this edge and the next one
        intersecting = Polygon2D.isCrossPositive(unitNormalX,unitNormalY,
                                                 nextUnitX,nextUnitY);
        if (intersecting)
        {
            // On this branch the two cut points are set the same distance len from the inner
            // point, one back along the incoming segment and one forward along the outgoing
            // segment.
            float leftAngle = (float)MathUtil.atan(-unitNormalX*dirX -
                                                   unitNormalY*dirY);
            float len = miterLen*innerWidth / (float)Math.tan(leftAngle);

            leftEdgeX = innerPointX - unitNormalX*len;
            leftEdgeY = innerPointY - unitNormalY*len;
            rightEdgeX = innerPointX + nextUnitX*len;
            rightEdgeY = innerPointY + nextUnitY*len;
        }
        else
        {
            // On this branch the cut points hang from the outer point instead, at a distance that
            // is proportional to the dot product.
            float len = miterLen*innerWidth * dot;

            leftEdgeX = outerPointX - unitNormalX*len;
            leftEdgeY = outerPointY - unitNormalY*len;
            rightEdgeX = outerPointX + nextUnitX*len;
            rightEdgeY = outerPointY + nextUnitY*len;
        }
    }

    /**
     * Component 0 selects x and any other value selects y; this holds for all four getters. Each
     * getter picks between two cached points, depending on the turn sign found by computeOffsets.
     */
    public final float getLeftPoint(int component)
    {
        return( component == 0 ?
                (intersecting ? leftEdgeX : innerPointX) :
                (intersecting ? leftEdgeY : innerPointY));
    }

    public final float getRightPoint(int component)
    {
        return( component == 0 ?
                (intersecting ? outerPointX : leftEdgeX) :
                (intersecting ? outerPointY : leftEdgeY));
    }

    public final float getOuterPoint(int component)
    {
        return( component == 0 ?
                (intersecting ? rightEdgeX : innerPointX) :
                (intersecting ? rightEdgeY : innerPointY));
    }

    public final float getInnerPoint(int component)
    {
        return( component == 0 ?
                (intersecting ? outerPointX : rightEdgeX) :
                (intersecting ? outerPointY : rightEdgeY));
    }

    /**
     * The vertex and the offset direction, copied by setEdge and read by computeOffsets.
     */
    float startX, startY;
    float dirX, dirY;
    float unitNormalX, unitNormalY;
    float nextUnitX, nextUnitY;
    float outerPointX, outerPointY;
    float innerPointX, innerPointY;

    // If the stroke is taking a right turn (less than 90 degrees), then
    // we need to cut off the acute internal angle at the edge intersection.
    // Anchor points on the outer edges have to be corrected. The positions
    // of the intersection are cached in these instance variables.

    float leftEdgeX, leftEdgeY;
    float rightEdgeX, rightEdgeY;

    /**
     * Set by every computeOffsets call, and read by all four getters to choose their points.
     */
    boolean intersecting;
    boolean enabled;
}
