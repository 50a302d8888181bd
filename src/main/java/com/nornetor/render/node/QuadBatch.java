/*
 * Builds quads in a vertex buffer: appendQuad writes corner positions at dataPos, appendUvQuad
 * writes texture coordinates at writePos, and appendSprite drives both for one grid cell. Until
 * applyMaterial sets the scales they are 0, so every texture coordinate comes out 0. With
 * primitive 3 each quad becomes six vertices, two separate triangles; with primitive 4 it is four
 * vertices, and each quad after the first is joined to the previous one by two repeated vertices.
 * lastX, lastY and lastZ carry the previous quad's final corner for that join.
 */
package com.nornetor.render.node;

import com.nornetor.c.q.geometry.Rectangle;
import com.nornetor.math.vector.Vector3;
import com.nornetor.scene.node.LayoutUtil;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.graphics.sprite.TileGrid;

public class QuadBatch extends VertexBuffer
{
     /**
      * Static scratch shared by every instance; appendSprite fills and reads them within one call,
      * so their contents mean nothing afterwards.
      */
     private static final Rectangle tmpIn = new Rectangle();
     private static final Rectangle tmpOut = new Rectangle();
     /**
      * Multiplied into every texture coordinate appendUvQuad writes: 1/width and 1/height in mode
      * 1, otherwise 1.
      */
     private float uScale;
     private float vScale;
     /**
      * Final corner written by appendQuad, repeated at the start of the next quad when primitive
      * is 4.
      */
     private float lastX;
     private float lastY;
     private float lastZ;

     public QuadBatch(RenderContext context, int flags)
     {
          super(context, flags);
     }

     /**
      * Copies the scales and the last corner, so the copy keeps joining new quads to the same end
      * vertex.
      */
     public QuadBatch(QuadBatch original)
     {
          super(original);
          this.uScale = original.uScale;
          this.vScale = original.vScale;
          this.lastX = original.lastX;
          this.lastY = original.lastY;
          this.lastZ = original.lastZ;
     }

     @Override
     public Object copy()
     {
          return new QuadBatch(this);
     }

     /**
      * Gives slot 0 of the material holder a surface for this image: a new one from
      * world.initEventTable, with the default blend when usesDefaultBlend allows it, or the
      * existing one retargeted only when its image differs, since setMaterial marks a surface
      * dirty.
      */
     public void applyMaterial(ImageData material, int uvMode)
     {
          this.parent = material;
          Surface2 surface = this.material.getSlot(0);
          if (surface == null)
          {
               surface = this.world.initEventTable(material);
               if (usesDefaultBlend(material))
               {
                    surface.setDefaultBlend();
               }
               this.material.setSlot(0, surface);
          }
          else if (surface.getMaterial() != material)
          {
               surface.setMaterial(material);
          }
          // Mode 1 takes texture coordinates in pixels
          if (uvMode == 1)
          {
               // A 256-pixel-wide image gives a uScale of 1/256, so a pixel u of 64 becomes 0.25.
               this.uScale = (1.0F / material.getWidth());
               this.vScale = (1.0F / material.getHeight());
          }
          else
          {
               this.uScale = 1.0F;
               this.vScale = 1.0F;
          }
     }

     /**
      * Rewrites texture coordinates from fillStart, writing the same rectangle once for each of
      * level quads, then sets flag 256; with level 0 nothing is written but the flag is still set.
      */
     public void appendQuads(float u, float v, float du, float dv, int uvMode)
     {
          this.writePos = this.fillStart;
          for (int i = 0; i < this.level; i++)
          {
               appendUvQuad(u, v, du, dv, uvMode);
          }
          this.flags |= 256;
     }

     /**
      * x1 and y1 are the quad's right and up axes, and u and v its half width and half height. The
      * corners come out as centre + up − right, centre − right − up, centre + right + up, then
      * centre + right − up, which is also kept for the next join.
      */
     public void appendQuad(float x, float y, float z, float u, float v, Vector3 x1, Vector3 y1)
     {
          float rx = x1.x * u;
          float ry = x1.y * u;
          float rz = x1.z * u;
          float tx = y1.x * v;
          float ty = y1.y * v;
          float tz = y1.z * v;
          float bx = tx - rx;
          float by = ty - ry;
          float bz = tz - rz;
          float startX = x + bx;
          float startY = y + by;
          float startZ = z + bz;

          int p = this.dataPos;
          float[] d = this.data;
          // Step from the last written component to the next vertex
          int j = this.stride - this.dimensions + 1;
          if (this.dimensions == 2)
          {
               // Repeat the previous end vertex and the new start vertex to join the quads
               if ((this.primitive == 4) && (this.dataPos > 0))
               {
                    d[(p++)] = this.lastX;
                    d[p] = this.lastY;
                    p += j;

                    d[(p++)] = startX;
                    d[p] = startY;
                    p += j;
               }
               d[(p++)] = startX;
               d[p] = startY;
               p += j;

               float fx = rx + tx;
               float fy = ry + ty;
               d[(p++)] = (x - fx);
               d[p] = (y - fy);
               p += j;

               d[(p++)] = (x + fx);
               d[p] = (y + fy);
               p += j;
               // The second triangle repeats the top-right and bottom-left corners before the last
               // corner.
               if (this.primitive == 3)
               {
                    d[(p++)] = (x + fx);
                    d[p] = (y + fy);
                    p += j;

                    d[(p++)] = (x - fx);
                    d[p] = (y - fy);
                    p += j;
               }
               this.lastX = (d[(p++)] = x - bx);
               this.lastY = (d[p] = y - by);
               p += j;
          }
          else
          {
               if ((this.primitive == 4) && (this.dataPos > 0))
               {
                    d[(p++)] = this.lastX;
                    d[(p++)] = this.lastY;
                    d[p] = this.lastZ;
                    p += j;

                    d[(p++)] = startX;
                    d[(p++)] = startY;
                    d[p] = startZ;
                    p += j;
               }
               d[(p++)] = startX;
               d[(p++)] = startY;
               d[p] = startZ;
               p += j;

               float fx = rx + tx;
               float fy = ry + ty;
               float fz = rz + tz;
               d[(p++)] = (x - fx);
               d[(p++)] = (y - fy);
               d[p] = (z - fz);
               p += j;

               d[(p++)] = (x + fx);
               d[(p++)] = (y + fy);
               d[p] = (z + fz);
               p += j;
               if (this.primitive == 3)
               {
                    d[(p++)] = (x + fx);
                    d[(p++)] = (y + fy);
                    d[p] = (z + fz);
                    p += j;

                    d[(p++)] = (x - fx);
                    d[(p++)] = (y - fy);
                    d[p] = (z - fz);
                    p += j;
               }
               this.lastX = (d[(p++)] = x - bx);
               this.lastY = (d[(p++)] = y - by);
               this.lastZ = (d[p] = z - bz);
               p += j;
          }
          this.dataPos = p;
     }

     /**
      * Writes one quad's texture corners at writePos, from (tu, tv) to one width and height
      * further, all times the scales; j is stride − 1 because each entry has two components. Mode
      * 0 uses the same corner order as appendQuad; other modes place the four corners where
      * vertexOrder says and, for six-vertex quads, copy them out to the order 0, 1, 2, 2, 1, 3.
      */
     private void appendUvQuad(float tu, float tv, float tdu, float tdv, int mode)
     {
          float u = tu * this.uScale;
          float v = tv * this.vScale;
          float du = tdu * this.uScale;
          float dv = tdv * this.vScale;
          float l = u;
          float t = v;
          float r = l + du;
          float b = t + dv;

          int p = this.writePos;
          short s = this.stride;
          int j = s - 2 + 1;
          float[] d = this.data;
          // Fills two joining entries with zeros, in step with the two repeated positions
          // appendQuad adds for primitive 4.
          if ((this.primitive == 4) && (p > 0))
          {
               d[(p++)] = (d[p] = 0.0F);
               p += j;
               d[(p++)] = (d[p] = 0.0F);
               p += j;
          }
          if (mode == 0)
          {
               d[(p++)] = l;
               d[p] = t;
               p += j;

               d[(p++)] = l;
               d[p] = b;
               p += j;

               d[(p++)] = r;
               d[p] = t;
               p += j;
               if (this.primitive == 3)
               {
                    d[(p++)] = r;
                    d[p] = t;
                    p += j;

                    d[(p++)] = l;
                    d[p] = b;
                    p += j;
               }
               d[(p++)] = r;
               d[p] = b;
               p += j;

               this.writePos = p;
          }
          else
          {
               // Place the corners in the vertex order of the given mode
               int[] indices = vertexOrder[(mode + 0)];
               int a = p + indices[0] * s;
               d[a] = l;
               d[(a + 1)] = t;
               int b1 = p + indices[1] * s;
               d[b1] = r;
               d[(b1 + 1)] = t;
               int c = p + indices[2] * s;
               d[c] = r;
               d[(c + 1)] = b;
               int d1 = p + indices[3] * s;
               d[d1] = l;
               d[(d1 + 1)] = b;
               if (this.primitive == 3)
               {
                    // Expand the four corners to six vertices
                    int v1 = p + s;
                    int v2 = p + s * 2;
                    int v3 = p + s * 3;
                    int v4 = p + s * 4;
                    int v5 = v4 + s;
                    d[v5] = d[v3];
                    d[(v5 + 1)] = d[(v3 + 1)];
                    d[v3] = d[v2];
                    d[(v3 + 1)] = d[(v2 + 1)];
                    d[v4] = d[v1];
                    d[(v4 + 1)] = d[(v1 + 1)];

                    // Moves p past the two added vertices, so writePos ends six vertices after the
                    // start instead of four.
                    p += s * 2;
               }
               this.writePos = (p + s * 4);
          }
     }

     /**
      * The cell rectangle, scaled and with y negated, gives the quad's centre offset along x1 and
      * y1 and its size. With left 2, top 3, a 10 by 8 cell and scale 1: l 2, r 12, t −11, b −3, so
      * the centre moves 7 along x1 and −7 along y1 and the quad is 10 by 8.
      */
     public void appendSprite(float x, float y, float z, Vector3 x1, Vector3 y1, TileGrid tex, int index, int uvMode, float scale)
     {
          float w = tex.cellWidth;
          float h = tex.cellHeight;
          float u = tex.getLeft();
          float v = tex.getTop();
          float l = u * scale;
          float t = -(v + h) * scale;
          float r = (u + w) * scale;
          float b = -v * scale;
          float ax;
          float ay;
          float dx;
          float dy;
          if (uvMode == 0)
          {
               ax = (l + r) / 2.0F;
               ay = (b + t) / 2.0F;
               dx = r - l;
               dy = b - t;
          }
          else
          {
               tmpIn.minX = l;
               tmpIn.minY = t;
               tmpIn.maxX = r;
               tmpIn.maxY = b;
               LayoutUtil.transformQuad(tmpIn, uvMode, tmpOut);
               ax = (tmpOut.minX + tmpOut.maxX) / 2.0F;
               ay = (tmpOut.minY + tmpOut.maxY) / 2.0F;
               dx = tmpOut.maxX - tmpOut.minX;
               dy = tmpOut.maxY - tmpOut.minY;
          }
          x += x1.x * ax;
          y += x1.y * ax;
          z += x1.z * ax;
          x += y1.x * ay;
          y += y1.y * ay;
          z += y1.z * ay;

          // Halved because appendQuad takes half sizes.
          appendQuad(x, y, z, dx / 2.0F, dy / 2.0F, x1, y1);

          appendUvQuad(tex.cellX(index), tex.cellY(index), w, h, uvMode);
     }

     /**
      * Only another QuadBatch can match, and only when the base check passes and the strides are
      * equal.
      */
     @Override
     public boolean sameAs(Entity v)
     {
          if ((v instanceof QuadBatch))
          {
               QuadBatch vb = (QuadBatch)v;
               return isCompatible(vb);
          }
          return false;
     }

     public boolean isCompatible(QuadBatch vb)
     {
          return (super.isCompatible(vb)) && (this.stride == vb.stride);
     }

     /**
      * Room for count quads.
      */
     public final void reserve(int count)
     {
          setLevel(count);
     }

     /**
      * One colour for every vertex.
      */
     public final void setColor(int color)
     {
          readColors(color);
     }

     /**
      * The packed colour at data[offset] for every vertex of the next quad.
      */
     public final void appendColor(byte[] data, int offset)
     {
          appendData(data, offset);
     }
}
